/*
 * Drives email registration against the route library: username and email checks, then a captcha
 * fetch that leads straight into the register call. Each request passes this object as the
 * listener. OnSuccess sends each reply to a parser by API type, and each parser answers by posting
 * a message code to the view's MyHandler. Email, username and password must be set through the
 * setters before v3Captcha, because the captcha reply uses those fields to build the register
 * request.
 */
package com.talletro.icam.ui.activity.login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.talletro.icam.R;
import com.talletro.icam.error.ErrorUtil;
import com.talletro.icam.ui.activity.login.view.EmailRegisterView;
import com.talletro.icam.utils.AndroidDeviceInfo;
import com.talletro.icam.utils.CommonUtils;
import com.talletro.icam.utils.MessageUtil;
import com.talletro.icam.utils.Utils;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterPresenter implements TaskResultListener{
    private Context context;
    EmailRegisterView emailRegisterView;

    /**
     * The device id is fetched once through getGuid and reused in every request.
     */
    String guid;
    String captcha;
    String username;
    String email;
    String password;
    String dist;
    /**
     * These codes are the Message "what" values that MyHandler reads. SHOW_TOAST carries text
     * under "toast", and REG_SUCCESS carries text under "reg".
     */
    public static final int SHOW_TOAST = 0x01;
    public static final int REG_SUCCESS = 0x02;
    public static final int USER_OK = 0x05;
    public static final int EMAIL_OK = 0x06;
    public EmailRegisterView.MyHandler handler ;

    public EmailRegisterPresenter(Context context,EmailRegisterView view){
        this.context = context;
        emailRegisterView = view;
        // The handler is an inner-class instance bound to the given view, so the messages posted
        // here reach that view's handler.
        handler = view.new MyHandler();
    }
    String getGuid(){
        if(guid==null){
            guid = AndroidDeviceInfo.getGuid(context);
        }
        return guid;
    }

    /**
     * This starts registration. The reply comes back through OnSuccess as V3_APP_CAPTCHA, and
     * V3AppCaptchaCallBack then issues the register call.
     */
    public void v3Captcha(){
        RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_APP_CAPTCHA, RouteLibraryParams.V3Captcha(getGuid()), this);
    }

    public void v3User(String username){
        RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_USER, RouteLibraryParams.V3User(getGuid(), username), this);
    }
    public void v3Email(String email) {
        RouteLibraryController.getInstance().doRequest(context, RouteApiType.V3_APP_EMAIL, RouteLibraryParams.V3Email(getGuid(), email), this);
    }

    /**
     * The language sent is "cn" when CommonUtils.isZh is true for the context, and "en" for any
     * other language.
     */
    public void v3RegisterEmail(String email,String username,String captcha,String password){
        RouteLibraryController.getInstance().doRequest(context,RouteApiType.V3_REGISTER_EMAIL,
                RouteLibraryParams.V3RegisterEmail(getGuid(), email,username,captcha,password, CommonUtils.isZh(context)?"cn":"en"),this);
    }

    /**
     * If the reply has no "captcha" or is not JSON, the error is only logged. Registration is then
     * never sent and the user sees no message.
     */
    void V3AppCaptchaCallBack(String data){
        try{
            JSONObject reply = new JSONObject(data);
            captcha = reply.getString("captcha");
            v3RegisterEmail(email,username,captcha,password);
        }catch (JSONException e){
            Utils.sysoInfo(e.getMessage());
        }
    }

    /**
     * A status of 0 shows the server's error text, or reg_fail when ErrorUtil gives an empty
     * message. Any other status reads "result": 1 posts REG_SUCCESS, and any other value shows an
     * error toast the same way.
     */
    void V3AppRegCallBack(String data){

        String msg;
        try{
            JSONObject reply = new JSONObject(data);
            if(reply.getInt("status")==0){
                msg = ErrorUtil.errorMsg(context,reply);
                if(TextUtils.isEmpty(msg))msg=context.getString(R.string.reg_fail);
                handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",msg));
            }else{
                int result = reply.getInt("result");
                if(result==1){
                    handler.sendMessage(MessageUtil.set(REG_SUCCESS,"reg",context.getString(R.string.email_reg_success)));
                }else{
                    msg = ErrorUtil.errorMsg(context,reply);
                    if(TextUtils.isEmpty(msg))msg=context.getString(R.string.reg_fail);
                    handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",msg));
                }
            }
        }catch (JSONException e){
            Utils.sysoInfo(e.getMessage());
        }
    }

    /**
     * The reply is checked only when status is 1. The flags are read in order user, mobile, email,
     * and the first one equal to 1 stops with its own toast. For example, valid {user:0, mobile:1}
     * shows the phone-bound text and never reads "email". USER_OK is sent only when all three are
     * not 1. A status other than 1 sends nothing.
     */
    void V3UserCallBack(String data){
        try{
            JSONObject reply = new JSONObject(data);
            if(reply.getInt("status")==1){
              JSONObject valid = reply.getJSONObject("valid");
               int user = valid.getInt("user");
                if(user==1){
                    handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.account_have_reg)));
                }
                else{
                    int mobile = valid.getInt("mobile");
                    if(mobile==1){
                        handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.account_have_bind_phone)));
                    }else{
                        int email = valid.getInt("email");
                        if(email==1){
                            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.account_have_bind_email)));
                        }else
                            handler.sendMessage(MessageUtil.set(USER_OK,"",""));
                    }
                }
            }

        }catch (JSONException e){
            Utils.sysoInfo(e.getMessage());
        }
    }

    /**
     * Here user must equal 1 and email must equal 1 for EMAIL_OK. Either flag not being 1 shows
     * the same invalid-email toast. This reading of "user" is the opposite of V3UserCallBack,
     * where a user value of 1 rejects.
     */
    void V3EmailCallBack(String data) {

        try {
            JSONObject reply = new JSONObject(data);
            if(reply.getInt("status")==1){
                JSONObject valid = reply.getJSONObject("valid");
                int user = valid.getInt("user");
                if (user!=1){
                    handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pls_input_legal_email)));
                    return;
                }
                int email = valid.getInt("email");
                if (email!=1){
                    handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pls_input_legal_email)));
                } else {
                    handler.sendMessage(MessageUtil.set(EMAIL_OK,"",""));
                }
            }
        }catch (JSONException e){
            Utils.sysoInfo(e.getMessage());
        }
    }

    /**
     * API types not listed here are ignored without any message to the user.
     */
    @Override
    public void OnSuccess(RouteApiType routeApiType, String content) {
        switch (routeApiType){
            case V3_APP_CAPTCHA:
                V3AppCaptchaCallBack(content);
                break;
            case V3_REGISTER_EMAIL:
                V3AppRegCallBack(content);
                break;
            case V3_USER:
                V3UserCallBack(content);
                break;
            case V3_APP_EMAIL:
                V3EmailCallBack(content);
                break;
        }
    }

    /**
     * The overloads that take a request model are left empty. Replies delivered through them post
     * nothing to the handler.
     */
    @Override
    public void OnSuccess(RouteApiType routeApiType, String content, HttpRequestModel requestModel) {

    }

    /**
     * Every failure shows the error code's English description, whatever the device language.
     */
    @Override
    public void OnFail(RouteApiType routeApiType, ErrorCode errorCode) {
        handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",errorCode.getDescription_en()));
    }

    @Override
    public void OnFail(RouteApiType routeApiType, ErrorCode errorCode, HttpRequestModel requestModel) {

    }

    public void setContext(Context context) {
        this.context = context;
    }


    public void setEmail(String email) {
        this.email = email;
    }



    public void setPassword(String password) {
        this.password = password;
    }



    public void setUsername(String username) {
        this.username = username;
    }
    /**
     * A null token removes every pending message and callback, so nothing reaches the view after
     * it is destroyed.
     */
    public void onDestroy(){
        handler.removeCallbacksAndMessages(null);
    }
}
