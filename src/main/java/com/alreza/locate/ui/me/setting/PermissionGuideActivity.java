/*
 * Runs an animated permission guide in which a main-thread Handler steps through four permission
 * requests half a second apart. Each step moves a bar, a number and a wave view 25 points further;
 * after the fourth, the guide opens the white list screen and closes. onCreate starts the chain
 * and onDestroy cancels whatever is still queued.
 */
package com.alreza.locate.ui.me.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.WaterWaveView;
import com.alreza.locate.utils.PermissionUtils;

/**
 * 权限管理界面
 */
public class PermissionGuideActivity extends BaseMeActivity {
	@Bind(R.id.progress)
	ProgressBar progress;
	@Bind(R.id.tv_progress)
	TextView tv_progress;
	@Bind(R.id.waterWave)
	WaterWaveView waterWave;
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// A what 0 message carries the percentage as a boxed Integer in obj, which
					// animateProgress puts there.
					int p = (int) msg.obj;
					progress.setProgress(p);
					tv_progress.setText(p + "");
					// Scales the percentage to 0..1, so 50 gives 0.5.
					waterWave.setWaterLevel(p * 1.0f / 100);
					break;
				case 1:
					PermissionUtils.requestFirstPermission(PermissionGuideActivity.this);
					animateProgress(1);
					break;
				case 2:
					PermissionUtils.requestSecondPermission(PermissionGuideActivity.this);
					animateProgress(2);
					break;
				case 3:
					PermissionUtils.requestThirdPermission();
					animateProgress(3);
					break;
				case 4:
					PermissionUtils.requestFourthPermission();

					animateProgress(4);
					break;
				case 5:
					WhiteListSettingActivity.start(PermissionGuideActivity.this, 1);
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_permission_guide, containerLayout, true));
		// Only step 1 is scheduled here; each later step is queued by the step before it.
		messageHandler.sendEmptyMessageDelayed(1, 500);
		waterWave.startWave();
	}

	/**
	 * For index 4 this posts progress 100 at once and queues what 5, which starts the white list
	 * screen with from 1 and finishes this activity.
	 */
	private void animateProgress(int index) {
		Message message = messageHandler.obtainMessage();
		message.what = 0;
		message.obj = index * 25;
		messageHandler.sendMessage(message);
		messageHandler.sendEmptyMessageDelayed(index + 1, 500);
	}

	@Override
	public void onFunctionClick() {

	}

	@Override
	protected void onDestroy() {
		// Removes every queued step so that none runs against views that unbind has just cleared.
		messageHandler.removeCallbacksAndMessages(null);
		ButterKnife.unbind(this);
		if (waterWave != null) {
			waterWave.stopWave();
		}
		super.onDestroy();
	}
}
