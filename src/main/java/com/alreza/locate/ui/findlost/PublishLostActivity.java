/*
 * Collects a report through row taps, each opening an input dialog, a date picker or a sex dialog
 * that stores the answer in a field and shows it in the row. Pictures go from pick to crop:
 * onPicAdd starts request 102, the picked image goes to a crop app as request 103, and the cropped
 * bitmap is compressed on a worker thread and uploaded, its returned id joining imageIds and a
 * thumbnail joining ll_pic. onPublishClick requires every field and at least one image id before
 * sending all of them through LostController. onDestroy unbinds the views, which late upload
 * callbacks check for.
 */
package com.alreza.locate.ui.findlost;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.lost.LostController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.checkin.PicItemView;
import com.alreza.locate.ui.widget.datePicker.CustomDatePicker;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.StorageUtils;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PublishLostActivity extends BaseMeActivity implements PicItemView.OnPicItemClickListener {
    @Bind(R.id.iv_pic_add)
    ImageView iv_pic_add;
    @Bind(R.id.ll_pic)
    LinearLayout ll_pic;
    @Bind(R.id.tv_name)
    TextView tv_name;
    @Bind(R.id.tv_bd)
    TextView tv_bd;
    @Bind(R.id.tv_sex)
    TextView tv_sex;
    @Bind(R.id.tv_address)
    TextView tv_address;
    @Bind(R.id.tv_time)
    TextView tv_time;
    @Bind(R.id.tv_person)
    TextView tv_person;
    @Bind(R.id.tv_phone)
    TextView tv_phone;
    @Bind(R.id.tv_detail)
    TextView tv_detail;

    /**
     * These are form values filled in by the dialogs. Each stays null until its dialog submits,
     * and onPublishClick treats null as missing.
     */
    private String birthday,name,address,lostTime,contactPerson,contactPhone,detail;
    /**
     * Holds the server ids of uploaded pictures in upload order. They are joined with commas on
     * publish, and the add button is hidden once four are held.
     */
    private List<String> imageIds = new ArrayList<>();
    /**
     * -1 means no choice yet; onPublishClick rejects any negative value.
     */
    private int sex=-1;

    /**
     * The crop output file, set by startCropImage and read back when request 103 returns.
     */
    private File cropTempFile;
    private File pickedImageFile;
    private LostController lostController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base activity's containerLayout and attaches the result, so binding
        // against rootView finds the form's views.
        View rootView = getLayoutInflater().inflate(R.layout.activity_publish_lost, containerLayout, true);
        ButterKnife.bind(this, rootView);


        initController();
    }

    private void initController() {
        lostController = LostController.getInstance(this);
    }

    /**
     * Required by OnPicItemClickListener; this screen takes no action on it.
     */
    @Override
    public void onFunctionClick() {

    }

    @Override
    public void onDelClick(View view) {
        // The tag is read as the picture's image id. List.remove(Object) drops the first equal
        // entry and leaves the list unchanged when none matches.
        String imageID= (String) view.getTag();
        imageIds.remove(imageID);
        ll_pic.removeView(view);
        // Below four pictures again, so another can be added.
        iv_pic_add.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.iv_pic_add)
    void onPicAdd(){
        // The target file for the picked image. On N and later it is offered to the picker as a
        // FileProvider URI with read and write grants.
        pickedImageFile = StorageUtils.getInstance().getFile("/cache/gallCrop.jpg");

        //调用系统图库选图
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
        getAlbum.setType("image/*");

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Uri inputUri = FileProvider.getUriForFile(this,
                    "com.alreza.iotlocate.fileProvider", pickedImageFile);
            getAlbum.putExtra(MediaStore.EXTRA_OUTPUT,inputUri);
            getAlbum.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getAlbum.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // onActivityResult matches 102 to send the picked image on to cropping.
        startActivityForResult(getAlbum, 102);
    }

    @OnClick(R.id.rl_name)
    void onNameClick(){
        final InputDialogBuilder alert = new InputDialogBuilder(this);
        // The dialog is created before the fields are set because inputView and titleView only
        // exist after createDialog. Attaching the listener afterwards works, since it is read at
        // click time.
        final Dialog dialog = alert.createDialog();
        alert.inputView.setHint("请输入您的姓名");
        // Prefills the last submitted name; a null name shows an empty field.
        alert.inputView.setText(name);
        alert.titleView.setText("您的姓名");
        alert.setOnSubmitListener(new InputDialogBuilder.OnSubmitListener() {
            @Override
            public void onSubmit(String value) {
                name = value;
                tv_name.setText(name);
                // InputDialogBuilder also dismisses after this call returns.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @OnClick(R.id.rl_bir)
    void onBirClick(){
        // The current moment, in the same pattern as the lower bound, is both the latest date that
        // can be picked and the one shown first.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String time = format.format(new Date());

        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String time) {
                // Keeps the text before the first space, dropping the time part, since the time
                // columns are hidden.
                birthday=time.split(" ")[0];
                tv_bd.setText(birthday);
            }
        }, "1951-01-01 00:00", time);
        customDatePicker.setTimeVisible(false);
        customDatePicker.setLoop(true);
        customDatePicker.show(time);
    }
    @OnClick(R.id.rl_sex)
    void onSexClick(){
        final SexSelectDialogBuilder sexSelectDialog = new SexSelectDialogBuilder(this);
        // Hands over the current choice, which is -1 before the first pick.
        sexSelectDialog.setSelectedSex(sex);
        sexSelectDialog.setOnSexSelectListener(new SexSelectDialogBuilder.OnSexSelectListener() {
            @Override
            public void onSexSelected(int selectSex) {
                sex = selectSex;
                // Value 1 shows the first label; every other value shows the second.
                tv_sex.setText(1 == selectSex ? "男" : "女");
            }
        });
        sexSelectDialog.createDialog().show();
    }
    @OnClick(R.id.rl_address)
    void onAddrClick(){
        final InputDialogBuilder alert = new InputDialogBuilder(this);
        final Dialog dialog = alert.createDialog();
        alert.inputView.setHint("请输入您的丢失地点");
        alert.inputView.setText(address);
        // Caps typing at 25 characters; the prefilled text is set before the filter is installed.
        alert.inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(25)
        });
        alert.titleView.setText("丢失地点");
        alert.setOnSubmitListener(new InputDialogBuilder.OnSubmitListener() {
            @Override
            public void onSubmit(String value) {
                address = value;
                tv_address.setText(address);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @OnClick(R.id.rl_time)
    void onTimeClick(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String time = format.format(new Date());
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String time) {
                // Stores the full date-and-time text, unlike the birthday, which keeps only the
                // date.
                lostTime=time;
                tv_time.setText(lostTime);
            }
        }, "1951-01-01 00:00", time);
        customDatePicker.setTitle("丢失时间");
        customDatePicker.setTimeVisible(true);
        customDatePicker.setLoop(true);
        customDatePicker.show(time);
    }
    @OnClick(R.id.rl_persion)
    void onPersonClick(){
        final InputDialogBuilder alert = new InputDialogBuilder(this);
        final Dialog dialog = alert.createDialog();
        alert.inputView.setHint("请输入您的紧急联系人");
        alert.inputView.setText(contactPerson);
        alert.titleView.setText("紧急联系人");
        alert.setOnSubmitListener(new InputDialogBuilder.OnSubmitListener() {
            @Override
            public void onSubmit(String value) {
                contactPerson = value;
                tv_person.setText(contactPerson);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @OnClick(R.id.rl_phone)
    void onPhoneClick(){
        final InputDialogBuilder alert = new InputDialogBuilder(this);
        final Dialog dialog = alert.createDialog();
        alert.inputView.setHint("请输入您的联系电话");
        alert.inputView.setText(contactPhone);
        alert.titleView.setText("联系电话");
        alert.setOnSubmitListener(new InputDialogBuilder.OnSubmitListener() {
            @Override
            public void onSubmit(String value) {
                contactPhone = value;
                tv_phone.setText(contactPhone);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @OnClick(R.id.rl_detial)
    void onDetailClick(){
        final InputDialogBuilder alert = new InputDialogBuilder(this);
        final Dialog dialog = alert.createDialog();
        alert.inputView.setHint("请输入内容");
        alert.inputView.setText(detail);
        // Allows up to 100 characters. The minimum height of 150 dp, converted to pixels, gives
        // room for several lines.
        alert.inputView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });
        alert.titleView.setText("详情");
        alert.inputView.setMinHeight(DeviceUtils.dip2px(this, 150.0F));
        alert.setOnSubmitListener(new InputDialogBuilder.OnSubmitListener() {
            @Override
            public void onSubmit(String value) {
                detail = value;
                tv_detail.setText(detail);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @OnClick(R.id.rl_publish)
    void onPublishClick(){
        // Checks run in form order and stop at the first gap, so each tap shows only one toast.
        if (imageIds.size()<=0){
            ToastUtils.show(this,"至少上传一张图片");
            return;
        }
        if (TextUtils.isEmpty(name)){
            ToastUtils.show(this,"请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(birthday)){
            ToastUtils.show(this,"请选择生日");
            return;
        }
        if (sex<0){
            ToastUtils.show(this,"请选择性别");
            return;
        }
        if (TextUtils.isEmpty(address)){
            ToastUtils.show(this,"请输入丢失地点");
            return;
        }
        if (TextUtils.isEmpty(lostTime)){
            ToastUtils.show(this,"请选择丢失时间");
            return;
        }
        if (TextUtils.isEmpty(contactPerson)){
            ToastUtils.show(this,"请输入紧急联系人");
            return;
        }
        if (TextUtils.isEmpty(contactPhone)){
            ToastUtils.show(this,"请输入联系电话");
            return;
        }
        if (TextUtils.isEmpty(detail)){
            ToastUtils.show(this,"请输入详情");
            return;
        }


        // Joins the ids with commas and no trailing separator: ids a, b and c become "a,b,c", and
        // a single id is sent without a comma.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < imageIds.size(); i++) {
            stringBuilder.append(imageIds.get(i));
            if (i!=imageIds.size()-1){
                stringBuilder.append(",");
            }
        }

        showProgressBar(false,true,"");
        lostController.publishLost(
                detail,
                stringBuilder.toString(),
                name,
                sex,
                birthday,
                address,
                lostTime,
                contactPerson,
                contactPhone,new LoopRequestCallbackBridge() {
                    // This is not an override: it is reached only through onMainCompleted, and ret
                    // 0 means the report was accepted.
                    public void handleCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject result, String apiController, String apiAction) {
                        showProgressBar(false);
                        if (ret==0){
                            ToastUtils.show(PublishLostActivity.this,"已提交，系统客服人员审核通过后会即刻发布");

                            if (!isFinishing()){
                                PublishLostActivity.this.finish();
                            }
                        }else{
                            ToastUtils.show(PublishLostActivity.this,"提交失败");
                        }
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                        showProgressBar(false);
                        ToastUtils.show(PublishLostActivity.this,err);
                    }

                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object result, String apiController, String apiAction) {
                        // Routes every completion, successful or not, into handleCompleted, which
                        // tells them apart by ret.
                        handleCompleted(e, resp, ret, (JSONObject) result, apiController, apiAction);
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            // nothing was picked
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            // On N and later, the picked URI is resolved to a file path and wrapped again through
            // the FileProvider, so the crop app gets a URI it can be granted. A URI with no file
            // path behind it is passed on as it is.
            String path = getFilePathFromUri(data.getData());
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && !TextUtils.isEmpty(path)){
                File imageFile = new File(path);
                Uri inputUri = FileProvider.getUriForFile(this,
                        "com.alreza.iotlocate.fileProvider", imageFile);
                // Cropping reports back as request 103.
                startCropImage(inputUri, 103, 200);
            }else{
                startCropImage(data.getData(), 103, 200);
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {

            Bitmap image = null;
            Uri inputUri = FileProvider.getUriForFile(this,
                    "com.alreza.iotlocate.fileProvider", cropTempFile);

            try {
                // An IOException here leaves image null, and the check below turns that into a
                // toast.
                InputStream in = getContentResolver().openInputStream(inputUri);
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Removes the crop output, using the same path startCropImage used, once it has been
            // decoded.
            StorageUtils.getInstance().delete("/cache/tempCrop.jpg");
            if (image == null) {
                ToastUtils.show(PublishLostActivity.this, getString(R.string.tip_avatar_get_failed));
                return;
            }

            // A copy the anonymous thread can capture, since image is reassigned and so is not
            // effectively final.
            Bitmap bmap = image;
            // compress and upload off the main thread
            new Thread() {


                @Override
                public void run() {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect. The bitmap is
                    // recycled right after, so the bytes are kept to redraw the thumbnail later.
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    final byte[] bmapByte = out.toByteArray();
                    bmap.recycle();

                    lostController.uploadImage(bmapByte, new LoopRequestCallbackBridge() {
                        public void handleCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject result, String apiController, String apiAction) {
                            showProgressBar(false);
                            // The screen was left during the upload: its views are unbound.
                            if (ll_pic == null) {
                                return;
                            }
                            // Each successful upload adds one id and one thumbnail; a failure
                            // leaves imageIds unchanged.
                            if (ret == 0) {
                                // Reads the picture's server id from the ImgID key of the result.
                                String imageId = result.optString("ImgID");
                                imageIds.add(imageId);

                                // Hides the add button on the fourth id: with three held, one more
                                // upload makes the size 4 and the button disappears.
                                if (imageIds.size()>=4){
                                    iv_pic_add.setVisibility(View.GONE);
                                }

                                PicItemView view = new PicItemView(PublishLostActivity.this);
                                view.setImage(BitmapFactory.decodeByteArray(bmapByte, 0, bmapByte.length),imageId);
                                view.setFunctionOnclick(PublishLostActivity.this);
                                // Inserts the thumbnail at index childCount-1, just before the
                                // current last child; with one child present it goes to index 0.
                                ll_pic.addView(view,ll_pic.getChildCount()-1);
                            } else {
                                ToastUtils.show(PublishLostActivity.this, getString(R.string.tip_avatar_uoload_failed));
                            }
                        }

                        @Override
                        public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                            showProgressBar(false);
                            ToastUtils.show(PublishLostActivity.this, err);
                        }

                        @Override
                        public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object result, String apiController, String apiAction) {
                            handleCompleted(e, resp, ret, (JSONObject) result, apiController, apiAction);
                        }
                    });
                }
            }.start();

        }
    }
    /**
     * Starts a crop of inputUri at a 3:4 aspect ratio whose result comes back under requestCode.
     * The output target is cropTempFile, assigned first so request 103 can read it back.
     */
    private void startCropImage(Uri inputUri, int requestCode, int size) {
        cropTempFile = StorageUtils.getInstance().getFile("/cache/tempCrop.jpg");

        if (inputUri == null) {
            // Nothing is started, so no 103 result arrives for this pick.
            Logger.log("go2CropImage", "The uri is not exist.");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        // Both branches point EXTRA_OUTPUT at a file URI for cropTempFile. On N and later, read
        // and write access is also granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri outPutUri = Uri.fromFile(cropTempFile);
            intent.setDataAndType(inputUri, "image");

            intent.putExtra(MediaStore.EXTRA_OUTPUT,outPutUri);
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri outPutUri = Uri.fromFile(cropTempFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String url = getFilePathFromUri(outPutUri);//将Uri转换为路径
                intent.setDataAndType(Uri.fromFile(new File(url)), "image");
            } else
                intent.setDataAndType(inputUri, "image");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    outPutUri);
        }
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputFormat", "JPEG");

        startActivityForResult(intent, requestCode);
    }

    private String getFilePathFromUri(Uri data) {
        // A null path becomes an empty string so callers can test it with TextUtils.isEmpty.
        String url = StorageUtils.getPath(this,data);
        if (url==null)url="";
        return url;
    }

    @Override
    protected void onDestroy() {
        // Unbinding nulls the view fields, which is how an upload that finishes after this point
        // knows to skip the views.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
