/*
 * Shows a camera scanning screen for QR and other barcodes, can decode an image picked from the
 * gallery, and returns the decoded text to the caller through setResult. onResume opens the camera
 * at once if the preview surface exists, or waits for surfaceCreated. initCamera maps the
 * on-screen crop frame into camera-resolution pixels, stores it in the crop fields, then creates
 * the CaptureActivityHandler. handleResult beeps, vibrates, sets the result and finishes. onPause
 * stops the handler, turns the torch off and closes the camera driver, so each resume starts again
 * from the surface check.
 */
package com.alreza.locate.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.StorageUtils;
import com.alreza.locate.utils.ToastUtils;
import com.alreza.locate.zxing.camera.CameraManager;
import com.alreza.locate.zxing.decode.BitmapLuminanceSource;
import com.alreza.locate.zxing.decode.CaptureActivityHandler;
import com.alreza.locate.zxing.decode.DecodeFormats;
import com.alreza.locate.zxing.decode.InactivityTimer;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Request code matched in onActivityResult for the gallery pick.
	 */
	private static final int REQ_CODE_PICK_IMAGE = 113;

	private CaptureActivityHandler captureHandler;

	// 裁剪区域
	private int cropX = 0;
	/**
	 * Crop values are in camera-resolution pixels, written by initCamera and exposed through the
	 * public getters.
	 */
	private int cropY = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private RelativeLayout containerLayout = null;
	private RelativeLayout cropLayout = null;

	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrateEnabled;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;

	private Button lightButton;
	private TextView lightLabel;

	private TextView scanHintText;
	private SurfaceView surfaceView;

	private String pageName;

	/** 当前的窗口 */
	private SurfaceHolder surfaceHolder;

	public int getCropX() {
		return cropX;
	}

	public void setCropX(int cropX) {
		this.cropX = cropX;
	}

	public int getCropY() {
		return cropY;
	}

	public void setCropY(int cropY) {
		this.cropY = cropY;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		// Must run before any CameraManager.get() call in this class, including clickLight,
		// initCamera and onPause.
		CameraManager.init(getApplicationContext());

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		containerLayout = (RelativeLayout) findViewById(R.id.captureContainter);
		cropLayout = (RelativeLayout) findViewById(R.id.captureCropLayout);
		surfaceView = (SurfaceView) findViewById(R.id.capturePreview);
		scanHintText = (TextView) findViewById(R.id.tv_scan);
		surfaceHolder = surfaceView.getHolder();

		lightButton = (Button) findViewById(R.id.light);

		TextView textView = (TextView) findViewById(R.id.tv_title_center);
		textView.setText(getString(R.string.ctrl_scan));
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MobclickAgent.onEvent(CaptureActivity.this, "click_qr_quit");
			}
		});

		// Only values 1 and 2 set an analytics page name; any other value leaves pageName null.
		int fromType = getIntent().getIntExtra("fromType", 0);
		if (fromType == 1) {
			pageName = "ACTION_HOME_ADDDEV_CODE_CAMERA";
		} else if (fromType == 2) {
			pageName = "ACTION_GROUP_AND_DEVICE_ADDDEV_CODE_CAMERA";
		}
		lightLabel = (TextView) findViewById(R.id.tv_light);

		Intent intent = getIntent();
		if (intent != null) {
			// Flag 2 shows the add-member hint, any other non-zero value the add-group hint, and 0
			// keeps the layout's text.
			int flag = intent.getIntExtra("flag", 0);
			if (flag != 0) {
				scanHintText.setText(flag == 2 ? getString(R.string.ctrl_scan_add_member) : getString(R.string.ctrl_scan_add_group));
			}
		}

		// finish() only schedules the close, so the setup below still runs when no camera is
		// available.
		if (!DeviceUtils.isCameraAvailable()) {
			ToastUtils.show(this, getString(R.string.ctrl_scan_group_fail_tip));
			finish();
		}

		ImageView mQrLineView = (ImageView) findViewById(R.id.captureScanLine);
		// The scan line moves from the top to 80% of the parent's height over 1.5 s, repeats
		// forever (-1) and reverses each cycle, so it sweeps down and back.
		TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.8f);
		mAnimation.setDuration(1500);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		mQrLineView.setAnimation(mAnimation);

		// Camera scanning uses all three format groups; decodeFile leaves out CAMERA_ONLY_FORMATS.
		decodeFormats = new Vector<BarcodeFormat>();
		decodeFormats.addAll(DecodeFormats.BASE_FORMATS);
		decodeFormats.addAll(DecodeFormats.CAMERA_ONLY_FORMATS);
		decodeFormats.addAll(DecodeFormats.EXTRA_FORMATS);

		characterSet = null;
		MobclickAgent.onEvent(this, "show_qr");
	}

	/**
	 * True means the torch is off; clickLight flips it along with the button icon and label.
	 */
	boolean lightOff = true;

	public void clickLight(View view) {
		if (lightOff) {
			lightOff = false;
			CameraManager.get().openLight();
			lightButton.setBackgroundResource(R.drawable.ic_light_);
			lightLabel.setText(R.string.ctrl_group_turn_off_lights);
		} else {
			lightOff = true;
			CameraManager.get().closeLight();
			lightButton.setBackgroundResource(R.drawable.ic_light);
			lightLabel.setText(R.string.ctrl_group_turn_lights);
		}
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "click_qr_quit");
		finish();
	}

	/**
	 * 相册按钮点击
	 */
	public void clickGallery(View v) {
		MobclickAgent.onEvent(this, "click_qr_photo");
		Intent innerIntent = new Intent();
		innerIntent.setType("image/*");
		innerIntent.setAction(Intent.ACTION_GET_CONTENT);
		this.startActivityForResult(innerIntent, REQ_CODE_PICK_IMAGE);
	}

	/**
	 * 扫描二维码图片的方法
	 */
	protected Result decodeFile(File file) {
		if (file == null) {
			return null;
		}

		// A fresh reader per call, so gallery decoding shares no state with camera decoding.
		MultiFormatReader multiFormatReader = new MultiFormatReader();

		// 解码的参数
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		// 可以解析的编码类型
		Vector<BarcodeFormat> vector = new Vector<BarcodeFormat>();
		// The list was just created empty, so the base and extra formats are always added.
		if (vector.isEmpty()) {
			vector = new Vector<BarcodeFormat>();
			// 这里设置可扫描的类型
			vector.addAll(DecodeFormats.BASE_FORMATS);
			vector.addAll(DecodeFormats.EXTRA_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
		// 设置继续的字符编码格式为UTF8
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
		// 设置解析配置参数
		multiFormatReader.setHints(hints);

		// 设置好后准备开始扫描
		Result rawResult = null;
		// Any failure, including an undecodable image or no barcode found, is caught here and the
		// method returns null.
		try {
			Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			BitmapLuminanceSource source = new BitmapLuminanceSource(mBitmap);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			rawResult = multiFormatReader.decodeWithState(binaryBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rawResult;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a pause with the surface still alive opens the camera directly; otherwise
		// surfaceCreated opens it once the surface appears.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// The beep plays only in normal ringer mode; silent or vibrate mode turns it off, while
		// vibration stays on.
		playBeep = true;
		AudioManager audioService = ((AudioManager) getSystemService(AUDIO_SERVICE));
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrateEnabled = true;
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the driver closes, and initCamera creates a
		// new one on the next resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		// The torch goes off with the camera, so the button shows it off too.
		if (!lightOff) {
			clickLight(lightButton);
		}
		CameraManager.get().closeDriver();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inactivityTimer.shutdown();
		// Closing the driver again here mirrors onPause; the media player is released only on
		// destroy.
		CameraManager.get().closeDriver();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 获取图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQ_CODE_PICK_IMAGE:
				if (resultCode == Activity.RESULT_OK) { // 点击相册后
					// 获取图片路径的
					Uri uri = data.getData();
					// If the path cannot be resolved, the file is missing or decoding fails,
					// nothing happens and the scanner stays open.
					String path = StorageUtils.getPath(this, uri);
					File imageFile = path == null ? null : new File(path);
					if (imageFile != null && imageFile.exists()) {
						Result result = decodeFile(imageFile);
						if (result != null) {
							handleResult(result);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Handles the scan result.
	 */
	public void handleResult(Result result) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		MobclickAgent.onEvent(this, "uv_qr_success");
		Intent resultIntent = new Intent();

		resultIntent.putExtra("result", result.getText());
		// A QR code gives 0; any other format, for example CODE_128, gives 1.
		resultIntent.putExtra("code", result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? 0 : 1);

		this.setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);

			Point displaySize = CameraManager.get().getCameraResolution();
			int height = displaySize.y;
			int width = displaySize.x;

			// The container's width is scaled by the camera height and its height by the camera
			// width. With a 1920x1080 camera and a 720x1280 container, a frame at left 180, top
			// 320, width 360 gives x = 180*1080/720 = 270, y = 320*1920/1280 = 480 and cropWidth =
			// 360*1080/720 = 540. Division truncates.
			int x = cropLayout.getLeft() * height / containerLayout.getWidth();
			int y = cropLayout.getTop() * width / containerLayout.getHeight();

			int cropWidth = cropLayout.getWidth() * height / containerLayout.getWidth();
			int cropHeight = cropLayout.getHeight() * width / containerLayout.getHeight();

			setCropX(x);
			setCropY(y);
			setCropWidth(cropWidth);
			setCropHeight(cropHeight);
		} catch (IOException ioexception) {
			return;
		} catch (RuntimeException runtimeexception) {
			return;
		}

		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Returns null until initCamera has run and again after onPause.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	private void initBeepSound() {
		// Created once and only while the beep is allowed; a later resume in normal ringer mode
		// creates it if an earlier one skipped it.
		if (playBeep && mediaPlayer == null) {
			// 设置此窗口应用程序应该使用的流。
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				// 设置数据源
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.5f, 0.5f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrateEnabled) {
			// Vibrates for 200 ms.
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding means the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

}
