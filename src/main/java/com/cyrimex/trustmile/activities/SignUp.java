/*
 * Runs the registration screen: a tap on the sign-up button reads the four text fields, checks
 * them in a fixed order, and on success posts the name, email, password and device details as JSON
 * through VolleyRequest with request code 2. The reply comes back through processFinish to
 * LoadSignUp. On status 200 it stores the returned keys and the submitted name and email in
 * SharedPreference and opens account verification; any other status shows a red banner. The
 * banner, the field styling and the focus and touch listeners share state: a failed check paints
 * one field red, and focusing or tapping that field restores its normal look.
 */
package com.cyrimex.trustmile.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own AsyncInterface, focus listener and touch listener, so one instance receives the
 * network reply and the styling events for all four fields.
 */
public class SignUp extends BaseActivity
        implements AsyncInterface,View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * One click listener serves all five clickable views and dispatches on view id; ids with no
     * case are ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sign_up:
                    // Hides the keyboard and drops focus from every field before checking, so a
                    // later tap on any field is a fresh focus gain that lets onFocusChange restore
                    // its normal style.
                    CommonMethods.hideSoftKeyboard(SignUp.this);
                    etUserName.clearFocus();
                    etEmail.clearFocus();
                    etPwd.clearFocus();
                    etConfirmPwd.clearFocus();

                    // The input must be copied into the String fields before validation, because
                    // isValidForm and registerUser read those fields rather than the views.
                    getInputField();
                    if (isValidForm()) {
                        registerUser();
                    } else {
                        // errMessage now holds the message for the first check that failed.
                        setToastNotification("red");
                    }

                    break;
                case R.id.tv_already_have_account:
                    opener.SignIn("signUp");
                    break;
                case R.id.tv_privacy_policy:
                    opener.PrivacyPolicy();
                    break;
                case R.id.tv_terms_condition:
                    opener.TermsOfService();
                    break;
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
            }
        }
    };

    Opener opener;
    ImageButton ibtnAction, ibtnBack;
    ImageView errorImg;
    LinearLayout llErrorToast;
    ButtonTypeFaced btnSignUp;
    TextViewTypeFaced errorToastMsg, tvAlreadyHaveAcc, tvPrivacyPolicy, tvTermsOfService;

    private EditText etUserName, etEmail, etPwd, etConfirmPwd;
    /**
     * Trimmed copies of the input taken at the last sign-up tap; LoadSignUp later stores userName
     * and email from here, so edits made while a request is pending are not saved. errMessage
     * holds the text that setToastNotification shows.
     */
    private String userName, email, password, confirmPassword, errMessage;

    SharedPreference pref;
    Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected String actionBarTitle() {
        return "SIGN UP";
    }

    @Override
    protected String currentActivity() {
        return "SignUp";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        opener = new Opener(this);
        pref = new SharedPreference(this);
        // A no-argument Handler binds to the looper of the thread running onCreate, so the banner
        // runnables posted to it run on the UI thread that owns the views.
        handler = new Handler();
        init();
    }

    /**
     * The listeners wired here connect the four fields to onFocusChange and onTouch, and the
     * buttons and links to tabClickListener.
     */
    public void init(){
        ibtnAction=(ImageButton)findViewById(R.id.ibtn_action);
        ibtnAction.setVisibility(View.GONE);
        hideNavigationDrawer();
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        etUserName = (EditText) findViewById(R.id.et_full_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_retype_pwd);

        tvPrivacyPolicy = (TextViewTypeFaced) findViewById(R.id.tv_privacy_policy);
        tvTermsOfService = (TextViewTypeFaced) findViewById(R.id.tv_terms_condition);

        etUserName.setOnFocusChangeListener(this);
        etEmail.setOnFocusChangeListener(this);
        etPwd.setOnFocusChangeListener(this);
        etConfirmPwd.setOnFocusChangeListener(this);

        etUserName.setOnTouchListener(this);
        etEmail.setOnTouchListener(this);
        etPwd.setOnTouchListener(this);
        etConfirmPwd.setOnTouchListener(this);

        // Error layout
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);

        tvAlreadyHaveAcc = (TextViewTypeFaced) findViewById(R.id.tv_already_have_account);
        btnSignUp = (ButtonTypeFaced) findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(tabClickListener);
        ibtnBack.setOnClickListener(tabClickListener);
        tvAlreadyHaveAcc.setOnClickListener(tabClickListener);
        tvPrivacyPolicy.setOnClickListener(tabClickListener);
        tvTermsOfService.setOnClickListener(tabClickListener);

    }

    public void getInputField(){
        // Trimming makes input of only spaces count as empty, and it drops leading and trailing
        // spaces from a password before the length and match checks.
        userName = etUserName.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        password = etPwd.getText().toString().trim();
        confirmPassword = etConfirmPwd.getText().toString().trim();
    }

    /**
     * Checks run in order: name, email presence, email format, password presence, password length,
     * confirmation presence, match. The first failure sets errMessage, paints only that field red
     * and skips the rest, so at most one field is flagged per tap. For example, an empty name
     * together with a bad email reports only the name.
     */
    private boolean isValidForm() {
        boolean isValid = true;
        // Cleared so that a passing form leaves no stale message from an earlier attempt.
        errMessage = "";
        if (userName.isEmpty() || userName.length() == 0) {
            isValid = false;
            errMessage = "Please provide full name";
            etUserName.setBackgroundResource(R.drawable.edit_error_stroke);
            etUserName.setTextColor(getResources().getColor(R.color.red));
        } else if (email.isEmpty() || email.length() == 0) {
            isValid = false;
            errMessage = "Please provide email address";
            etEmail.setBackgroundResource(R.drawable.edit_error_stroke);
            etEmail.setTextColor(getResources().getColor(R.color.red));
        } else if (!isEmailValid(email)) {
            isValid = false;
            errMessage = "The  email address is invalid";
            etEmail.setBackgroundResource(R.drawable.edit_error_stroke);
            etEmail.setTextColor(getResources().getColor(R.color.red));
        } else if (password.isEmpty() || password.length() == 0) {
            isValid = false;
            errMessage = "Please provide password";
            etPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (password.length() < 8) {
            isValid = false;
            errMessage = "Password needs to be at least 8 characters long";
            etPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (confirmPassword.isEmpty() || password.length() == 0) {
            isValid = false;
            errMessage = "Please provide password again";
            etConfirmPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etConfirmPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (!confirmPassword.equals(password)) {
            isValid = false;
            errMessage = "Password did not match";
            etConfirmPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etConfirmPwd.setTextColor(getResources().getColor(R.color.red));
        }
        return isValid;
    }

    /**
     * Returns false for empty input without matching; otherwise the whole string must match
     * Android's Patterns.EMAIL_ADDRESS.
     */
    private boolean isEmailValid(String emailAddress) {
        boolean isValidEmail = false;
        if (!emailAddress.isEmpty()) {
            isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
        }
        return isValidEmail;
    }

    private void registerUser() {
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String appVersion = "1.01";
        String osVersion = Build.VERSION.RELEASE;
        // Splits the release string on dots. "8.1" gives major "8" and minor "1". "4.4.2" gives
        // major "4" and minor "4.2", because the minor part is everything after the first dot.
        // "10" has no dot, so major is "10" and minor defaults to "0".
        String osMajorVersion = osVersion.split("\\.")[0];
        String osMinorVersion = osVersion.contains(".") ? osVersion.substring(osVersion.indexOf(".")+1) : "0";

        JSONObject obj = null;
        try {
            // The request body starts from a literal with a content-type key; the account fields
            // are added to it alongside a nested installationInformation object built from obja.
            obj = new JSONObject("{\"content-type\":\"application/json\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject obja = new JSONObject ();
        try {

            obj.put("fullName", userName);
            obj.put("emailAddress",email);
            obj.put("password",password);
            obja.put ("OSType", "Android");
            obja.put ("OSMinorVersion", osMinorVersion);
            obja.put ("DeviceIdentifier", android_id);
            obja.put ("ApplicationVersion", appVersion);
            obja.put ("OSMajorVersion",osMajorVersion);
            obj.put ("installationInformation",obja);

        } catch (Exception e) {

        }
        // Request code 2 is how processFinish recognises this reply, and asyncInterface must be
        // set before request() so that the reply reaches this activity.
        VolleyRequest volleyRequest =new VolleyRequest(this,Request.Method.POST, obj, UrlHelper.sign_up,false, 2);
        volleyRequest.asyncInterface =this;
        volleyRequest.request();
    }


    @Override
    public void processFinish(String result, int requestCode , int statusCode) {

        // Only request code 2 is handled; replies with other codes are ignored.
        switch (requestCode){
            case 2:
                LoadSignUp(result, statusCode);
                break;
        }
    }

    public void LoadSignUp(String result, int statusCode) {

        try {
            switch (statusCode){
                case 200:
                    // Both keys are read before anything is stored. If either is missing,
                    // getString throws JSONException and the catch below only prints it, so
                    // nothing is saved, no screen opens and no message shows.
                    JSONObject jObjResult = new JSONObject(result);
                    String apiKey= jObjResult.getString("apiKey");
                    String corrId = jObjResult.getString("correlationID");
                    pref.setKeyValues(CommonDef.SharedPrefKeys.API_KEY,apiKey);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.CORRELATION_ID,corrId);
                    // Name and email come from the values captured at submission, not from the
                    // response.
                    pref.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME,userName);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.USER_EMAIL,email);
                    opener.VerifyAccount();
                    break;
                case 409:
                    errMessage="Email already registered. Tap the back arrow to login";
                    setToastNotification("red");
                    break;
                case 422:
                    errMessage = "The username was not an email address or the password failed complexity requirements";
                    setToastNotification("red");
                    break;
                case 1001:
                    // For status 1001 the result string itself becomes the banner text.
                    errMessage = result;
                    setToastNotification("red");
                    break;
                default:
                    errMessage = "Error occurred.Please try again";
                    setToastNotification("red");
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_full_name:
                if (hasFocus) {
                    etUserName.setBackgroundResource(R.drawable.border_edit_view);
                    etUserName.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.et_email:
                if (hasFocus) {
                    etEmail.setBackgroundResource(R.drawable.border_edit_view);
                    etEmail.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.et_pwd:
                if (hasFocus) {
                    etPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etPwd.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.et_retype_pwd:
                if (hasFocus) {
                    etConfirmPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etConfirmPwd.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // On finger lift over a field, restores its normal style and requests focus; this also
        // covers a field that already has focus and so gets no focus-change event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.et_full_name:
                    etUserName.setBackgroundResource(R.drawable.border_edit_view);
                    etUserName.setTextColor(getResources().getColor(R.color.dark));
                    etUserName.requestFocus();
                    break;
                case R.id.et_email:
                    etEmail.setBackgroundResource(R.drawable.border_edit_view);
                    etEmail.setTextColor(getResources().getColor(R.color.dark));
                    etEmail.requestFocus();
                    break;
                case R.id.et_pwd:
                    etPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etPwd.setTextColor(getResources().getColor(R.color.dark));
                    etPwd.requestFocus();
                    break;
                case R.id.et_retype_pwd:
                    etConfirmPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etConfirmPwd.setTextColor(getResources().getColor(R.color.dark));
                    etConfirmPwd.requestFocus();
                    break;

            }
        }
        // Returning false leaves the touch to the EditText's own handling, such as cursor
        // placement and showing the keyboard.
        return false;
    }


    private void setToastNotification(String type) {
        // Only "red" and "green" (case-insensitive) set the text, icon and colour; any other type
        // still expands the banner with whatever it showed last.
        if (type.equalsIgnoreCase("red")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);

        }else if (type.equalsIgnoreCase("green")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);
        }

        // The banner shows for 3000 ms while the sign-up button stays disabled, so no new
        // submission can start while it is visible; the runnable then collapses the banner and
        // re-enables the button.
        CommonMethods.expand(llErrorToast);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnSignUp.setEnabled(true);
            }
        };
        btnSignUp.setEnabled(false);
        handler.postDelayed(runnable,3000);
        // Tapping the banner removes the pending runnable so it won't fire later, then closes the
        // banner at once. Each call installs a new listener bound to its own runnable.
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnSignUp.setEnabled(true);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back navigation, from the key or the back button, goes to Opener; the default finish is
        // never called.
        opener.Back();
    }
}
