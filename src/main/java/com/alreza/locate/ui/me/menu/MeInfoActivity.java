/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, gender and birthday.
 * Each time the screen resumes, the shown values are read from mUserPreference, and a server fetch
 * fills in gender and birthday when either is missing. Nickname and signature edits open
 * EditMeActivity. Gender and birthday are chosen in dialogs, written to the preference at once and
 * then sent through mUserController, and their results are only logged. The avatar flow chains
 * activity results: camera or gallery, then a crop to a 200-pixel square, then a background
 * re-encode and upload through mImageController, whose listener redraws the head image on type 2
 * updates.
 */
package com.alreza.locate.ui.me.menu;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageListener;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.ui.me.EditMeActivity;
import com.alreza.locate.ui.widget.ChooseDialogBuilder;
import com.alreza.locate.ui.widget.CircleImageView;
import com.alreza.locate.ui.widget.ListDialogBuilder;
import com.alreza.locate.ui.widget.datePicker.CustomDatePicker;
import com.alreza.locate.utils.TextBitmapUtils;
import com.alreza.locate.utils.StorageUtils;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MeInfoActivity extends BaseActivity {
    /**
     * RC_CAMERA is the request code for the camera permission request. The three REQUEST_CODE
     * values tag the startActivityForResult calls and are matched in onActivityResult, so they
     * must differ from one another.
     */
    private static final int RC_CAMERA = 202;
    private static final int REQUEST_CODE_GO2CAMERA = 215;
    private static final int REQUEST_CODE_GO2PHOTOS = 216;
    private static final int REQUEST_CODE_GO2CROP = 217;

    private Dialog avatarDialog;
    /**
     * These files are shared between launching an intent and handling its result. cameraImageFile
     * is the capture target, cropImageFile is the crop output read back in onActivityResult, and
     * galleryImageFile is only handed to the picker as EXTRA_OUTPUT.
     */
    private File cameraImageFile;
    private File galleryImageFile;
    private File cropImageFile;
    /**
     * Holds the last profile fetched by loadUserInfo. It stays null until that fetch succeeds, and
     * until then onBirClick opens the picker on today's date.
     */
    private MeInfo userInfo;
    /**
     * Handles the avatar source list built in createAvatarDialog: item 0 is the camera and item 1
     * is the gallery.
     */
    private DialogInterface.OnClickListener avatarSourceListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0: {
                    // With camera permission the capture starts at once. Without it, only the
                    // permission request is made, using RC_CAMERA, and this branch does not start
                    // the camera.
                    if (EasyPermissions.hasPermissions(MeInfoActivity.this, Manifest.permission.CAMERA)) {
                        startCameraCapture(REQUEST_CODE_GO2CAMERA);
                    } else {
                        EasyPermissions.requestPermissions(MeInfoActivity.this, getString(R.string.tip_permission_camera),
                                RC_CAMERA, Manifest.permission.CAMERA);
                    }
                }
                break;
                case 1:
                    startGalleryPick(REQUEST_CODE_GO2PHOTOS);
                    break;
            }
        }
    };
    @Bind(R.id.civ_head)
    CircleImageView civ_head;
    @Bind(R.id.tv_title_center)
    TextView tv_title_center;
    @Bind(R.id.tv_nickname)
    TextView tv_nickname;
    @Bind(R.id.tv_bir)
    TextView tv_bir;
    @Bind(R.id.tv_gender)
    TextView tv_gender;
    @Bind(R.id.tv_signature)
    TextView tv_signature;
    /**
     * Maps a two-item list choice to an EditMeActivity edit type: 0 edits the name and 1 edits the
     * mark.
     */
    private DialogInterface.OnClickListener editTypeListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            switch (which) {
                case 0:
                    // 昵称
                    EditMeActivity.start(MeInfoActivity.this, EditMeActivity.EDITTYPE.EDITTYPE_NAME);
                    break;
                case 1:
                    // 个性签名
                    EditMeActivity.start(MeInfoActivity.this, EditMeActivity.EDITTYPE.EDITTYPE_MARK);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // This registration is paired with removeImageListener in onDestroy.
        mImageController.addImageListener(imageCallback);
        ButterKnife.bind(this);
        MobclickAgent.onEvent(this, "ACTION_ME_SET_MY_INFO");
    }

    /**
     * Each update is posted to the UI thread before civ_head is touched. Only type 2 updates
     * change the head image, using the image id passed in.
     */
    private ImageListener imageCallback = new ImageListener() {

        @Override
        public void onImageUpdated(int type, final String imgId) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (type == 2) {
                        mImageController.displayImage(imgId, civ_head);
                    }
                }
            });
        }
    };

    /**
     * Fills every field from mUserPreference. It is called from onResume, so values changed in
     * EditMeActivity appear when the user returns.
     */
    private void refreshViews() {
        tv_title_center.setText(R.string.tip_me_info);
        mImageController.displayImage(mUserPreference.getImgId(), civ_head);
        String nickName = mUserPreference.getUserName();
        if (TextUtils.isEmpty(nickName)) {
            nickName = "";
        }
        // The stored name is parsed as HTML, so markup or entities in it are rendered rather than
        // shown as typed. A null or empty name becomes an empty string first.
        tv_nickname.setText(Html.fromHtml(nickName));
        // Only a null signature falls back to the app_sign text; an empty one stays empty.
        tv_signature.setText(mUserPreference.getSignature() != null ? mUserPreference.getSignature() : getString(R.string.app_sign));
        int sex = mUserPreference.getSex();
        // Sex codes: 0 means unset and shows nothing, 1 shows male, and any other value shows
        // female, so 2 shows female.
        tv_gender.setText(sex == 0 ? "" : getString(sex == 1 ? R.string.ctrl_personage_gender_male : R.string.ctrl_personage_gender_female));
        String bir = mUserPreference.getBirthday();
        tv_bir.setText(TextUtils.isEmpty(bir) ? "" : bir);
        // 如果获取不到信息，重新请求一次
        if (sex == 0 || TextUtils.isEmpty(bir)) {
            loadUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
        MobclickAgent.onPageStart("ACTION_ME_SET_MY_INFO");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_MY_INFO");
    }

    @OnClick(R.id.ibtn_back)
    void onBackClick() {
        finish();
    }

    @OnClick(R.id.rl_avatar)
    void onAvaClick() {
        // 头像
        if (avatarDialog == null) {
            createAvatarDialog();
        }
        avatarDialog.show();
    }

    @OnClick(R.id.rl_nickname)
    void onNicknameClick() {
        // 昵称
        MobclickAgent.onEvent(this, "ACTION_ME_SET_MY_INFO_NAME");
        EditMeActivity.start(this, EditMeActivity.EDITTYPE.EDITTYPE_NAME);
    }

    @OnClick(R.id.rl_signature)
    void onSignClick() {
        // 签名
        MobclickAgent.onEvent(this, "ACTION_ME_SET_MY_INFO_TAG");
        EditMeActivity.start(this, EditMeActivity.EDITTYPE.EDITTYPE_MARK);
    }

    @OnClick(R.id.rl_gender)
    void onGenderClick() {
        // 性别
        final ChooseDialogBuilder chooseDialogBuilder = new ChooseDialogBuilder(this);
        chooseDialogBuilder.setTitle(getString(R.string.tip_input_sex));
        chooseDialogBuilder.setItems(new String[]{getString(R.string.ctrl_personage_gender_male), getString(R.string.ctrl_personage_gender_female)});
        // A list position becomes the stored code by adding one: position 0 becomes 1 (male) and
        // position 1 becomes 2 (female), matching the codes read in refreshViews.
        chooseDialogBuilder.setOnChooseListener(new ChooseDialogBuilder.OnChooseListener() {
            @Override
            public void onChoose(ChooseDialogBuilder dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    tv_gender.setText(R.string.ctrl_personage_gender_male);
                } else {
                    tv_gender.setText(R.string.ctrl_personage_gender_female);
                }
                // The label and preference change before the server call, and a failure is only
                // logged. The local value is therefore kept even if the request fails.
                mUserPreference.setSex(position + 1);
                mUserController.setSex(position + 1, new LoopRequestCallbackBridge() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object content, String ctrl, String act) {
                        handleSetSexResult(e, resp, ret, (String) content, ctrl, act);
                    }

                    public void handleSetSexResult(Exception exception, final AsyncHttpResponse resp, int ret,
                                                   String content, String ctrl, String act) {
                        Logger.e("setSex", "ret-->" + ret);
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int errCode, String errMsg, String ctrl, String act) {
                        Logger.e("setSex", errMsg);
                    }
                });
            }

            @Override
            public void onCancel(ChooseDialogBuilder dialog) {
                dialog.dismiss();
            }
        });
        Dialog dialog = chooseDialogBuilder.create();
        dialog.show();
    }

    @OnClick(R.id.rl_bir)
    void onBirClick() {
        // 生日
        MobclickAgent.onPageStart("ACTION_ME_SET_MY_INFO_BIRTHDAY");
        // 日期格式为yyyy-MM-dd HH:mm
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Today, in this format, is both the latest selectable time and the default starting
        // position of the picker.
        String date = sdf.format(new Date());
        // The picker's range runs from 1951-01-01 00:00 to the current minute. The time columns
        // are hidden and scrolling loops.
        CustomDatePicker datePicker = new CustomDatePicker(this, new CustomDatePicker.OnTimeSelectListener() {

            @Override
            public void onTimeSelected(String time) {
                // Only the date part before the space is kept, so a pick of 1990-05-12 00:00 is
                // shown, stored and sent as 1990-05-12.
                tv_bir.setText(time.split(" ")[0]);
                String bd = tv_bir.getText().toString();
                // As with gender, the preference is written first and the server result is only
                // logged.
                mUserPreference.setBirthday(bd);
                MobclickAgent.onPageEnd("ACTION_ME_SET_MY_INFO_BIRTHDAY");
                mUserController.setBirthday(bd, new LoopRequestCallbackBridge() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object content, String ctrl, String act) {
                        handleSetBirthdayResult(e, resp, ret, (String) content, ctrl, act);
                    }

                    public void handleSetBirthdayResult(Exception exception, AsyncHttpResponse resp, int ret, String content, String ctrl, String act) {
                        Logger.e("setBD", "ret-->" + ret);
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int errCode, String errMsg, String ctrl, String act) {
                        Logger.e("setBD", errMsg);
                    }
                });
            }
        }, "1951-01-01 00:00", date);
        datePicker.setTimeVisible(false);
        datePicker.setLoop(true);
        String now = date;
        // When loadUserInfo has filled userInfo, the picker opens on the fetched birthday, padded
        // to the picker format; 1990-05-12 becomes 1990-05-12 00:00. Otherwise it opens on now.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.BD)) {
            now = userInfo.BD + " 00:00";
        }
        datePicker.show(now);
    }

    private void createAvatarDialog() {
        avatarDialog = new ListDialogBuilder(this)
                .setTitle(getString(R.string.ctrl_setting_avatar))
                .setItems(new String[]{getString(R.string.ctrl_setting_avatar_from_camera), getString(R.string.ctrl_setting_avatar_from_grallery)}, avatarSourceListener)
                .create();
    }

    private void startCameraCapture(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture targets the same /cache/tempHead.jpg path. Its folder is created if
        // absent, and any exception from mkdirs is only printed.
        cameraImageFile = StorageUtils.getInstance().getFile("/cache/tempHead" + ".jpg");
        if (!cameraImageFile.getParentFile().exists()) {
            try {
                cameraImageFile.getParentFile().mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
            Uri fileUri = FileProvider.getUriForFile(this, "com.alreza.iotlocate.fileProvider", cameraImageFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri tempFile = Uri.fromFile(cameraImageFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile);
        }
        startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * Asks for any openable image. The picked URI comes back in data.getData(), and
     * galleryImageFile is passed as EXTRA_OUTPUT only from API 24.
     */
    private void startGalleryPick(int requestCode) {
        galleryImageFile = StorageUtils.getInstance().getFile("/cache/gallCrop" + ".jpg");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            Uri mUri = FileProvider.getUriForFile(this, "com.alreza.iotlocate.fileProvider", galleryImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks a crop activity for a 1:1 JPEG of defaultSize by defaultSize pixels, written to
     * /cache/tempCrop.jpg. Every caller here passes 200, giving 200 by 200.
     */
    private void startCrop(Uri uri, int requestCode, int defaultSize) {
        // cropImageFile is set before the null check. A null uri therefore leaves it pointing at
        // the crop path, starts no crop, and no crop result follows.
        cropImageFile = StorageUtils.getInstance().getFile("/cache/tempCrop" + ".jpg");
        if (uri == null) {
            Logger.log("go2CropImage", "The uri is not exist.");
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            Uri mUri = Uri.fromFile(cropImageFile);
            intent.setDataAndType(uri, "image");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri mUri = Uri.fromFile(cropImageFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//API 19
                String url = getRealPathFromUri(mUri);
                intent.setDataAndType(Uri.fromFile(new File(url)), "image");
            } else {
                intent.setDataAndType(uri, "image");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY is the size of the cropped
        intent.putExtra("outputX", defaultSize);
        intent.putExtra("outputY", defaultSize);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Drives the avatar chain. A camera or gallery result starts the crop under
     * REQUEST_CODE_GO2CROP, and the crop result starts the upload. At every stage, results other
     * than RESULT_OK are ignored.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GO2CAMERA:
                if (resultCode == RESULT_OK) {
                    // On API 24 and above, the content URI is rebuilt from cameraImageFile. Below
                    // that, the temp file must exist, otherwise a failure toast is shown and no
                    // crop starts.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri tmpUri = FileProvider.getUriForFile(this, "com.alreza.iotlocate.fileProvider", cameraImageFile);
                        startCrop(tmpUri, REQUEST_CODE_GO2CROP, 200);
                    } else {
                        Uri fileUri = null;
                        File uriFile = null;
                        if (StorageUtils.getInstance().exists("/cache/tempHead" + ".jpg")) {
                            uriFile = StorageUtils.getInstance().getFile("/cache/tempHead" + ".jpg");
                            fileUri = Uri.fromFile(uriFile);
                            startCrop(fileUri, REQUEST_CODE_GO2CROP, 200);
                        } else {
                            ToastUtils.show(MeInfoActivity.this, getString(R.string.tip_avatar_get_failed));
                        }
                    }
                }
                break;
            case REQUEST_CODE_GO2PHOTOS:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        // On API 24 and above, the picked URI is turned into a file path through
                        // StorageUtils and wrapped again as a FileProvider URI. Older versions
                        // pass the picked URI straight to the crop.
                        File mFile = new File(getRealPathFromUri(data.getData()));
                        Uri mUri = FileProvider.getUriForFile(this, "com.alreza.iotlocate.fileProvider", mFile);
                        startCrop(mUri, REQUEST_CODE_GO2CROP, 200);
                    } else {
                        startCrop(data.getData(), REQUEST_CODE_GO2CROP, 200);
                    }
                }
                break;
            case REQUEST_CODE_GO2CROP:
                if (resultCode == RESULT_OK) {
                    Bitmap bmap = null;
                    // The cropped file is read back through a FileProvider URI and decoded. An
                    // IOException is printed and leaves bmap null, which leads to the failure
                    // toast below.
                    Uri fileUri = FileProvider.getUriForFile(MeInfoActivity.this, "com.alreza.iotlocate.fileProvider", cropImageFile);
                    try {
                        InputStream fis = getContentResolver().openInputStream(fileUri);
                        bmap = BitmapFactory.decodeStream(fis);
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The camera temp file is removed once the crop result arrives, whichever
                    // source was used.
                    StorageUtils.getInstance().delete("/cache/tempHead" + ".jpg");
                    // The bitmap is copied to a final local so the worker thread's anonymous class
                    // can capture it.
                    final Bitmap finalBmap = bmap;
                    if (finalBmap != null) {
                        // Processing and PNG encoding run on a new thread. Only the progress bar
                        // and the result toasts go back to the UI thread.
                        new Thread() {
                            public void run() {
                                Bitmap bitmap = TextBitmapUtils.processBitmap(finalBmap);
                                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument of 100 has no effect.
                                // The processed bitmap is recycled once its bytes are in bmapByte.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                                final byte[] bmapByte = bao.toByteArray();
                                bitmap.recycle();
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showProgressBar(true, getString(R.string.tip_saving));
                                    }
                                });
                                // The upload is started from the worker thread right after the
                                // progress bar is posted.
                                mImageController.uploadImage(bmapByte, new IApiCallback() {

                                    @Override
                                    public void onProgress(AsyncHttpResponse resp, long downloaded, long total, String ctrl, String act) {
                                    }

                                    @Override
                                    public void onConnect(AsyncHttpResponse resp, String ctrl, String act) {
                                    }

                                    @Override
                                    public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, Object content, String ctrl, String act) {
                                        // A completed call hides the progress bar and shows the
                                        // success toast, or the failure toast when ret is not 0.
                                        handleUploadResult(e, resp, ret, (JSONObject) content, ctrl, act);
                                    }

                                    public void handleUploadResult(final Exception e, final AsyncHttpResponse resp, final int ret, final JSONObject content, final String ctrl, final String act) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                showToast(getString(ret == 0 ? R.string.tip_avatar_upload_success : R.string.tip_avatar_uoload_failed));
                                                showProgressBar(false);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Exception e, AsyncHttpResponse resp, int errCode, String errMsg, String ctrl, String act) {
                                        // A failure callback shows the same failure toast as a
                                        // non-zero ret and also hides the progress bar.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                showToast(getString(R.string.tip_avatar_uoload_failed));
                                                showProgressBar(false);
                                            }
                                        });
                                    }
                                });
                            }
                        }.start();
                    } else {
                        ToastUtils.show(MeInfoActivity.this, getString(R.string.tip_avatar_get_failed));
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Resolves a content URI to a file path with StorageUtils.getPath and returns an empty string
     * instead of null, so callers always get a String.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String path = StorageUtils.getPath(this, contentUri);
        return path == null ? "" : path;
    }

    /**
     * Fetches the profile from the server behind a progress bar, which is hidden on both success
     * and failure. A failure also shows the server's error message as a toast.
     */
    private void loadUserInfo() {
        showProgressBar(true);
        UserController.getInstance(getApplication()).getUserInfo(new LoopRequestCallbackBridge() {

            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object content,
                                        final String ctrl, final String act) {
                handleUserInfoResult(e, resp, ret, (MeInfo) content, ctrl, act);
            }

            public void handleUserInfoResult(final Exception e, final AsyncHttpResponse resp, int ret, final MeInfo content, final String ctrl, final String act) {
                showProgressBar(false);
                // The tv_bir check skips the update once ButterKnife has unbound the views in
                // onDestroy. Otherwise the fetched birthday and sex replace both the labels and
                // the preference values, and userInfo keeps the whole profile for onBirClick.
                if (content != null && tv_bir != null) {
                    userInfo = content;
                    tv_bir.setText(TextUtils.isEmpty(content.BD) ? "" : content.BD);
                    tv_gender.setText(content.Sex == 0 ? "" : getString(content.Sex == 1 ? R.string.ctrl_personage_gender_male : R.string.ctrl_personage_gender_female));
                    mUserPreference.setBirthday(content.BD);
                    mUserPreference.setSex(content.Sex);
                }
            }

            @Override
            public void onMainFailure(Exception e, final AsyncHttpResponse resp, int errCode,
                                      final String errMsg, final String ctrl, final String act) {
                showProgressBar(false);
                ToastUtils.show(MeInfoActivity.this, errMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate, then clears the ButterKnife bindings before the
        // superclass teardown.
        if (imageCallback != null) {
            mImageController.removeImageListener(imageCallback);
        }
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Profile payload delivered as the content of getUserInfo. This activity reads only BD and
     * Sex. BD is expected to be the date part of the picker format, since onBirClick appends 00:00
     * to it, and Sex uses the same 0, 1 and other codes as the preference.
     */
    public static class MeInfo implements Serializable {
        String Mail;
        String SIM;
        String WID;
        String Name;
        String Tag;
        String ImgID;
        String BD;
        int Sex;

        public String getWID() {
            return WID;
        }

        public void setWID(String WID) {
            this.WID = WID;
        }

        public String getSIM() {
            return SIM;
        }

        public void setSIM(String SIM) {
            this.SIM = SIM;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String tag) {
            Tag = tag;
        }

        public String getImgID() {
            return ImgID;
        }

        public void setImgID(String imgID) {
            ImgID = imgID;
        }

        public String getMail() {
            return Mail;
        }

        public void setMail(String mail) {
            Mail = mail;
        }

        public String getBD() {
            return BD;
        }

        public void setBD(String BD) {
            this.BD = BD;
        }

        public int getSex() {
            return Sex;
        }

        public void setSex(int sex) {
            Sex = sex;
        }
    }
}
