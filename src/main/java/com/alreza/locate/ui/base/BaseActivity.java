package com.alreza.locate.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.R;
import com.alreza.locate.controller.group.GroupController;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.controller.pos.PosController;
import com.alreza.locate.controller.system.SystemController;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.ui.widget.ProgressingDialog;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens. It hands the shared controllers and the user settings to its
 * subclasses, shows the progress dialog and toasts, and cancels the requests kept in
 * simpleFutureList when the screen is destroyed. It sets no content view.
 * A right swipe from the left edge finishes the screen unless isSupportSwipeFinish returns false;
 * finish plays the back transition unless isOverridePendingTransitionFinish returns false.
 */
public class BaseActivity extends FragmentActivity {
    /** Request code of the storage permission asked before an update download. */
    private static final int RQ_UPDATE = 206;

    protected UserController mUserController;
    protected GroupController mGroupController;
    protected ImageController mImageController;
    protected SystemController mSystemController;
    protected PosController mPosController;
    protected SettingsHelper mUserPreference;
    /** Pending requests of this screen, cancelled in onDestroy. */
    protected List<SimpleFuture> simpleFutureList = new ArrayList<SimpleFuture>();

    private ProgressingDialog progressDialog;
    private DialogInterface.OnKeyListener progressKeyListener;
    private GestureDetector swipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserController = UserController.getInstance(this);
        mGroupController = GroupController.getInstance(this);
        mImageController = ImageController.getInstance(this);
        mSystemController = SystemController.getInstance(this);
        mPosController = PosController.getInstance(this);
        mUserPreference = SettingsHelper.getInstance(this);
        if (isSupportSwipeFinish()) {
            swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only a mostly horizontal fling to the right that starts within 40dp of the
                    // left edge and covers a third of the screen finishes the screen.
                    float edge = 40 * getResources().getDisplayMetrics().density;
                    float dx = e1 == null ? 0 : e2.getX() - e1.getX();
                    float dy = e1 == null ? 0 : Math.abs(e2.getY() - e1.getY());
                    if (e1 != null && e1.getX() < edge && dx > getResources().getDisplayMetrics().widthPixels / 3
                            && dy < dx / 2 && velocityX > 0) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeDetector != null && swipeDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        for (SimpleFuture future : simpleFutureList) {
            if (future != null) {
                future.cancel();
            }
        }
        simpleFutureList.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (isOverridePendingTransitionFinish()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /** Whether a right swipe from the left edge finishes this screen. */
    protected boolean isSupportSwipeFinish() {
        return true;
    }

    /** Whether finish plays the back transition. */
    protected boolean isOverridePendingTransitionFinish() {
        return true;
    }

    public void showProgressBar(boolean show) {
        showProgressBar(false, show, null);
    }

    public void showProgressBar(boolean show, String msg) {
        showProgressBar(false, show, msg);
    }

    /**
     * Shows or hides the progress dialog. An empty message shows the default loading text.
     */
    public void showProgressBar(boolean cancelable, boolean show, String msg) {
        if (!show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressingDialog(this);
            progressDialog.setOnKeyListener(progressKeyListener);
        }
        progressDialog.setMessage(TextUtils.isEmpty(msg) ? getString(R.string.tip_loading) : msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /** Key listener of the progress dialog, e.g. to cancel the running request on Back. */
    public void setProgressBarOnKeyListener(DialogInterface.OnKeyListener listener) {
        progressKeyListener = listener;
        if (progressDialog != null) {
            progressDialog.setOnKeyListener(listener);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showInputMethod(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Goes back to the main screen, closing the screens above it, and finishes the given one. */
    public void finish2Main(Activity activity) {
        Intent intent = new Intent(activity, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Starts an update: with the storage permission held it goes straight to downLoad, otherwise
     * the permission is asked with request code 206, whose result (granted or denied) the
     * subclass answers with downLoad.
     */
    protected void requestUpdate() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            downLoad();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_storage), RQ_UPDATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Gets the new version from the app market. */
    protected void downLoad() {
        DeviceUtils.openMarket(this);
    }
}
