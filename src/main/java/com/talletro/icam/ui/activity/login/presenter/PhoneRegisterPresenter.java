/*
 * Drives phone registration. It checks the number, requests a captcha, uses it to send the SMS
 * code, and then registers with the code and a password. The constructor also builds a sorted
 * country list from resources and starts native number-validation setup on a background thread.
 * Replies from the route library are sent by API type to parsers that post codes to the view's
 * MyHandler. The stored mobile and dist fields join the steps together, so setMobile and setDist
 * must come before v3Captcha and v3Register.
 */
package com.talletro.icam.ui.activity.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talletro.icam.R;
import com.talletro.icam.error.ErrorUtil;
import com.talletro.icam.ui.activity.login.PhoneCheck;
import com.talletro.icam.ui.activity.login.view.PhoneRegisterView;
import com.talletro.icam.utils.AndroidDeviceInfo;
import com.talletro.icam.utils.MessageUtil;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.widget.country.CharacterParserUtil;
import com.talletro.icam.view.widget.country.CountrySortModel;
import com.talletro.icam.view.widget.country.GetCountryNameSort;
import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.common.RouteLibraryParams;
import com.talletro.routelibrary.controller.RouteLibraryController;
import com.talletro.routelibrary.controller.TaskResultListener;
import com.talletro.routelibrary.model.HttpRequestModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterPresenter implements TaskResultListener {
    private Context context;
    PhoneRegisterView phoneRegisterView;
    /**
     * The list is filled once in the constructor from the country_code_list array, with one model
     * per entry.
     */
    public List<CountrySortModel> mAllCountryList;
     public  CharacterParserUtil characterParserUtil;
    public  GetCountryNameSort countryChangeUtil;
    String guid;
    String captcha;
    String mobile;
    String dist;
    public static final int SHOW_TOAST = 0x01;
    public static final int REG_SUCCESS = 0x02;
    public static final int SMS_TIME = 0x03;
    public static final int VALID_REQ = 0x04;
    /**
     * This holds the result of the last mobile check and stays false until a check succeeds.
     */
    boolean phoneValid;
    public PhoneRegisterView.MyHandler handler ;
    public PhoneRegisterPresenter(Context context,PhoneRegisterView view){
        this.context = context;
        phoneRegisterView = view;
        characterParserUtil = new CharacterParserUtil();
        countryChangeUtil = new GetCountryNameSort();
        mAllCountryList = new ArrayList<>();
        // The country list is built before the handler exists, so parsing it posts no messages.
        initCountryList();
        handler = view.new MyHandler();
        initSV();
    }
    /**
     * PhoneCheck.initSV runs on its own thread so the constructor does not block on it. Nothing in
     * this class waits for that thread to finish.
     */
    void initSV(){
        new Thread(){
            @Override
            public void run() {
                PhoneCheck.initSV();
            }
        }.start();
    }
    public String getAlpha3(String number){
        return PhoneCheck.getAlpha3(number);
    }
    public boolean isValid(String alpha3,String mobile){
        return PhoneCheck.isValid(alpha3,mobile);
    }
    /**
     * Each entry is split on '*': "A*1" gives the name "A" and the number "1". An entry without
     * '*' throws ArrayIndexOutOfBoundsException from country[1].
     */
    private void initCountryList() {
        String[] countryList = context.getResources().getStringArray(R.array.country_code_list);
        int len = countryList.length;
        for (int i = 0; i < len; i++) {
            String[] country = countryList[i].split("\\*");
            String countryName = country[0];
            String countryNumber = country[1];
            // 汉字转换成拼音
            String sortKey = characterParserUtil
                    .getSpelling(countryName);
            CountrySortModel sortModel = new CountrySortModel(
                    countryName, countryNumber, sortKey);
            String sortLetter = countryChangeUtil.getSortLetterBySortKey(sortKey);
            // If the spelling key yields no sort letter, the raw country name is tried instead.
            // The result may still be null.
            if (sortLetter == null)
                sortLetter = countryChangeUtil.getSortLetterBySortKey(countryName);
            sortModel.sortLetters = sortLetter;
            mAllCountryList.add(sortModel);
        }
    }
    String getGuid(){
        if(guid==null){
            guid = AndroidDeviceInfo.getGuid(context);
        }
        return guid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public void v3Captcha(){
        RouteLibraryController.getInstance().doRequest(context,RouteApiType.V3_APP_CAPTCHA,RouteLibraryParams.V3Captcha(getGuid()),this);
    }

    public void v3Mobile(String mobile,String dist){
        RouteLibraryController.getInstance().doRequest(context,RouteApiType.V3_APP_MOBILE,RouteLibraryParams.V3Mobile(getGuid(),mobile,dist),this);

    }

    public void v3Sms(String mobile,String captcha,String dist){
        RouteLibraryController.getInstance().doRequest(context,RouteApiType.V3_APP_SMS,RouteLibraryParams.V3Sms(getGuid(),
                mobile,captcha,dist),this);
    }

    /**
     * The checks run in order, and the first failure posts its toast and returns. The number comes
     * from the stored mobile field, not from a parameter. A password fails if it is shorter than 6
     * characters or exactly "123456" or "abcdef". For example, "abc12" fails on length, while
     * "abcdefg" passes.
     */
    public void v3Register(String sms,String password){
        if(TextUtils.isEmpty(mobile)){
            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pls_input_phone)));
            return;
        }
        if(TextUtils.isEmpty(sms)){
            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pls_input_info_code)));
            return;
        }
        if(TextUtils.isEmpty(password)){
            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.config_please_input_password)));
            return;
        }
        if(password.length()<6||password.equals("123456")||password.equals("abcdef")){
            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pwd_small_or_simple)));
            return;
        }
        RouteLibraryController.getInstance().doRequest(context,RouteApiType.V3_REGISTER,RouteLibraryParams.V3Register(getGuid(),mobile,sms,password),this);

    }

    /**
     * Both flags default to 0, so a parse failure leaves phone at 0. That shows the "input a
     * registrable phone" toast and marks the number invalid. VALID_REQ is sent only when phone and
     * user are both 1.
     */
    void V3AppMobileCallBack(String data){
        int phone = 0;
        int user = 0;
        try{
            JSONObject reply = new JSONObject(data);
            JSONObject valid = reply.getJSONObject("valid");
            phone = valid.getInt("phone");
            user = valid.getInt("user");
        }catch (JSONException e){
            Utils.sysoInfo(e.getMessage());
        }
        if(phone!=1){
            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pls_input_reg_phone)));
            setPhoneValid(false);
            return;
        }
        if(user!=1){
            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.phone_have_reg)));
            setPhoneValid(false);
        }else{
            handler.sendMessage(MessageUtil.set(VALID_REQ,"",""));
            setPhoneValid(true);
        }
    }

    /**
     * After a captcha arrives, the SMS is requested at once with the stored mobile and dist. A bad
     * reply asks the user to request the code again.
     */
    void V3AppCaptchaCallBack(String data){
        try{
            JSONObject reply = new JSONObject(data);
            captcha = reply.getString("captcha");
            v3Sms(mobile,captcha,dist);
        }catch (JSONException e){
            Utils.sysoInfo(e.getMessage());
            handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pls_reget_valid_code)));
        }
    }
    void V3AppSmsCallBack(String data){
        try{
            JSONObject reply = new JSONObject(data);
            // A status of 0 asks the user to request the code again. Otherwise "result" is read
            // and not used, so success shows nothing, and a missing key is only logged.
            if(reply.getInt("status")==0){
                handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.pls_reget_valid_code)));
            }else{
                reply.getInt("result");
            }
        }catch (JSONException e){
            Utils.sysoInfo(e.getMessage());
        }
    }

    /**
     * On success, REG_SUCCESS is posted first. The hosting activity then returns RESULT_OK with
     * the mobile under the extra "accuontName", spelled as written, and finishes. The casts
     * require the context to be an Activity.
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
                    handler.sendMessage(MessageUtil.set(REG_SUCCESS,"reg",context.getString(R.string.reg_success)));
                    ((Activity)context).setResult(Activity.RESULT_OK, new Intent().putExtra("accuontName", mobile));
                    ((Activity)context).finish();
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
     * Types outside these four are ignored.
     */
    @Override
    public void OnSuccess(RouteApiType routeApiType, String content) {
        switch (routeApiType){
            case V3_APP_MOBILE:
                V3AppMobileCallBack(content);
                break;
            case V3_APP_CAPTCHA:
                V3AppCaptchaCallBack(content);
                break;
            case V3_APP_SMS:
                V3AppSmsCallBack(content);
                break;
            case V3_REGISTER:
                V3AppRegCallBack(content);
                break;
        }
    }

    @Override
    public void OnSuccess(RouteApiType routeApiType, String content, HttpRequestModel requestModel) {

    }

    /**
     * Every failure, whatever the API or error code, shows the generic reg_fail text.
     */
    @Override
    public void OnFail(RouteApiType routeApiType, ErrorCode errorCode) {
        handler.sendMessage(MessageUtil.set(SHOW_TOAST,"toast",context.getString(R.string.reg_fail)));
    }

    @Override
    public void OnFail(RouteApiType routeApiType, ErrorCode errorCode, HttpRequestModel requestModel) {

    }

    public boolean getPhoneValid() {
        return phoneValid;
    }

    void setPhoneValid(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }
 /**
  * Clears every queued handler message and callback so none reach the destroyed view.
  */
 public void onDestroy(){
     handler.removeCallbacksAndMessages(null);
 }
}
