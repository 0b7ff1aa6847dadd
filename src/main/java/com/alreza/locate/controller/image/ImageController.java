package com.alreza.locate.controller.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.network.api.ImageApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.utils.SettingsHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows images with Glide and uploads the user's avatar. An image is named by its server id,
 * a full URL or a local file path.
 */
public class ImageController extends BaseController {

    private static ImageController instance = null;
    private ImageApi api;
    private final List<ImageListener> listeners = new CopyOnWriteArrayList<ImageListener>();

    public static ImageController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ImageController.class) {
            if (instance == null) {
                instance = new ImageController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private ImageController(Context context) {
        super(context);
        api = ImageApi.getInstance(context);
    }

    public void addImageListener(ImageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeImageListener(ImageListener listener) {
        listeners.remove(listener);
    }

    /**
     * What Glide loads for an image id, URL or file path; null for none.
     */
    private Object toModel(String image) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        if (image.startsWith("http://") || image.startsWith("https://") || image.startsWith("file:")) {
            return image;
        }
        File file = new File(image);
        return file.isAbsolute() && file.exists() ? file : ImageApi.getImageUrl(image);
    }

    public void displayImage(String image, ImageView view) {
        displayImage(image, view, 0);
    }

    /**
     * @param placeholderRes shown while loading and when there is no image, 0 for none
     */
    public void displayImage(String image, ImageView view, int placeholderRes) {
        Glide.with(context).load(toModel(image))
                .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes).fallback(placeholderRes))
                .into(view);
    }

    public void displayRes(int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    /**
     * Loads the image as a Bitmap into the target.
     */
    public void loadBitmap(String image, SimpleTarget<Bitmap> target) {
        Glide.with(context).asBitmap().load(toModel(image)).into(target);
    }

    /**
     * Uploads the user's new avatar (PNG). On success the id is stored as the user's image and
     * the listeners get onImageUpdated(2, id); the result holds ImgID.
     */
    public SimpleFuture uploadImage(byte[] png, IApiCallback<JSONObject> cb) {
        return api.uploadImage(png, ImageApi.TYPE_AVATAR, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                String imgId = result == null ? "" : result.optString("ImgID");
                if (code == 0 && !TextUtils.isEmpty(imgId)) {
                    SettingsHelper.getInstance(context).setImgId(imgId);
                    for (ImageListener l : listeners) {
                        l.onImageUpdated(ImageApi.TYPE_AVATAR, imgId);
                    }
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }
}
