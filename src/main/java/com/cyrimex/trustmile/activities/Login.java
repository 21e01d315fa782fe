/*
 * Runs the login screen: it checks the typed email and password, posts them with device details to
 * the login endpoint, and on success stores the returned keys and continues to the user's
 * deliveries. The flow goes from a tap on the login button through logIn, processFinish (request
 * code 1) and LoadLogin, then getUserDetails, processFinishString (request code 10) and
 * LoadUserDetails. LoadUserDetails saves the profile to shared preferences, opens the deliveries
 * screen and finishes this activity. The fields email, android_id and errMessage carry state
 * between these steps. Every failure is shown through setToastNotification, which reads
 * errMessage, so errMessage must be set before each call.
 */
package com.cyrimex.trustmile.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.alerts.Alerts;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own focus and touch listener for both input fields, and it is the callback
 * target for both network requests; the request codes 1 and 10 decide which handler gets a
 * response.
 */
public class Login extends Activity implements View.OnFocusChangeListener, AsyncInterface, AsyncInterfaceString, View.OnTouchListener {

    /**
     * View references are bound in inti and are only valid after onCreate has run it.
     */
    EditText etEmailLogin;
    EditText etPwdLogin;
    ButtonTypeFaced btnLogIn;
    TextViewTypeFaced tvAppVersion;
    ButtonTypeFaced btnGoSignUp;
    TextViewTypeFaced tvForgotPwd;
    ScrollView svLogin;
    TextViewTypeFaced errorToastMsg;
    LinearLayout llErrorToast;
    ImageView errorImg;

    SharedPreference pref;
    Opener opener;
    /**
     * errMessage is the single message slot read by setToastNotification. email and android_id are
     * captured when a login is sent and saved to preferences later in LoadLogin, so they must
     * still hold those values when the response arrives.
     */
    private String errMessage, email, password, android_id, flag;
    String appVersion, osMinorVersion, osMajorVersion;
    /**
     * These maps are used only by getUserDetails; logIn declares a local JSONObject with the same
     * name, which hides this field there.
     */
    HashMap<String, String> params;
    HashMap<String, String> headers;
    /**
     * Runs the delayed banner collapse on the thread that created the activity.
     */
    Handler handler;
    Alerts alerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The helpers are created before inti because inti may call setToastNotification, which
        // needs handler.
        opener = new Opener(this);
        pref = new SharedPreference(this);
        handler = new Handler();
        alerts = new Alerts(this);
        inti();
    }

    /*
      Description : this method is used to initialized all view on create
    */
    public void inti() {
        svLogin = (ScrollView) findViewById(R.id.sv_log_in);
        CommonMethods.setupUI(svLogin, this);
        etEmailLogin = (EditText) findViewById(R.id.et_email_login);
        etPwdLogin = (EditText) findViewById(R.id.et_pwd_login);
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);
        tvAppVersion = (TextViewTypeFaced) findViewById(R.id.tv_app_version);
        // Shows the same fixed version text that logIn sends as appVersion, so the two literals
        // must change together.
        tvAppVersion.setText("Version : 1.01");
        tvForgotPwd = (TextViewTypeFaced) findViewById(R.id.tv_forgot_password);
        btnLogIn = (ButtonTypeFaced) findViewById(R.id.btn_log_in);
        btnGoSignUp = (ButtonTypeFaced) findViewById(R.id.btn_go_sign_up);
        // The same listener objects serve both fields; the callbacks tell them apart by view ID.
        etEmailLogin.setOnFocusChangeListener(this);
        etPwdLogin.setOnFocusChangeListener(this);
        etEmailLogin.setOnTouchListener(this);
        etPwdLogin.setOnTouchListener(this);
        // One click listener handles all three controls by switching on the view ID.
        btnLogIn.setOnClickListener(tabClickListener);
        btnGoSignUp.setOnClickListener(tabClickListener);
        tvForgotPwd.setOnClickListener(tabClickListener);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getString("flagLogIn");
            // Only the value "forgotPassword" (in any letter case) shows the green banner; any
            // other value shows nothing.
            if (flag.equalsIgnoreCase("forgotPassword")) {
                errMessage = "Please check your email for a link to reset your password";
                setToastNotification("green");
            }
        }
    }

    /*
       Description:  send user credential to the server for login
     */
    public void logIn() {
        final String LOGIN_URL = UrlHelper.login;
        // Kept in a field so LoadLogin can store it as DEVICE_ID once the login succeeds.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        //Device details
        appVersion = "1.01";
        String osVersion = Build.VERSION.RELEASE;
        // For example, a release of "8.1.0" gives major "8" and minor "1.0" (everything after the
        // first dot), while "10" gives major "10" and minor "0".
        osMajorVersion = osVersion.split("\\.")[0];
        osMinorVersion = osVersion.contains(".") ? osVersion.substring(osVersion.indexOf(".") + 1) : "0";
        JSONObject params = null;
        try {
            // The request body starts with a "content-type" entry inside the JSON, so that key is
            // posted together with the credentials.
            params = new JSONObject("{\"content-type\":\"application/json\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject installationInformation = new JSONObject();
        try {
            params.put("emailAddress", email);
            params.put("password", password);
            installationInformation.put("OSType", "Android");
            installationInformation.put("OSMinorVersion", osMinorVersion);
            installationInformation.put("DeviceIdentifier", android_id);
            installationInformation.put("ApplicationVersion", appVersion);
            installationInformation.put("OSMajorVersion", osMajorVersion);
            // The device details go into a nested installationInformation object rather than at
            // the top level.
            params.put("installationInformation", installationInformation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 1 is what makes processFinish send the reply to LoadLogin.
        VolleyRequest volleyRequest = new VolleyRequest(this, Request.Method.POST, params, LOGIN_URL, false, 1);
        // The callback is attached before request() so the reply has a target.
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }

    /*
    Description : callback method to process server response of login
    */
    @Override
    public void processFinish(String response, int requestFor, int statusCode) {
        // Only code 1 is handled; replies with any other code are ignored.
        switch (requestFor) {
            case 1:
                LoadLogin(response, statusCode);
                break;
        }
    }

    /*
    Description : server response of login
    */
    public void LoadLogin(String response, int statusCode) {
        try {
            switch (statusCode) {
                case 200:
                    // The three getString calls throw if a key is missing, and the catch below
                    // then shows the generic error. Because every read comes before the first
                    // store, a partial reply saves nothing.
                    JSONObject jObjResult = new JSONObject(response);
                    String apiKey = jObjResult.getString("apiKey");
                    String corrId = jObjResult.getString("correlationID");
                    String emailVerified = jObjResult.getString("emailVerified");
                    // These values stay saved even if the user-details request that follows fails.
                    pref.setKeyValues(CommonDef.SharedPrefKeys.IS_LOGGED_IN, true);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.API_KEY, apiKey);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.CORRELATION_ID, corrId);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.USER_EMAIL, email);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.EMAIL_VERIFIED, emailVerified);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.DEVICE_ID, android_id);
                    // Reads USER_EMAIL back from preferences, so it must come after that value is
                    // stored above.
                    setTagFilterPushwoosh();
                    // getUserDetails takes the API key from preferences, so it must come after
                    // that value is stored.
                    getUserDetails();
                    break;
                // A 403 status is reported to the user as wrong credentials.
                case 403:
                    errMessage = "Invalid username or password";
                    setToastNotification("red");
                    break;
                // For status 1001 the response text itself becomes the banner message, shown word
                // for word.
                case 1001:
                    errMessage = response;
                    setToastNotification("red");
                    break;
                default:
                    errMessage = "Error occurred.Please try again";
                    setToastNotification("red");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errMessage = "Error occurred.Please try again";
            setToastNotification("red");
        }
    }

    /*
    Description : request user details from server
    */
    public void getUserDetails() {
        headers = new HashMap<>();
        // The stored API key goes in as a header; this is how the details request is tied to the
        // login that just succeeded.
        headers.put("X-Consumer-apiKey", pref.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        headers.put("content-type", "application/json");

        params = new HashMap<>();
        params.put("test", "test");
        // Request code 10 is what makes processFinishString send the reply to LoadUserDetails.
        VolleyStringRequest vsr = new VolleyStringRequest(this, Request.Method.GET, params, UrlHelper.user_detail, headers, false, 10);
        vsr.asyncInterfaceString = this;
        vsr.stringRequest();
    }

    /*
    Description : callBack interface for getting response from server and check response code
    */
    @Override
    public void processFinishString(String response, int requestFor, int statusCode) {
        // Only code 10 is handled; replies with any other code are ignored.
        switch (requestFor) {
            case 10:
                LoadUserDetails(response, statusCode);
                break;
        }
    }

    /*
    Description : get user information from server and stored into shared preference
    */
    public void LoadUserDetails(String response, int statusCode) {
        try {
            switch (statusCode) {
                // A status of 0 is treated as the server not answering at all.
                case 0:
                    errMessage = "No response from server";
                    setToastNotification("red");
                    break;
                case 200:
                    JSONObject jObjResult = new JSONObject(response);
                    // account and its fullName are required; if either is missing, the
                    // JSONException aborts the whole load before any navigation.
                    JSONObject jObjAccount = jObjResult.getJSONObject("account");
                    String fullName = jObjAccount.getString("fullName");
                    pref.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME, fullName);
                    // Walking the keys instead of reading fixed ones makes accountAddress and
                    // userPreferences optional; each block runs only when its key is present.
                    Iterator<String> iterator = jObjAccount.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Log.d("KEY", key);
                        if(key.equals("accountAddress")) {
                            // Once accountAddress is present, all seven of its fields are
                            // required, and a missing one aborts the load with the generic error.
                            JSONObject jObjAccAddress = jObjAccount.getJSONObject("accountAddress");
                            String countryCode = jObjAccAddress.getString("countryCode");
                            String suburb = jObjAccAddress.getString("suburb");
                            String state = jObjAccAddress.getString("state");
                            String phoneNumber = jObjAccAddress.getString("phoneNumber");
                            String postcode = jObjAccAddress.getString("postcode");
                            String addressLine1 = jObjAccAddress.getString("addressLine1");
                            String addressLine2 = jObjAccAddress.getString("addressLine2");
                            String countryName = CommonMethods.getCountryName(this, countryCode);
                            // getCountryName is expected to return "name,id": a result of
                            // "Name,12" gives country "Name" and countryId "12", and the id is
                            // then used to look up the state name.
                            String[] parts = countryName.split(",");
                            String country = parts[0];
                            String countryId = parts[1];
                            String stateName = CommonMethods.getStateName(this, state, countryId);
                            if(country != null) {
                                pref.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, country);
                            } else {
                                pref.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, "");
                            }
                            // A state that cannot be resolved is stored as an empty string instead
                            // of being skipped.
                            if(stateName != null) {
                                pref.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, stateName);
                            } else {
                                pref.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, "");
                            }
                            pref.setKeyValues(CommonDef.SharedPrefKeys.CITY, suburb);
                            pref.setKeyValues(CommonDef.SharedPrefKeys.PHONE_NUMBER, phoneNumber);
                            pref.setKeyValues(CommonDef.SharedPrefKeys.POST_CODE, postcode);
                            pref.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE, addressLine1);
                            pref.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO, addressLine2);
                        }
                        if (key.equals("userPreferences")) {
                            JSONObject jObjUserPreferences = jObjAccount.getJSONObject("userPreferences");
                            // values is an array of objects that each hold a key and a value. Only
                            // the keys courierHonesty (stored as geoFenceStatus) and userLocation
                            // are kept, and other keys are ignored.
                            JSONArray jArrValues = jObjUserPreferences.getJSONArray("values");
                            for (int i = 0; i < jArrValues.length(); i++) {
                                JSONObject jObjS = jArrValues.getJSONObject(i);
                                Iterator<String> iteratorS = jObjS.keys();
                                // The inner walk over the entry's keys acts once, when it reaches
                                // "key"; that entry must then also have a "value", or the load
                                // aborts.
                                while (iteratorS.hasNext()) {
                                    String keyS = iteratorS.next();
                                    Log.d("KEYS", keyS);
                                    if (keyS.equals("key")) {
                                        if (jObjS.getString("key").equals("courierHonesty")) {
                                            pref.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus, jObjS.getString("value"));
                                        } else if (jObjS.getString("key").equals("userLocation")) {
                                            pref.setKeyValues(CommonDef.SharedPrefKeys.userLocation, jObjS.getString("value"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The installation details saved here are the ones the server returns, not the
                    // device values that logIn computed.
                    JSONObject jObjInstallationInfo = jObjAccount.getJSONObject("installationInformation");
                    String OSType = jObjInstallationInfo.getString("OSType");
                    String OSMinorVersion = jObjInstallationInfo.getString("OSMinorVersion");
                    String DeviceIdentifier = jObjInstallationInfo.getString("DeviceIdentifier");
                    String ApplicationVersion = jObjInstallationInfo.getString("ApplicationVersion");
                    String OSMajorVersion = jObjInstallationInfo.getString("OSMajorVersion");
                    pref.setKeyValues(CommonDef.SharedPrefKeys.OS_TYPE, OSType);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.OS_MIN_VERSION, OSMinorVersion);
                    // The major version is stored under the OS_MAX_VERSION key.
                    pref.setKeyValues(CommonDef.SharedPrefKeys.OS_MAX_VERSION, OSMajorVersion);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.DEVICE_IDENTIFIER, DeviceIdentifier);
                    pref.setKeyValues(CommonDef.SharedPrefKeys.APP_VERSION, ApplicationVersion);
                    // Finishing removes the login screen, so pressing back on the deliveries
                    // screen does not return here.
                    opener.MyDeliveries("logIn");
                    finish();
                    break;
                case 401:
                    // A 401 here means the API key from the login was not accepted.
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;
                case 1001:
                    errMessage = response;
                    setToastNotification("red");
                    break;
                default:
                    errMessage = "Error occurred.Please try again";
                    setToastNotification("red");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errMessage = "Error occurred.Please try again";
            setToastNotification("red");
        }
    }

    /*
    Description : get edit text value
    */
    public void getInputField() {
        // Both values are trimmed, so spaces at either end never count toward the password length
        // or get sent.
        email = etEmailLogin.getText().toString().trim();
        // The email is saved for the forgot-password flow on every login attempt, even before it
        // is validated.
        pref.setKeyValues(CommonDef.SharedPrefKeys.FORGOT_PASSWORD_USER_EMAIL, email);
        password = etPwdLogin.getText().toString().trim();
    }

    /*
    Description : Check form valid or not
    */
    private boolean isValidForm() {
        errMessage = "";
        if (email.isEmpty() || email.length() == 0) {
            errMessage = "Please provide your email";
            // The red stroke stays until onFocusChange or onTouch puts the normal border back on
            // the field.
            etEmailLogin.setBackgroundResource(R.drawable.edit_error_stroke);
            etEmailLogin.setTextColor(getResources().getColor(R.color.red));
            return false;
        } else if (!isEmailValid(email)) {
            errMessage = "Please provide a valid email";
            etEmailLogin.setBackgroundResource(R.drawable.edit_error_stroke);
            etEmailLogin.setTextColor(getResources().getColor(R.color.red));
            return false;
        } else if (password.isEmpty() || password.length() == 0) {
            errMessage = "Please provide your password";
            etPwdLogin.setBackgroundResource(R.drawable.edit_error_stroke);
            etPwdLogin.setTextColor(getResources().getColor(R.color.red));
            return false;
        } else if(password.length() < 8) {
            errMessage = "Password must be at least 8 characters long";
            etPwdLogin.setBackgroundResource(R.drawable.edit_error_stroke);
            etPwdLogin.setTextColor(getResources().getColor(R.color.red));
            return false;
        }
        // An empty errMessage means the form passed; the caller only reads it when this returns
        // false.
        errMessage = "";
        return true;
    }

    /*
    Description : check email formate validity
    */
    private boolean isEmailValid(String emailAddress) {
        boolean isValidEmail = false;
        // An empty address returns false without running the pattern, and matches() requires the
        // whole string to fit Patterns.EMAIL_ADDRESS.
        if (!emailAddress.isEmpty()) {
            isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
        }
        return isValidEmail;
    }

    /*
    Description : on & off border and text color on focus change
    */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.et_email_login:
                // Only gaining focus restores the normal style; losing focus leaves the current
                // style, including the error stroke, in place.
                if (hasFocus) {
                    etEmailLogin.setBackgroundResource(R.drawable.border_edit_view);
                    etEmailLogin.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.et_pwd_login:
                if (hasFocus) {
                    etPwdLogin.setBackgroundResource(R.drawable.border_edit_view);
                    etPwdLogin.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
        }
    }

    /*
    Description : handle all button click
    */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //Go to sign up page
                case R.id.btn_go_sign_up:
                    opener.SignUp();
                    break;
                /*
                Description : handle login button click
                */
                case R.id.btn_log_in:
                    // Clearing focus here lets the next tap on a field fire onFocusChange again
                    // and reset its style.
                    CommonMethods.hideSoftKeyboard(Login.this);
                    etEmailLogin.clearFocus();
                    etPwdLogin.clearFocus();
                    // Must come before isValidForm, which reads the email and password fields this
                    // call fills.
                    getInputField();
                    if (isValidForm()) {
                        logIn();
                    } else {
                        // Shows the message isValidForm left in errMessage.
                        setToastNotification("red");
                    }
                    break;
                /*
                Description : handle forgot password text view click
                */
                case R.id.tv_forgot_password:
                    // Whatever is typed, empty included, is stored without validation before the
                    // forgot-password screen opens.
                    email = etEmailLogin.getText().toString().trim();
                    pref.setKeyValues(CommonDef.SharedPrefKeys.FORGOT_PASSWORD_USER_EMAIL, email);
                    opener.ForgotPassword();
                    break;
            }
        }
    };

    /*
    Description : on & off border and text color on touch
    */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            // On release the normal style is restored and focus moves to the touched field;
            // ACTION_DOWN does nothing.
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.et_email_login:
                        etEmailLogin.setBackgroundResource(R.drawable.border_edit_view);
                        etEmailLogin.setTextColor(getResources().getColor(R.color.dark));
                        etEmailLogin.requestFocus();
                        break;
                    case R.id.et_pwd_login:
                        etPwdLogin.setBackgroundResource(R.drawable.border_edit_view);
                        etPwdLogin.setTextColor(getResources().getColor(R.color.dark));
                        etPwdLogin.requestFocus();
                        break;
                }
                break;
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally
        // (cursor, keyboard).
        return false;
    }

    /*
    Description : exit the app dialog
    */
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing this screen directly.
        alerts.alertToExit();
    }

    /*
    Description : send the user's email as a Pushwoosh tag
    */
    public void setTagFilterPushwoosh() {
        // The callback only logs; a failure to send the tag does not affect the login flow.
        SendPushTagsCallBack sendPushTagsCallBack = new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
                Log.d("taskStarted", "started");
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> tags) {
                Log.d("onSentTagsSuccess", "success");
            }

            @Override
            public void onSentTagsError(Exception e) {
                Log.d("onSentTagsError", "error");
            }
        };
        // The key "email" is not empty, so the map always holds one entry, "Email Address", with
        // the stored email.
        Map<String, Object> tags = generateTags("email", pref.getStringValues(CommonDef.SharedPrefKeys.USER_EMAIL));
        PushManager.sendTags(this, tags, sendPushTagsCallBack);
    }

    /*
    Description : map tag filters
    */
    private Map<String, Object> generateTags(String tagFlag, String tagString) {
        Map<String, Object> tags = new HashMap<String, Object>();
        // The flag is only tested for being empty, and its text is never used as a key; an empty
        // flag gives an empty map.
        if (tagFlag.length() != 0) {
            tags.put("Email Address", tagString);
        }
        return tags;
    }

    /*
      Description : show the error or success banner for a few seconds
    */
    private void setToastNotification(String bgFlag) {
        // "red" and "green" set the text, icon and color. Any other value leaves the previous
        // content in place but still expands the banner.
        if (bgFlag.equalsIgnoreCase("red")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);
        } else if (bgFlag.equalsIgnoreCase("green")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);
        }
        CommonMethods.expand(llErrorToast);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnLogIn.setEnabled(true);
            }
        };
        // The login button stays disabled while the banner shows, so no new attempt can start
        // until it collapses.
        btnLogIn.setEnabled(false);
        // After 3000 ms the runnable collapses the banner and turns the button back on.
        handler.postDelayed(runnable, 3000);
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner cancels the pending collapse for this call and closes it at
                // once, so the button is not re-enabled twice.
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnLogIn.setEnabled(true);
            }
        });
    }
}
