package com.alreza.locate.zxing.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.alreza.locate.zxing.CaptureActivity;
import com.alreza.locate.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives live scanning for CaptureActivity. Preview frames are decoded one at a time on a
 * background thread within the activity's crop rectangle; a failed frame asks for the next one,
 * a decoded one goes to CaptureActivity.handleResult on the main thread. The camera refocuses
 * every 1.5 s while scanning.
 */
public class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int AUTO_FOCUS = 4;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final CaptureActivity activity;
    private final MultiFormatReader multiFormatReader;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                activity.handleResult((Result) message.obj);
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread, and drops pending results, so nothing reaches the
     * activity afterwards.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        }
    }

    /**
     * Runs on the decode thread. The frame comes in sensor orientation, so its luminance plane is
     * turned a quarter clockwise first; the activity's crop rectangle is given in that turned
     * frame.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        // A crop that does not fit (for example before the layout has a size) scans the whole
        // frame.
        int left = activity.getCropX();
        int top = activity.getCropY();
        int cropWidth = activity.getCropWidth();
        int cropHeight = activity.getCropHeight();
        if (cropWidth <= 0 || cropHeight <= 0 || left < 0 || top < 0
                || left + cropWidth > rotatedWidth || top + cropHeight > rotatedHeight) {
            left = 0;
            top = 0;
            cropWidth = rotatedWidth;
            cropHeight = rotatedHeight;
        }
        Result rawResult = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                    left, top, cropWidth, cropHeight, false);
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Nothing readable in this frame.
        } finally {
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            obtainMessage(DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }
}
