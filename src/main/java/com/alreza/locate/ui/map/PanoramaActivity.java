package com.alreza.locate.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.model.BaiduPanoData;
import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;

/**
 * Street view at a member's position, looked up through the Baidu panorama SDK. The panorama is
 * named by its id when one is found; otherwise the screen says there is none.
 */
public class PanoramaActivity extends BaseMeActivity {

    /**
     * The two callers pass the point in different orders: type 2 (outside mainland China) gives
     * (lat, lon); type 3 (after a Baidu lookup) gives (x, y) = (lon, lat) in Baidu coordinates.
     */
    public static void start(Activity context, double a, double b, int type) {
        double lat = type == 3 ? b : a;
        double lon = type == 3 ? a : b;
        context.startActivity(new Intent(context, PanoramaActivity.class)
                .putExtra("lat", lat)
                .putExtra("lon", lon)
                .putExtra("type", type));
    }

    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_panorama, containerLayout, true);
        titleView.setText(R.string.ctrl_panorama);
        stateView = findViewById(R.id.tv_panorama_state);
        stateView.setText(R.string.tip_panorama_loading);
        final double lat = getIntent().getDoubleExtra("lat", 0);
        final double lon = getIntent().getDoubleExtra("lon", 0);
        new BMapManager(getApplicationContext()).init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int i) {
            }
        });
        // The lookup blocks, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaiduPanoData data = PanoramaRequest.getInstance(PanoramaActivity.this).getPanoramaInfoByLatLon(lon, lat);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        if (!data.hasStreetPano() && TextUtils.isEmpty(data.getPid())) {
                            stateView.setText(R.string.tip_no_panorama);
                        } else {
                            stateView.setText(getString(R.string.tip_panorama_found, data.getPid()));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onFunctionClick() {
    }
}
