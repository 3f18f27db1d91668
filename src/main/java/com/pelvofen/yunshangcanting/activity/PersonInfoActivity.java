/*
 * Shows the current user's name, phone and avatar from UserManager and lets them be changed.
 * Tapping the avatar opens a dialog to take a photo or pick one from the gallery, and either
 * result goes to the system crop screen. The square bitmap it returns is saved under PHOTO_PATH,
 * shown, and uploaded as Base64 to cust/updateCust. A successful reply carries the stored photo
 * path, which is loaded into the avatar and saved back to UserManager. The name and phone rows
 * open editor screens and, on RESULT_OK, re-read the value from UserManager.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.customViews.ChoosePhotoDialog;
import com.pelvofen.yunshangcanting.utils.ImageTools;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{
    ImageView img_title_left, img_round_head;
    TextView txt_title_middle, txt_info_name, txt_info_phone;
    RelativeLayout relative_info_name, relative_info_phone;

    /**
     * Folder on external storage for camera shots and cropped avatars; TakePicture creates it if
     * it is missing.
     */
    private static final String PHOTO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ysct/photo/";
    /**
     * Full path of the file the camera was told to write; TakePicture sets it and request 12 reads
     * it back, so it is null until a capture starts.
     */
    private String imgDir = null;
    // 裁剪大小
    private static final int outputX = 250;
    private static final int outputY = 250;
    // 裁剪标识
    private static final int REQUEST_CODE_IMAGE_LOCAL = 11;
    private static final int REQUEST_CODE_IMAGE_CAMERA = 12;
    private static final int REQUEST_CODE_CROP_IMAGE = 13;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_person_info);
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_round_head = (ImageView) findViewById(R.id.img_round_head);
        txt_title_middle = (TextView) findViewById(R.id.txt_title_middle);
        txt_info_name = (TextView) findViewById(R.id.txt_info_name);
        txt_info_phone = (TextView) findViewById(R.id.txt_info_phone);
        relative_info_name = (RelativeLayout) findViewById(R.id.relative_info_name);
        relative_info_phone = (RelativeLayout) findViewById(R.id.relative_info_phone);
    }

    @Override
    protected void initData() {
        txt_title_middle.setText("个人信息");
        txt_info_name.setText(UserManager.getUserName());
        txt_info_phone.setText(UserManager.getUserTel());
        // Loads the stored avatar URL, showing the launcher icon while it loads or if it fails.
        Glide.with(this)
                .asBitmap()
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                )
                .load(UserManager.getHeadPic())
                .into(img_round_head);
    }

    @Override
    protected void initListener() {
        img_title_left.setOnClickListener(this);
        img_round_head.setOnClickListener(this);
        relative_info_name.setOnClickListener(this);
        relative_info_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                finish();
                // Fades this screen out instead of using the default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.img_round_head:
                chooseHeadPic();
                break;
            case R.id.relative_info_name:
                // Request codes 101 and 102 are matched in onActivityResult to refresh the text
                // shown.
                startActivityForResult(new Intent(this, UpdateUserNameActivity.class), 101);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.relative_info_phone:
                startActivityForResult(new Intent(this, UpdateUserPhoneActivity.class), 102);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Takes the avatar from the ImageView as a BitmapDrawable and sends it as Base64 together with
     * the user's id, name and phone from UserManager. A non-empty reply goes to the handler as
     * what 1.
     */
    private void updateHeadPic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ParamConfig.HTTP_URL + "cust/updateCust";
                try {
                    String pic = Bitmap2StrByBase64(((BitmapDrawable) img_round_head.getDrawable()).getBitmap());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceType", "android");
                    jsonObject.put("id", UserManager.getUserId());
                    jsonObject.put("name", UserManager.getUserName());
                    jsonObject.put("photo", pic);
                    jsonObject.put("tel", UserManager.getUserTel());
                    String result = new OkHttpUtils(PersonInfoActivity.this).OkHttpByPost(jsonObject.toString(), url);
                    // An empty response or an exception here posts 0, which shows 提交失败.
                    if (!TextUtils.isEmpty(result)) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /* 请求上传图片 */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 失败
                    Toast.makeText(PersonInfoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1: // 成功
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Only a 200 reply updates the avatar, and any other code shows nothing;
                        // the path in data.photo is joined to HTTP_IMG_URL.
                        if ("200".equals(jsonObject.getString("resultCode"))) {
                            Toast.makeText(PersonInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            String pic_path = jsonObject.getJSONObject("data").getString("photo");
                            // Disk caching is off for this load, so the image is always fetched
                            // from the server and nothing is written to Glide's disk cache.
                            Glide.with(PersonInfoActivity.this)
                                    .asBitmap()
                                    .apply(new RequestOptions()
                                            .placeholder(R.mipmap.ic_launcher)
                                            .dontAnimate()
                                            .error(R.mipmap.ic_launcher)
                                            .centerCrop()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    )
                                    .load(ParamConfig.HTTP_IMG_URL + pic_path)
                                    .into(img_round_head);
                            // An empty path keeps the stored URL unchanged.
                            if (!TextUtils.isEmpty(pic_path))
                                UserManager.setUserHeadPic(ParamConfig.HTTP_IMG_URL + pic_path); // 头像
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void chooseHeadPic() {
        // The dialog's two callbacks start the camera or the gallery flow, and both end in
        // onActivityResult.
        final ChoosePhotoDialog mChoosePhotoDialog = new ChoosePhotoDialog(this, new ChoosePhotoDialog.CallBackListener() {
            @Override
            public void clickTackPhoto() {
                TakePicture();
            }

            @Override
            public void clickLocation() {
                PickPicture();
            }
        });
        mChoosePhotoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a dismissed picker, camera or crop leaves
        // the avatar as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11://本地相册选择完成
                    try {
                        // The picked content URI is resolved to a file path through the DATA
                        // column and cropped as a file URI; if the query yields no cursor, the
                        // content URI is cropped directly.
                        Uri PPicUri = data.getData();
                        Cursor cursor = getContentResolver().query(PPicUri, null, null, null, null);
                        if (cursor == null) {
                            cropImageUri(PPicUri, 250, 250, REQUEST_CODE_CROP_IMAGE);
                            return;
                        }
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        cursor.close();
                        Uri uriPicPath = Uri.parse("file://" + path);
                        cropImageUri(uriPicPath, 250, 250, REQUEST_CODE_CROP_IMAGE);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                case 12://照相选择完成
                    // Without mounted external storage the capture result is ignored.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Uri uriPic = Uri.parse("file://" + imgDir);
                        cropImageUri(uriPic, 250, 250, REQUEST_CODE_CROP_IMAGE);
                        File file = new File(imgDir);
                        // Shows the uncropped shot at once as a preview; the cropped bitmap
                        // replaces it when request 13 returns.
                        if (file.exists()) {
                            img_round_head.setImageBitmap(readBitmap(file
                                    .getAbsolutePath()));
                        }
                    }
                    break;
                case 13:
                    data.getData();
                    data.getExtras().get("data");
                    data.getParcelableExtra("data");
                    // 拿到裁剪后的图，上传
                    String photoName = System.currentTimeMillis() + ".jpg";
                    // return-data makes the crop screen put the bitmap itself in the extras under
                    // data rather than write a file.
                    Bitmap photoBitmap = (Bitmap) data.getExtras().get("data");
                    //保存到本地
                    ImageTools.savePhotoToSDCard(PHOTO_PATH, photoName,
                            photoBitmap);
                    // The bitmap must be set before the upload starts, because updateHeadPic reads
                    // the image from this view.
                    img_round_head.setImageBitmap(photoBitmap);
                    // This thread only calls updateHeadPic, which starts its own thread for the
                    // request.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateHeadPic();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                case 101: // 姓名修改
                    txt_info_name.setText(UserManager.getUserName());
                    break;
                case 102: // 手机号码修改
                    txt_info_phone.setText(UserManager.getUserTel());
                    break;
            }
        }
    }

    private void PickPicture() {
        Intent pickAlbumIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickAlbumIntent.setType("image/*");
        startActivityForResult(pickAlbumIntent, REQUEST_CODE_IMAGE_LOCAL);
    }

    /**
     * Names the file by the current time in milliseconds and passes its file URI as EXTRA_OUTPUT
     * so the camera writes the full image there. With no camera app, the ActivityNotFoundException
     * is swallowed and nothing happens.
     */
    public void TakePicture() {
        try {
            //保存图片的路径，没有则创建。
            File fileDir = new File(PHOTO_PATH);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            String imgName = System.currentTimeMillis() + ".jpg";
            imgDir = PHOTO_PATH + imgName;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File fileImageDir = new File(PHOTO_PATH, imgName);
            //把文件的路径保存到uri中
            Uri uri = Uri.fromFile(fileImageDir);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            //启动图像捕捉的Activity
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * 裁剪图片
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Asks the system crop activity for a 1:1 frame scaled to outputX by outputY and returned
        // as a bitmap in the result; every caller passes 250 by 250.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //裁剪图片意图
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);//输出图片大小
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * @param imgPath 本地路径读照片
     */
    private static Bitmap readBitmap(String imgPath) {
        // Returns null when the file cannot be decoded or decoding throws.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Encodes the whole bitmap as PNG in memory and returns it as Base64; the DEFAULT flag wraps
     * the text with line breaks.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 40, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
