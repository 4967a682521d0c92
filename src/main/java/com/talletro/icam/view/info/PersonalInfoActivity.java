/*
 * Shows the signed-in user's profile (username, email, phone, avatar) and lets the user bind a
 * username or an email and replace the avatar. onClick turns each tap into an edit dialog, a
 * screen change or the avatar source chooser. Dialog input is checked, then sent as route
 * requests, and the replies come back through DataReturn, which updates the views and the shared
 * UserInfo. The avatar path is a chain: a camera or album result, the crop screen, setAvatar, a
 * PNG written to external storage, an upload-token request, an AsyncTask upload, then a request
 * that records the new URL. Fields such as username, email, avatarFile and mInputEmailDialogPoped
 * carry values from the call that starts a request to the handler that reads its reply.
 */
package com.talletro.icam.view.info;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.talletro.icam.ICamGlobal;
import com.talletro.icam.R;
import com.talletro.icam.model.UserInfo;
import com.talletro.icam.utils.AndroidDeviceInfo;
import com.talletro.icam.utils.CommonUtils;
import com.talletro.icam.utils.DialogUtils;
import com.talletro.icam.utils.InputChecker;
import com.talletro.icam.utils.MessageUtil;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.base.BaseFragmentActivity;
import com.talletro.icam.view.setting.ChangePwdActivity;
import com.talletro.icam.view.widget.CustomToast;
import com.talletro.oss.model.FederationToken;
import com.talletro.oss.service.TalletroOssUploadClient;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 用户信息页面
 */
public class PersonalInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 头像名称 */
    private static final String IMAGE_FILE_NAME = "temp_avatar.png";

    /** 请求码-修改用户名 */
    public static final int BIND_USENAME = 1;
    /** 请求码-修改邮箱 */
    public static final int BIND_EMAIL = 2;
    /** 请求码-头像-相册 */
    public static final int REQUEST_AVATAR_FROM_ALBUM = 3;
    /** 请求码-头像-相机 */
    public static final int REQUEST_AVATAR_FROM_CAMERA = 4;
    /** 请求码-头像-结果 */
    public static final int REQUEST_AVATAR_RESULT = 5;

    /** 输出头像-宽 */
    private static int output_X = 200;
    /** 输出头像-高*/
    private static int output_Y = 200;

    /**
     * Trimmed address last typed in the email dialog. sendBindEmailRequest sends it, and the
     * success branches of DataReturn copy this same field into the view and userInfo, so it must
     * hold the sent value until the reply arrives.
     */
    String email;

    /** 当前用户信息 */
    UserInfo userInfo;

    LinearLayout ll_username;
    LinearLayout ll_email;
    LinearLayout ll_phonenum;
    LinearLayout ll_avatar;
    LinearLayout ll_change_pwd;

    TextView tv_username;
    TextView tv_email;
    TextView tv_phonenum;

    ImageView iv_avatar;

    /**
     * DataReturn reads these four. After a V3_LOGIN reply it clicks btn_positive inside dialogView
     * or dialogEmailView, chosen by requestFlag. The bind branches dismiss dialog or dialogEmail
     * only when it is non-null and showing.
     */
    AlertDialog dialog;
    AlertDialog dialogEmail;
    View dialogView;
    View dialogEmailView;

    /**
     * Both are built on the first avatar tap and reused afterwards, so the camera and album
     * listeners are attached only once.
     */
    AlertDialog dialogAvatar;
    View dialogAvatarView;

    /** 临时请求码 */
    int requestFlag;

    /**
     * Kept as fields so the anonymous listeners can dismiss their own dialog. Each call to
     * inputUsernameDialog or inputEmailDialog replaces the reference with a new dialog.
     */
    private Dialog mInputUsernameDialog;
    private Dialog mInputEmailDialog;

    /**
     * Set only by a successful V3_USER_USERNAME reply. Once true, both back paths return the new
     * name to the calling activity.
     */
    private boolean isUserNameChange;

    /** 是否弹出邮箱输入框 */
    Boolean mInputEmailDialogPoped = false;

    /**
     * Message what-code for handler. The message carries the toast text under the key "toast".
     */
    static final int SHOW_TOAST = 0;

    /* 上传头像到阿里oss */
    private File avatarFile;

    /**
     * Trimmed text from the username dialog. DataReturn reads it again on success to update the
     * view, userInfo and the stored account name.
     */
    String username;

    /**
     * Cache filled by the first getUUID call that finds it empty.
     */
    String uuid;

    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity, the main
     * thread. Toasts requested from onPostExecute and DataReturn are shown through it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:// 显示提示信息
                    CustomToast.show(PersonalInfoActivity.this, msg.getData().getString("toast"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        // initListeners uses the views that initViews looks up, so this order is required.
        initViews();
        initListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 个人信息
        ((TextView)findViewById(R.id.titlebar_title)).setText(R.string.info_personal_info);

        ll_username = (LinearLayout)findViewById(R.id.ll_username);
        ll_email = (LinearLayout)findViewById(R.id.ll_email);
        ll_phonenum = (LinearLayout)findViewById(R.id.ll_phonenum);
        ll_avatar = (LinearLayout)findViewById(R.id.ll_avatar);
        ll_change_pwd = (LinearLayout)findViewById(R.id.ll_change_pwd);

        tv_username = (TextView)findViewById(R.id.tv_username);
        tv_email = (TextView)findViewById(R.id.tv_email);
        tv_phonenum = (TextView)findViewById(R.id.tv_phonenum);
        iv_avatar = (ImageView)findViewById(R.id.iv_avatar);
        ImageSize targetSize = new ImageSize(80, 80); // 图片输出大小
        userInfo = ICamGlobal.getInstance().getUserinfo();
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), iv_avatar, targetSize);
        }

        UserInfo uInfo = ICamGlobal.getInstance().getUserinfo();
        // Lowercasing with Locale.ENGLISH keeps the check independent of the device locale.
        // "SR-01" and "sr-01" both hide the two change-password rows.
        if (uInfo != null && uInfo.getUsername().toLowerCase(Locale.ENGLISH).startsWith("sr-")) {
            findViewById(R.id.ll_change_pwd_up).setVisibility(View.GONE);
            findViewById(R.id.ll_change_pwd).setVisibility(View.GONE);
        }

        // Cleared on each creation, so a new screen returns no username until a bind succeeds.
        isUserNameChange = false;
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        ll_email.setOnClickListener(this);// 邮箱
        // The phone row gets no handler, so a tap on it does nothing.
        ll_phonenum.setOnClickListener(null);// 手机
        ll_avatar.setOnClickListener(this);// 头像
        ll_change_pwd.setOnClickListener(this);// 修改密码
        tv_email.setOnClickListener(this);// 邮箱

        userInfo = app.getUserinfo();
        tv_username.setText(userInfo.getUsername());
        tv_email.setText(userInfo.getEmail());
        // Only an empty name or one starting with "user" can be bound. This check is
        // case-sensitive, unlike the "sr-" check. "user1234" becomes clickable and is tinted with
        // control_color; "alice" stays read-only.
        if (TextUtils.isEmpty(userInfo.getUsername()) || userInfo.getUsername().startsWith("user")) {
            ll_username.setOnClickListener(this);
            tv_username.setOnClickListener(this);
            tv_username.setTextColor(getResources().getColor(R.color.control_color));
        } else {
            ll_username.setOnClickListener(null);
            tv_username.setOnClickListener(null);
        }

        tv_email.setOnClickListener(this);
        // With no stored email, the user is prompted by toast to bind one. onClick opens the email
        // dialog only in this same empty case.
        if (TextUtils.isEmpty(userInfo.getEmail())) {
            CustomToast.show(PersonalInfoActivity.this, R.string.info_bind_mailbox);
        }

        tv_phonenum.setText(userInfo.getPhone());

        findViewById(R.id.titlebar_back).setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // Both the back key and the title-bar back return the new name under "UserName", with
        // BIND_EMAIL as the result code; it is set before super.onBackPressed() finishes.
        if (isUserNameChange) {
            Intent it = new Intent();
            it.putExtra("UserName", userInfo.getUsername());
            setResult(BIND_EMAIL, it);
        }
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 发送绑定用户名请求
     */
    private void sendBindUsernameRequest() {
        // username is the field the dialog filled just before this call. DataReturn reads the same
        // field when the V3_USER_USERNAME reply comes back.
        sendRequest(RouteApiType.V3_USER_USERNAME,
                RouteLibraryParams.V3UserName(userInfo.getAuth(), username), true);
    }

    /**
     * 弹出绑定用户名框
     */
    private void inputUsernameDialog() {

        Resources rs = getResources();

        // The listener treats a view with id et_input as the confirm action and btn_negative as
        // cancel. Only a valid name sends the request and closes the dialog. An empty or invalid
        // name shakes the field and leaves the dialog open.
        mInputUsernameDialog =
                DialogUtils.showCommonEditDialog(this,
                        false,
                        rs.getString(R.string.info_set_unique_username),
                        null,
                        null,
                        rs.getString(R.string.info_hint_unique_username),
                        userInfo.getUsername(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                if (id == R.id.et_input) {
                                    EditText et_input = (EditText)v;
                                    // Stored in the field before validation, so "  bob " is sent
                                    // as "bob", and an invalid entry is also kept until the next
                                    // confirm.
                                    username = et_input.getText().toString().trim();
                                    if (!TextUtils.isEmpty(username)) {
                                        if (!InputChecker.isUserName(username)) {
                                            CustomToast.show(PersonalInfoActivity.this,
                                                    R.string.info_check_username);
                                            Utils.shake(PersonalInfoActivity.this, et_input);
                                        } else {// 发送用户名绑定请求
                                            sendBindUsernameRequest();
                                            mInputUsernameDialog.dismiss();
                                        }
                                    } else {
                                        Utils.shake(PersonalInfoActivity.this, et_input);
                                    }
                                } else if (id == R.id.btn_negative) {
                                    mInputUsernameDialog.dismiss();
                                }
                            }
                        });

    }

    /**
     * 发送绑定邮箱请求
     */
    private void sendBindEmailRequest() {
        String sysLang = CommonUtils.getLanguageEnv();
        String paramLang;
        // Only the exact values "zh-CN" and "zh-TW" map to "cn". Any other language, for example
        // "zh-HK" or "fr-FR", sends "en".
        if ("zh-CN".equals(sysLang) || "zh-TW".equals(sysLang)) {
            paramLang = "cn";
        } else {
            paramLang = "en";
        }
        // The request carries the auth value, the device GUID, the typed email and the mapped
        // language code.
        sendRequest(RouteApiType.V3_USER_EMAIL,
                RouteLibraryParams.V3UserEmail(userInfo.getAuth(),
                        AndroidDeviceInfo.getGuid(getApplicationContext()), email, paramLang),
                true);
    }

    /**
     * 绑定邮箱
     */
    private void inputEmailDialog() {

        Resources rs = getResources();

        // onClick opens this dialog only when the stored email is empty, so the prefilled text is
        // that empty value.
        mInputEmailDialog =
                DialogUtils.showCommonEditDialog(this,
                        false,
                        rs.getString(R.string.info_input_email),
                        null,
                        null,
                        rs.getString(R.string.info_input_email),
                        userInfo.getEmail(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                int id = v.getId();
                                if (id == R.id.et_input) {
                                    EditText et_input = (EditText)v;
                                    email = et_input.getText().toString().trim();
                                    if (!TextUtils.isEmpty(email)) {
                                        // An address equal to the stored one closes the dialog
                                        // without a request and clears the popup flag, so the
                                        // dialog can open again.
                                        if (email.equals(userInfo.getEmail())) {
                                            mInputEmailDialog.dismiss();
                                            mInputEmailDialogPoped = false;
                                        } else if (!InputChecker.isEmail(email)) {
                                            CustomToast.show(PersonalInfoActivity.this,
                                                    R.string.info_input_valid_email);
                                            Utils.shake(PersonalInfoActivity.this, et_input);
                                        } else {
                                            // 发送邮箱绑定请求
                                            sendBindEmailRequest();
                                            // The popup flag stays true here. DataReturn clears it
                                            // only if the V3_USER_EMAIL request fails.
                                            mInputEmailDialog.dismiss();
                                        }
                                    } else {
                                        Utils.shake(PersonalInfoActivity.this, et_input);
                                    }

                                } else if (id == R.id.btn_negative) {
                                    mInputEmailDialog.dismiss();
                                    mInputEmailDialogPoped = false;
                                } else {
                                    mInputEmailDialogPoped = false;
                                }
                            }
                        });

    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        Intent intent;
        // Dispatches on the tapped view's id. Views with no matching branch, such as the phone
        // row, are ignored.
        if (resId == R.id.titlebar_back) {
            // Returns the same result as onBackPressed, but finishes directly, so the push
            // transition used there is not applied.
            if (isUserNameChange) {
                Intent it = new Intent();
                it.putExtra("UserName", userInfo.getUsername());
                setResult(BIND_EMAIL, it);
            }
            finish();

        } else if (resId == R.id.ll_change_pwd) {
            intent = new Intent(this, ChangePwdActivity.class);
            startActivity(intent);

        } else if (resId == R.id.ll_avatar) {
            if (dialogAvatar == null)
                dialogAvatar = new AlertDialog.Builder(this, R.style.alertDialog).create();
            if (dialogAvatarView == null) {
                dialogAvatarView = LinearLayout.inflate(this,
                        R.layout.custom_alertdialog_avatar,
                        (ViewGroup)findViewById(R.id.ll_custom_alertdialog));
                // 相机
                dialogAvatarView.findViewById(R.id.btn_camera).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each chooser button first closes the chooser, then launches its
                                // picker.
                                dialogAvatar.dismiss();
                                avatarFromCamera();
                            }
                        });
                // 相册
                dialogAvatarView.findViewById(R.id.btn_album).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogAvatar.dismiss();
                                avatarFromAlbum();
                            }
                        });

            }

            dialogAvatar.show();

            // AlertDialog installs its own content when it is first shown, so the custom view is
            // set after show(); set before it, it would be replaced.
            dialogAvatar.setContentView(dialogAvatarView);

        } else if (resId == R.id.ll_username || resId == R.id.tv_username) {
            inputUsernameDialog();

        } else if (resId == R.id.ll_email || resId == R.id.tv_email) {
            // The flag stops a second email dialog from opening while one is up. It is only
            // cleared by cancel, by an unchanged email, by another view event, or by a failed bind
            // request; after one that succeeds it stays set.
            if (TextUtils.isEmpty(userInfo.getEmail()) && !mInputEmailDialogPoped) {
                mInputEmailDialogPoped = true;
                inputEmailDialog();
            }
        }
    }

    /**
     * 头像-从相机获取
     */
    private void avatarFromCamera() {
        Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // When storage is mounted, the camera writes the full photo to temp_avatar.png at the
            // external storage root, the same path the REQUEST_AVATAR_FROM_CAMERA result branch
            // reads.
            intentFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }
        // Launched even without storage. In that case the result branch shows the no-sdcard toast
        // instead of cropping.
        startActivityForResult(intentFromCamera, REQUEST_AVATAR_FROM_CAMERA);
    }

    /**
     * 头像-从相册获取
     */
    private void avatarFromAlbum() {
        Intent intentFromAlbum = new Intent();

        intentFromAlbum.setAction(Intent.ACTION_PICK);
        // Picks from the shared external image collection. The chosen item's URI comes back in the
        // result data and goes to cropRawPhoto.
        intentFromAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromAlbum, REQUEST_AVATAR_FROM_ALBUM);
    }

    /**
     * 裁剪图片
     */
    public void cropRawPhoto(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Asks for a 1:1 crop scaled to output_X by output_Y (200 by 200). With return-data set,
        // the cropped bitmap comes back in the result extras under "data", which setAvatar reads.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, REQUEST_AVATAR_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is ignored. Every other result code goes on to the
        // request-code switch.
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            default:
                // Album and camera results both go to the crop screen. Only the crop result,
                // REQUEST_AVATAR_RESULT, reaches setAvatar.
                switch (requestCode) {
                    case REQUEST_AVATAR_FROM_ALBUM:
                        cropRawPhoto(data.getData());
                        break;
                    case REQUEST_AVATAR_RESULT:
                        if (data != null) {
                            setAvatar(data);
                        }
                        break;
                    case REQUEST_AVATAR_FROM_CAMERA:
                        // Storage is checked again at result time, because it can be unmounted
                        // while the camera is open.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            File tempFile = new File(Environment.getExternalStorageDirectory(),
                                    IMAGE_FILE_NAME);
                            cropRawPhoto(Uri.fromFile(tempFile));
                        } else {
                            CustomToast.show(this, R.string.common_no_sdcard);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 设置头像
     */
    private void setAvatar(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // The cropped bitmap is shown at once, and ICamGlobal.isRefreshAvatar is raised so
            // other screens can reload it.
            final Bitmap photo = bundle.getParcelable("data");
            iv_avatar.setImageBitmap(photo);
            ICamGlobal.isRefreshAvatar = true;
            // The local copy keyed by the user's UUID is saved on a separate thread. The upload
            // chain below starts on the calling thread and writes its PNG there synchronously.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.saveBitmap(getUUID(), photo, PersonalInfoActivity.this);
                }
            }).start();

            // 先上传到服务器
            saveAvatar2Ali(this, photo);
        }

    }

    /**
     * 获取当前用户UUID
     */
    public String getUUID() {
        // The UUID is read from the global user only while the cache is empty. Later calls return
        // the cached value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = ICamGlobal.getInstance().getUserinfo().getUuid();
        }
        return uuid;
    }

    /**
     * 把头像存阿里云
     */
    public void saveAvatar2Ali(final Context context, final Bitmap bitmap) {
        FileOutputStream stream = null;
        File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME); // 将要保存图片的路径
        // Any earlier temp file is deleted first, so a failed write leaves no stale image with a
        // length above zero.
        if (file.exists()) {
            file.delete();
        }
        try {
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored. The bitmap is stored in full.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {

        }

        // Write errors are swallowed above. This length check is what stops the chain: a missing
        // or empty file skips the token request, and no message is shown.
        if (file.length() > 0) {
            avatarFile = file;
            // 1, 从服务器获取临时token
            saveAvatar2AliOss(context, file);
        }
    }

    /** 第一步:从服务器获取临时token */
    public void saveAvatar2AliOss(Context context, File file) {
        Utils.sysoInfo("发送到阿里云");
        // This activity is passed as the callback, so the reply arrives in DataReturn as
        // V3_TOKEN_UPLOAD_AVATAR, which calls upLoadFileToAli with the reply JSON.
        RouteLibraryController.getInstance().doRequest(context,
                RouteApiType.V3_TOKEN_UPLOAD_AVATAR,
                RouteLibraryParams.V3TokenUploadAvatar(ICamGlobal.getInstance().getUserinfo()
                        .getAuth()), this);
    }

    /** 第二步:把头像发送到阿里oss */
    String upLoadFileToAli(String json) {// 上传到阿里云
        // The upload runs on the AsyncTask worker, and its outcome arrives in onPostExecute. The
        // returned value is always null.
        new UploadFileTask().execute(json);
        return null;
    }

    private class UploadFileTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... json) {
            // 获得json服务器返回值
            String url = null;
            try {
                // Expects a "data" object with AccessKeyId, AccessKeySecret, RequestId,
                // SecurityToken, Region and Bucket. Any missing key throws, which gives a null url
                // and the failure toast.
                JSONObject jsonObjectData = new JSONObject(json[0]).getJSONObject("data");
                String accessKeyId = jsonObjectData.getString("AccessKeyId");
                String accessKeySecret = jsonObjectData.getString("AccessKeySecret");
                FederationToken stsToken = new FederationToken();
                stsToken.setRequestId(jsonObjectData.getString("RequestId"));
                stsToken.setAccessKeySecret(accessKeySecret);
                stsToken.setAccessKeyId(accessKeyId);
                stsToken.setSecurityToken(jsonObjectData.getString("SecurityToken"));
                TalletroOssUploadClient talletroOssUploadClient = new TalletroOssUploadClient();

                String fileName = avatarFile.getName();
                int index = 0;
                if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                    try {
                        // Takes the number between the last "-" and the last "." of the current
                        // avatar URL. For "...-3.png" it reads 3, the next line makes it 4, and
                        // the object name becomes uuid + "-4" + ".png". With no avatar, or text
                        // that does not parse, index stays 0, so the name ends in "-1".
                        int st = userInfo.getAvatar().lastIndexOf("-") + 1;
                        int en = userInfo.getAvatar().lastIndexOf(".");
                        index = Integer.valueOf(userInfo.getAvatar().substring(st, en));
                    } catch (Exception e) {
                    }
                }
                index++;
                url =
                        talletroOssUploadClient.uploadOSSObjectName(
                                PersonalInfoActivity.this,
                                stsToken,
                                jsonObjectData.getString("Region") + ".aliyuncs.com",
                                avatarFile,
                                jsonObjectData.getString("Bucket"),
                                ICamGlobal.getInstance().getUserinfo().getUuid() + "-" + index
                                        + fileName.substring(fileName.lastIndexOf(".")));

                // Saving the raw upload URL lets the next upload parse its index from it.
                userInfo.setAvatar(url);

                Utils.sysoInfo(url);
                // 去域名
                String urlWithNoDomain = url.substring(url.indexOf(".com") + 5);
                // Deleted only after a successful upload. If anything above throws, the file stays
                // on storage.
                avatarFile.delete();// 删除本地头像文件
                url = "https://avatar.vendor.example/" + urlWithNoDomain;

            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }

            return url;

        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // Runs on the main thread. A non-null URL is reported to the server with
            // V3_USER_AVATAR; a null one shows the failure toast.
            if (url != null) {
                RouteLibraryController.getInstance().doRequest(PersonalInfoActivity.this,
                        RouteApiType.V3_USER_AVATAR,
                        RouteLibraryParams.V3UserAvatar(ICamGlobal.getInstance().getUserinfo()
                                .getAuth(), url), PersonalInfoActivity.this);
            } else {
                handler.sendMessage(MessageUtil.set(SHOW_TOAST,
                        "toast",
                        getResources().getString(R.string.info_change_avatar_fail)));
            }

        }

    }

    @Override
    protected void DataReturn(boolean success, RouteApiType apiType, String json) {
        // Only successful replies are acted on. The one failure handled is V3_USER_EMAIL, where
        // clearing the popup flag lets the email dialog open again.
        super.DataReturn(success, apiType, json);
        if (success) {
            switch (apiType) {
                case V3_LOGIN:// 验证密码请求
                    // requestFlag selects which dialog's confirm button is clicked. Any other
                    // value does nothing.
                    switch (requestFlag) {
                        case BIND_USENAME:// 用户名验证成功
                            dialogView.findViewById(R.id.btn_positive).performClick();
                            break;
                        case BIND_EMAIL:// 邮箱验证成功
                            dialogEmailView.findViewById(R.id.btn_positive).performClick();
                            break;

                        default:
                            break;
                    }

                    break;

                case V3_USER_USERNAME:// 绑定用户名
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    CustomToast.show(PersonalInfoActivity.this, R.string.info_bind_username_success);
                    // The new name goes to the view and the model. Removing both listeners stops a
                    // second bind. commit() writes the name to "spConfig" under "accuontName"
                    // synchronously.
                    tv_username.setText(username);
                    userInfo.setUsername(username);
                    isUserNameChange = true;
                    ll_username.setOnClickListener(null);
                    tv_username.setOnClickListener(null);
                    getSharedPreferences("spConfig", Context.MODE_PRIVATE).edit()
                            .putString("accuontName", username).commit();// 更新本地账号名称
                    break;

                // Handled the same way as V3_USER_EMAIL: the typed email becomes the shown and
                // stored address.
                case USER_BIND_EMAIL:// 绑定、修改邮箱
                    if (dialogEmail != null && dialogEmail.isShowing())
                        dialogEmail.dismiss();
                    tv_email.setText(email);
                    userInfo.setEmail(email);
                    CustomToast.show(PersonalInfoActivity.this, R.string.info_bind_email_success);
                    break;

                case V3_USER_EMAIL:// 绑定邮箱
                    if (dialogEmail != null && dialogEmail.isShowing())
                        dialogEmail.dismiss();
                    tv_email.setText(email);
                    userInfo.setEmail(email);
                    CustomToast.show(PersonalInfoActivity.this, R.string.info_bind_email_success);
                    break;
                case V3_TOKEN_UPLOAD_AVATAR:
                    // 第二步,发送token值到阿里oss
                    upLoadFileToAli(json);

                    break;
                case V3_USER_AVATAR:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int status = jsonObject.getInt("status");
                        int result = jsonObject.getInt("result");
                        // Only status 1 with result 1 ends quietly. Any other pair shows the
                        // failure toast. A reply without those keys throws, and it is only logged,
                        // with no toast.
                        if (status == 1 && result == 1) {
                            break;
                        }
                        handler.sendMessage(MessageUtil.set(SHOW_TOAST,
                                "toast",
                                getResources().getString(R.string.info_change_avatar_fail)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        } else if (apiType == RouteApiType.V3_USER_EMAIL) {
            mInputEmailDialogPoped = false;
        }
    }
}
