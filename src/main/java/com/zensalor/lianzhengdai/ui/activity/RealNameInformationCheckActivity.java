/*
 * Collects a user's real-name identity data (name, ID number, gender) and three ID photos taken
 * with the camera, uploads each photo, then submits everything together. Tapping a photo slot
 * requests storage and camera permissions through PermissionGen on Android M and up, whose success
 * callback launches the camera with an output URI kept in a field. onActivityResult resolves that
 * URI to a path, has BitMapUtil make a new file from it and posts the file through the Interator.
 * Replies return as Handler messages: an upload reply stores the server path for its slot and
 * shows a preview, and the submit reply leads to RealNameCheckingActivity, a failure dialog or a
 * toast. The commit button stays unclickable from sending until a submit reply or error message
 * re-enables it.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zensalor.common.FileProvider7;
import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.ContactsInformation;
import com.zensalor.lianzhengdai.entity.ImagePostEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.Interator;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.utils.BitMapUtil;
import com.zensalor.lianzhengdai.utils.NetworkUtil;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.zensalor.lianzhengdai.view.RealnameFailedDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealNameInformationCheckActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.sp_user_sex)
    Spinner spUserSex;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.et_identity)
    EditText etIdentity;
    @BindView(R.id.tv_user_identification)
    TextView tvUserIdentification;
    @BindView(R.id.tv_user_sex)
    TextView tvUserSex;
    @BindView(R.id.iv_identity_front)
    ImageView ivIdentityFront;
    @BindView(R.id.iv_identity_opposite)
    ImageView ivIdentityOpposite;
    @BindView(R.id.iv_identity_byhand)
    ImageView ivIdentityByhand;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Built in onCreate around this activity's handler, so upload and submit replies are handled
     * below; it serves both post_images and card_post.
     */
    private Interator interator;
    /**
     * Target file for the first camera shot; on Android N and up its absolute path is written into
     * the MediaStore row as DATA.
     */
    private File fileOne;
    //图片上传成功后服务器返回的路径
    private String frontServerImgPath;
    /**
     * Like frontServerImgPath, stays null until case 9 reports a successful upload for its slot;
     * submit is refused while any of the three is empty.
     */
    private String backServerImgPath;
    private String byhandServerImgPath;
    /**
     * 拍照的请求码
     */
    private static final int PHOTO_REQUEST_GALLERY_ONE = 1;
    /**
     * Each code serves as the PermissionGen request code that routes to the matching annotated
     * method and as the startActivityForResult code that onActivityResult tests; the same values 1
     * to 3 are the slot numbers case 9 reads from arg1.
     */
    private static final int PHOTO_REQUEST_GALLERY_TWO = 2;
    private static final int PHOTO_REQUEST_GALLERY_THREE = 3;
    private File fileTwo;
    private File fileThree;
    /**
     * Output URIs given to the camera; onActivityResult reads these fields, not the returned
     * Intent, so each must still hold the URI from the matching launch.
     */
    private Uri imgUri1;
    private Uri imgUri2;
    private Uri imgUri3;
    /**
     * Requested together before every camera launch on Android M and up.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private String userName;
    private String identity;
    /**
     * Spinner items; index 0 is a placeholder label that submit rejects.
     */
    List<String> sex = new ArrayList<>();
    private String selectedSex;
    /**
     * Local paths of the captured photos, kept so the preview can be decoded after the upload
     * succeeds.
     */
    private String realFilePathFront;
    private String realFilePathBack;
    private String realFilePathByhand;
    /**
     * Files produced by BitMapUtil for upload; each is deleted once its upload reports success.
     */
    private File frontFile;
    private File backFile;
    private File handFile;

    /**
     * The no-argument constructor binds to the creating thread's looper, the main one for an
     * activity, so views can be updated here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    // Upload reply: the JSON body is parsed as ImagePostEntity; code 1 means
                    // success and arg1 (1 front, 2 back, 3 hand-held) picks the slot to fill.
                    ImagePostEntity postImageEntity = new Gson().fromJson(msg.obj.toString(), ImagePostEntity.class);
                    if (postImageEntity.getCode() == 1) {
                        switch (msg.arg1) {
                            case 1:
                                frontServerImgPath = postImageEntity.getData();
                                // The preview is decoded from the original capture path, because
                                // the uploaded copy is deleted on the next line.
                                setImageBitmap(ivIdentityFront, realFilePathFront);
                                BitMapUtil.deleteFile(frontFile);
                                break;
                            case 2:
                                backServerImgPath = postImageEntity.getData();
                                setImageBitmap(ivIdentityOpposite, realFilePathBack);
                                BitMapUtil.deleteFile(backFile);
                                break;
                            case 3:
                                byhandServerImgPath = postImageEntity.getData();
                                setImageBitmap(ivIdentityByhand, realFilePathByhand);
                                BitMapUtil.deleteFile(handFile);
                                break;
                        }

                    } else {
                        // On any other code the slot keeps its earlier server path, so a previous
                        // successful photo still counts for submit.
                        ToastUtils.showToast(RealNameInformationCheckActivity.this, "图片上传失败");
                    }
                    break;
                //提交资料的返回信息
                case 22:
                    // Submit reply; every branch re-enables the commit button that upLoadInfo
                    // disabled.
                    ContactsInformation contactsInformation = new Gson().fromJson(msg.obj.toString(), ContactsInformation.class);
                    // 200 opens the waiting screen with a "jump" extra; this activity is not
                    // finished, so back returns to the form.
                    if (contactsInformation.getCode() == 200) {
                        tvCommit.setClickable(true);
                        ToastUtils.showToast(RealNameInformationCheckActivity.this, contactsInformation.getData());
                        Intent intent = new Intent(RealNameInformationCheckActivity.this, RealNameCheckingActivity.class);
                        intent.putExtra("jump", "jumpbythree");
                        startActivity(intent);
                    } else if (contactsInformation.getCode() == 500) {
                        tvCommit.setClickable(true);
                        // A 500 reply shows the server's message in a RealnameFailedDialog; any
                        // other code toasts getData().
                        RealnameFailedDialog failedDialog = new RealnameFailedDialog(RealNameInformationCheckActivity.this, contactsInformation.getMessage());
                        failedDialog.show();
                    } else {
                        tvCommit.setClickable(true);
                        ToastUtils.showToast(RealNameInformationCheckActivity.this, contactsInformation.getData());
                    }
                    break;
                // Error message: a toast appears only when no network is detected, and the commit
                // button is made clickable again either way.
                case 25:
                    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                        ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                    }
                    if (tvCommit != null) {
                        tvCommit.setClickable(true);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_check);
        // Paired with unregister in onDestroy, so onOtherLogin can only fire while this activity
        // exists.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        getIntent().getExtras();
        // Must follow ButterKnife.bind and come before any click, since clicks reach interator
        // through upLoadInfo and onActivityResult.
        interator = new InteratorIml(handler);
        pageName.setText("信息核验");

        sex.add("性别");
        sex.add("男");
        sex.add("女");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.item_spinselect, sex);
        adapter.setDropDownViewResource(R.layout.item_dialogspinselect);
        spUserSex.setAdapter(adapter);
        spUserSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Stores the label string itself; submit compares it with the placeholder by
                // value, so picking index 0 blocks submission.
                selectedSex = sex.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    @OnClick({R.id.back_btn, R.id.iv_identity_front, R.id.iv_identity_opposite, R.id.iv_identity_byhand, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_identity_front:
                // Below M the camera starts directly; from M up it starts only from
                // requestOneSuccess once PermissionGen reports the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this).addRequestCode(PHOTO_REQUEST_GALLERY_ONE).permissions(PERMISSIONS).request();
                } else {
                    startCameraOne();
                }
                break;
            case R.id.iv_identity_opposite:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this).addRequestCode(PHOTO_REQUEST_GALLERY_TWO).permissions(PERMISSIONS).request();
                } else {
                    startCameraTwo();
                }

                break;
            case R.id.iv_identity_byhand:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this).addRequestCode(PHOTO_REQUEST_GALLERY_THREE).permissions(PERMISSIONS).request();
                } else {
                    startCameraThree();
                }
                break;
            // Checks run in order and stop at the first failure: name, ID number, gender, length,
            // then all three server paths. Only a minimum of 18 characters is enforced, so 17 is
            // rejected and 18 moves on.
            case R.id.tv_commit:
                userName = etUserName.getText().toString();
                identity = etIdentity.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showToast(this, "请输入姓名");
                } else if (TextUtils.isEmpty(identity)) {
                    ToastUtils.showToast(this, "请输入身份证号");
                } else if (selectedSex.equals("性别")) {
                    ToastUtils.showToast(this, "请输入性别");
                } else if (identity.length() < 18) {
                    ToastUtils.showToast(this, "身份证号有误，请重新输入");
                } else if (TextUtils.isEmpty(frontServerImgPath) || TextUtils.isEmpty(backServerImgPath) || TextUtils.isEmpty(byhandServerImgPath)) {
                    ToastUtils.showToast(this, "照片信息不完整");
                } else {
                    upLoadInfo();
                }
                break;
        }
    }

    /**
     * 开启相机
     */

    private void startCameraOne() {
        // If no SD card is mounted, nothing is launched and no message is shown.
        Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (hasSdcard()) {
            fileOne = new File(Environment.getExternalStorageDirectory(),
                    String.valueOf(System.currentTimeMillis()) + ".png");
            // Below N the URI comes from FileProvider7; from N up a MediaStore row is inserted
            // with the file path as DATA, and the returned content URI becomes the camera output.
            if (currentapiVersion < Build.VERSION_CODES.N) {
                imgUri1 = FileProvider7.getUriForFile(this, fileOne);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri1);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, fileOne.getAbsolutePath());
                //检查权限
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Inserting into external MediaStore needs write permission, so without it the
                // method returns with a toast and no camera launch.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();

                    return;
                }
                imgUri1 = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri1);
            }
            // Request code 1 sends the result to the front-photo branch of onActivityResult.
            startActivityForResult(localIntent, PHOTO_REQUEST_GALLERY_ONE);
        }
    }

    /**
     * 开启相机2
     */
    private void startCameraTwo() {
        // Same flow as startCameraOne for the back of the card, using fileTwo, imgUri2 and request
        // code 2.
        Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        fileTwo = new File(Environment.getExternalStorageDirectory(),
                String.valueOf(System.currentTimeMillis()) + ".png");
        if (hasSdcard()) {
            if (currentapiVersion < Build.VERSION_CODES.N) {
                // 从文件中创建uri
                imgUri2 = FileProvider7.getUriForFile(this, fileTwo);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri2);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, fileTwo.getAbsolutePath());
                //检查权限
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                imgUri2 = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri2);
            }
            startActivityForResult(localIntent, PHOTO_REQUEST_GALLERY_TWO);
        }
    }

    /**
     * 开启相机3
     */
    private void startCameraThree() {
        // Same flow again for the hand-held photo, using fileThree, imgUri3 and request code 3.
        Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        fileThree = new File(Environment.getExternalStorageDirectory(),
                String.valueOf(System.currentTimeMillis()) + ".png");
        if (hasSdcard()) {
            if (currentapiVersion < Build.VERSION_CODES.N) {
                // 从文件中创建uri
                imgUri3 = FileProvider7.getUriForFile(this, fileThree);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri3);
            } else {
                //检查权限
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, fileThree.getAbsolutePath());
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                imgUri3 = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri3);
            }
            startActivityForResult(localIntent, PHOTO_REQUEST_GALLERY_THREE);
        }
    }

    /**
     * True only for MEDIA_MOUNTED; for example, a read-only mount gives false.
     */
    public static boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    private void upLoadInfo() {
        // Stays unclickable until a case 22 or case 25 message arrives, which blocks repeat
        // submissions while one is pending.
        tvCommit.setClickable(false);
        Map<String, String> params = new HashMap<>();
        // Keys are the form field names sent to card_post; gender is sent as the chosen spinner
        // label.
        params.put("idName", userName);
        params.put("idNumber", identity);
        params.put("gender", selectedSex);
        params.put("idCardFrontPhoto", frontServerImgPath);
        params.put("idCardBackPhoto", backServerImgPath);
        params.put("idCardHandPhoto", byhandServerImgPath);
        interator.card_post(params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch runs only for RESULT_OK; a cancelled capture leaves the slot's previous
        // upload and preview unchanged.
        if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY_ONE) {
            // Null when the URI cannot be resolved, in which case nothing is uploaded and no
            // message is shown.
            realFilePathFront = getRealFilePath(imgUri1);
            try {
                if (realFilePathFront != null) {
                    // A new file with a fixed name per slot is made from the capture; 800 is
                    // passed straight through to BitMapUtil.
                    frontFile = BitMapUtil.bitMap2NewFile(realFilePathFront, "idCardFrontPhoto.jpg", 800);
                    // Tag 1 names the front slot; case 9 fills frontServerImgPath when arg1 is 1.
                    interator.post_images(frontFile, 1);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showToast(getApplicationContext(), "图片上传失败");
            }

        }
        if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY_TWO) {
            realFilePathBack = getRealFilePath(imgUri2);
            try {
                if (realFilePathBack != null) {
                    backFile = BitMapUtil.bitMap2NewFile(realFilePathBack, "idCardBackPhoto.jpg", 800);
                    // Tag 2 names the back slot, read as arg1 2 in case 9.
                    interator.post_images(backFile, 2);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showToast(getApplicationContext(), "图片上传失败");
            }

        }
        //处理手持身份证
        if (resultCode == RESULT_OK && requestCode == PHOTO_REQUEST_GALLERY_THREE) {
            realFilePathByhand = getRealFilePath(imgUri3);
            try {
                if (realFilePathByhand != null) {
                    handFile = BitMapUtil.bitMap2NewFile(getRealFilePath(imgUri3), "idCardHandPhoto.jpg", 800);
                    // Tag 3 names the hand-held slot, read as arg1 3 in case 9.
                    interator.post_images(handFile, 3);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showToast(getApplicationContext(), "图片上传失败");
            }

        }
    }


    //。。。。。。。。。。。。。。。。。。。。权限申请。。。。。。。。。。。。。。。。。。

    @PermissionSuccess(requestCode = PHOTO_REQUEST_GALLERY_ONE)
    public void requestOneSuccess() {
        // PermissionGen calls this after the permissions for request code 1 are granted; a denial
        // goes to requestOneFailed and no camera opens.
        startCameraOne();
    }

    @PermissionFail(requestCode = PHOTO_REQUEST_GALLERY_ONE)
    public void requestOneFailed() {
        // Only a toast follows, so the user must tap the slot again to retry.
        ToastUtils.showToast(this, "请开启权限~");
    }


    @PermissionSuccess(requestCode = PHOTO_REQUEST_GALLERY_TWO)
    public void requestTwoSuccess() {
        startCameraTwo();
    }

    @PermissionFail(requestCode = PHOTO_REQUEST_GALLERY_TWO)
    public void requestTwoFailed() {
        ToastUtils.showToast(this, "请开启权限~");
    }

    @PermissionSuccess(requestCode = PHOTO_REQUEST_GALLERY_THREE)
    public void requestThreeSuccess() {
        startCameraThree();
    }

    @PermissionFail(requestCode = PHOTO_REQUEST_GALLERY_THREE)
    public void requestThreeFailed() {
        ToastUtils.showToast(this, "请开启权限~");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the result here is what lets PermissionGen call the annotated success and
        // fail methods.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Resolves a file or content Uri to a local file path.
     */
    public String getRealFilePath(final Uri contentUri) {
        // A null URI, as when no capture has started, gives null.
        if (null == contentUri) {
            return null;
        }
        String uriScheme = contentUri.getScheme();
        // Without a scheme the URI is treated as a bare file path.
        if (uriScheme == null) {
            return contentUri.getPath();
        }
        final String scheme = contentUri.getScheme();
        String data = null;
        if (scheme == null) {
            data = contentUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Content URIs are looked up in their DATA column; an empty cursor or a missing column
            // leaves the result null, and any returned cursor is closed.
            Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private void setImageBitmap(ImageView photoImageView, String photoPath) {
        // Get the dimensions of the View
        int targetW = photoImageView.getWidth();
        int targetH = photoImageView.getHeight();
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the image bounds, without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = 1;
        // Example: a 4000×3000 photo in a 400×400 view gives widthRatio 10 and heightRatio
        // round(7.5) = 8, and the smaller, 8, is used, decoding about 500×375. Images no larger
        // than the view keep a factor of 1.
        if (photoW > targetW || photoH > targetH) {
            int widthRatio = Math.round((float) photoW / targetW);
            int heightRatio = Math.round((float) photoH / targetH);
            scaleFactor = Math.min(widthRatio, heightRatio);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        //设置缩放比例
        bmOptions.inSampleSize = scaleFactor;

        // The decoder applies inSampleSize as a power of two, rounding down, so a factor of 10
        // acts as 8.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        // CENTER_CROP fills the view and trims whatever overflows.
        photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoImageView.setImageBitmap(bitmap);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no events arrive after destruction.
        EventBus.getDefault().unregister(this);
    }
}
