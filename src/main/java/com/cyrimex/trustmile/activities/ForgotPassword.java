/*
 * Lets the user request a password reset by email. The address field is prefilled from a stored
 * preference, checked for presence and email format, and posted as JSON through VolleyRequest. The
 * reply returns through processFinish under request code 8 and is routed by status either to the
 * sign-in screen or to an error banner. Validation marks the field red, and a tap or focus gain
 * restores its normal style. While the banner is open the reset button stays disabled, until the
 * banner collapses after three seconds or is tapped.
 */
package com.cyrimex.trustmile.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity implements View.OnFocusChangeListener,
                                                             AsyncInterface, View.OnTouchListener {

    EditText etEmailResetPwd;
    ButtonTypeFaced btnResetPwd;

    Handler handler;
    ImageView errorImg;
    ImageButton ibtnAction,ibtnBack;
    TextViewTypeFaced errorToastMsg;
    LinearLayout llErrorToast;
    String errMessage, email;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_password;
    }

    @Override
    protected String actionBarTitle() {
        return "RESET PASSWORD";
    }

    @Override
    protected String currentActivity() {
        return "ForgotPassword";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any banner can be shown, since setToastNotification posts
        // its collapse through it.
        handler = new Handler();
        init();

    }

    public void init()
    {
        llErrorToast = (LinearLayout)findViewById(R.id.ll_error_toast);
        errorToastMsg = (TextViewTypeFaced)findViewById(R.id.tv_error_msg);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);
        etEmailResetPwd = (EditText)findViewById(R.id.et_email_reset_pwd);
        // Both listeners are attached so that either a tap or a focus gain clears the red styling
        // set by isValidForm.
        etEmailResetPwd.setOnFocusChangeListener(this);
        etEmailResetPwd.setOnTouchListener(this);
        ibtnAction = (ImageButton)findViewById(R.id.ibtn_action);
        ibtnAction.setVisibility(View.GONE);
        hideNavigationDrawer();

        ibtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        btnResetPwd = (ButtonTypeFaced)findViewById(R.id.btn_reset_pwd);
        ibtnBack.setOnClickListener(tabClickListener);
        btnResetPwd.setOnClickListener(tabClickListener);
        String emailCheck = prefs.getStringValues(CommonDef.SharedPrefKeys.USER_EMAIL);
        if(!emailCheck.isEmpty()|| emailCheck!=null)
        {
            // Prefills the field from the stored reset-email preference, so the address can be
            // sent without retyping.
            etEmailResetPwd.setText(prefs.getStringValues(CommonDef.SharedPrefKeys.FORGOT_PASSWORD_USER_EMAIL));
        }
    }
    public void getInputField() {

        // Trimmed, so leading or trailing spaces neither fail the format check nor reach the
        // server.
        email =etEmailResetPwd.getText().toString().trim();
    }
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id){
                case R.id.btn_reset_pwd:
                    CommonMethods.hideSoftKeyboard(ForgotPassword.this);
                    // Focus is cleared so that the next focus gain fires onFocusChange and resets
                    // any error style.
                    etEmailResetPwd.clearFocus();
                    getInputField();
                    if (isValidForm())
                        ResetPassword();
                    else
                        setToastNotification("red");
                    break;
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isValidForm() {
        errMessage = "";
        boolean valid = true;

        if (email.isEmpty()|| email.length()==0) {
            errMessage = "Please provide email address";
            etEmailResetPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etEmailResetPwd.setTextColor(getResources().getColor(R.color.red));
            valid = false;

        }
        else if(!isEmailValid(email)){
            errMessage = "Invalid email address. Please verify and re-enter.";
            etEmailResetPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etEmailResetPwd.setTextColor(getResources().getColor(R.color.red));
            valid = false;

        }
        else {
            errMessage = "";
            valid = true;

        }
        return valid;
    }
    @Override
    public void onBackPressed() {
        opener.Back();
    }

    @Override
    public void onFocusChange(View v, boolean b) {
        int editText = v.getId();
        switch (editText) {
            case R.id.et_email_reset_pwd:
                if (b) {
                    etEmailResetPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etEmailResetPwd.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            default: break;

        }

    }
    /**
     * Empty input returns false without running the pattern. isValidForm never reaches this with
     * empty text, because it checks emptiness first.
     */
    private boolean isEmailValid(String emailAddress){
        boolean isValidEmail = false;
        if (!emailAddress.isEmpty())
            isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
        else
            isValidEmail = false;
        return isValidEmail;
    }
    public void ResetPassword()
    {
        JSONObject obj = null;

        try {
            // The body starts from a parsed one-entry literal and then gains emailAddress, so both
            // keys are sent to the server.
            obj = new JSONObject("{\"content-type\":\"application/json\"}");
            obj.put("emailAddress", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(CommonDef.TAG, "Params=" + obj);
        // Unlike the feedback request, no header map is passed. Request code 8 is what
        // processFinish matches, and replies with any other code are ignored.
        VolleyRequest volleyRequest = new VolleyRequest(ForgotPassword.this, Request.Method.POST, obj, UrlHelper.forgot_password, false, 8);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();

    }

    @Override
    public void processFinish(String result, int requestCode,int statusCode) {

        switch (requestCode)
        {

            case 8:
                LoadForgotPassword(result,statusCode);
                break;

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Styling is reset when the finger lifts; returning false keeps the EditText's own touch
        // handling, such as cursor placement and the keyboard.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            int editText = v.getId();
            switch (editText) {
                case R.id.et_email_reset_pwd:
                    etEmailResetPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etEmailResetPwd.setTextColor(getResources().getColor(R.color.dark));
                    etEmailResetPwd.requestFocus();

                    break;
                default:
                    break;
            }
        }
        return false;
    }
    /**
     * Status 200 returns to sign-in tagged "forgotPassword" without parsing the body. Status 1001
     * shows the result string itself, 404 means the server does not know the address, and all
     * other statuses show a generic retry message.
     */
    public void LoadForgotPassword(String result, int statusCode)
    {
        switch (statusCode)
        {

            case 200:

                opener.SignIn("forgotPassword");
                break;
            case 1001:
                errMessage = result;
                setToastNotification("red");
                break;
            case 404:
                errMessage ="The email address was not found";
                setToastNotification("red");
                break;
            default:
                errMessage = "Error occurred.Please try again";
                setToastNotification("red");
                break;

        }
    }
    private void setToastNotification(String type) {

        // Only "red" and "green" set the text, icon and colour; every call in this class passes
        // "red".
        if (type.equalsIgnoreCase("red")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);

        } else if (type.equalsIgnoreCase("green")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);

        }
        CommonMethods.expand(llErrorToast);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnResetPwd.setEnabled(true);
            }
        };
        // The reset button stays disabled while the banner is open. It is re-enabled by the 3000
        // ms runnable or by a tap on the banner, whichever comes first.
        btnResetPwd.setEnabled(false);
        handler.postDelayed(runnable, 3000);
        // A tap removes the pending collapse so it will not fire again later. Each call installs a
        // new listener bound to that call's runnable only.
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnResetPwd.setEnabled(true);
            }
        });
    }

}
