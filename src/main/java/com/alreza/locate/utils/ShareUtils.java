package com.alreza.locate.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alreza.locate.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Sharing to WeChat (a chat or Moments) and to QQ (a chat or Qzone). The share goes to the
 * installed app through Android's send intent: the title, the description and the link as text,
 * and a bitmap, when there is one, as an image. The app being missing is the only failure known
 * here: WeChat shares then show tip_share_failed, QQ shares call the listener's onError.
 */
public class ShareUtils {
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String QZONE = "com.qzone";
    private static final String FILE_PROVIDER = "com.alreza.iotlocate.fileProvider";

    public static void shareToWeixin(Activity activity, boolean timeline, String title, String desc, String url) {
        shareToWeixin(activity, timeline, title, desc, url, null);
    }

    public static void shareToWeixin(Activity activity, boolean timeline, String title, String desc, String url, Bitmap image) {
        Intent intent = buildIntent(activity, title, joinText(title, desc, url), image);
        intent.setComponent(new ComponentName(WECHAT, timeline ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                : "com.tencent.mm.ui.tools.ShareImgUI"));
        if (!start(activity, intent)) {
            ToastUtils.show(activity, R.string.tip_share_failed);
        }
    }

    /** An image alone, to a WeChat chat. */
    public static void shareToWeixin(Activity activity, Bitmap image) {
        shareToWeixin(activity, false, null, null, null, image);
    }

    /**
     * A link to QQ or Qzone. The image URLs are for QQ's own preview of the link, which the send
     * intent cannot carry; they are not sent.
     */
    public static void shareToQQ(Activity activity, boolean qzone, String title, String summary, ArrayList<String> imageUrls,
                                 String url, IUiListener listener) {
        shareToQQ(activity, qzone, buildIntent(activity, title, joinText(title, summary, url), null), listener);
    }

    /** An image alone, to QQ or Qzone. */
    public static void shareToQQ(Activity activity, boolean qzone, Bitmap image, IUiListener listener) {
        shareToQQ(activity, qzone, buildIntent(activity, null, null, image), listener);
    }

    private static void shareToQQ(Activity activity, boolean qzone, Intent intent, IUiListener listener) {
        intent.setPackage(qzone ? QZONE : QQ);
        if (!start(activity, intent) && listener != null) {
            listener.onError(new UiError(-1, activity.getString(R.string.tip_share_failed), null));
        }
    }

    /** Opens the QQ app. */
    public static void openQq(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(QQ);
        if (intent == null || !start(activity, intent)) {
            ToastUtils.show(activity, R.string.tip_qq_not_installed);
        }
    }

    private static String joinText(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    /** A send intent with the text, and with the image as a PNG file the receiving app may read. */
    private static Intent buildIntent(Activity activity, String subject, String text, Bitmap image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        Uri imageUri = image == null ? null : saveImage(activity, image);
        if (imageUri != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    private static Uri saveImage(Activity activity, Bitmap image) {
        File file = StorageUtils.getInstance().getFile("/cache/share.png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
        return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(activity, FILE_PROVIDER, file) : Uri.fromFile(file);
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
