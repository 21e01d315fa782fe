/*
 * Screen that lets a signed-in user change their password. Tapping the change button clears focus,
 * copies the trimmed text of the three fields into instance fields, and validates it in a fixed
 * order. It then either posts the old and new password as JSON with the stored API key header, or
 * shows the first error in a sliding toast bar. The reply comes back through processFinish under
 * request code 9 and is mapped by status code to navigation or an error message. Focus and touch
 * listeners restore a field's normal styling once the user returns to a field that was marked red.
 */
package com.cyrimex.trustmile.activities;

import android.os.Bundle;
import android.os.Handler;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback for network replies, focus changes and touches, so one instance
 * is registered on all three password fields and tells them apart by view id.
 */
public class ResetPassword extends BaseActivity implements AsyncInterface, View.OnFocusChangeListener, View.OnTouchListener {

    ImageButton ibtnAction, ibtnBack;
    LinearLayout llErrorToast;
    ImageView errorImg;
    TextViewTypeFaced errorToastMsg;
    ButtonTypeFaced btnChangePwd;
    /**
     * Text shown by setToastNotification; isValidForm or LoadResetPassword assign it just before
     * each toast call, so it must be set before that call.
     */
    private String errMessage;
    /**
     * Created in onCreate and used to schedule and cancel the toast bar's automatic collapse.
     */
    Handler handler;
    private EditText etCurrentPwd, etNewPwd, etNewConformPwd;
    /**
     * Trimmed copies of the field text, filled by getInputField and read by isValidForm and
     * ChangePassword; they hold stale values until getInputField runs again.
     */
    private String currentPwd, newPwd, conformNewPwd;
    TextViewTypeFaced tvEmailAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected String actionBarTitle() {
        return "MY LOGIN";
    }

    @Override
    protected String currentActivity() {
        return "ResetPassword";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must exist before any toast is shown, because setToastNotification posts to it.
        handler = new Handler();
        init();
    }

    /**
     * initialize the views
     */
    public void init() {

        ibtnAction = (ImageButton) findViewById(R.id.ibtn_action);
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        btnChangePwd = (ButtonTypeFaced) findViewById(R.id.btn_change_pwd);
        tvEmailAddress = (TextViewTypeFaced) findViewById(R.id.tv_email_address_link);
        // Shows the email saved in preferences under the USER_EMAIL key.
        tvEmailAddress.setText(prefs.getStringValues(CommonDef.SharedPrefKeys.USER_EMAIL));

        etCurrentPwd = (EditText) findViewById(R.id.et_current_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewConformPwd = (EditText) findViewById(R.id.et_conform_new_pwd);

        etCurrentPwd.setOnFocusChangeListener(this);
        etNewPwd.setOnFocusChangeListener(this);
        etNewConformPwd.setOnFocusChangeListener(this);
        etCurrentPwd.setOnTouchListener(this);
        etNewPwd.setOnTouchListener(this);
        etNewConformPwd.setOnTouchListener(this);

        ibtnBack.setOnClickListener(tabClickListener);
        btnChangePwd.setOnClickListener(tabClickListener);


    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_change_pwd:
                    // Clearing focus first means the next tap on a field marked red fires
                    // onFocusChange with focus gained, which resets its styling.
                    etCurrentPwd.clearFocus();
                    etNewPwd.clearFocus();
                    etNewConformPwd.clearFocus();
                    // Order matters: validation and the request both read the values captured
                    // here.
                    getInputField();
                    if (isValidForm()) {
                        ChangePassword();
                    } else {
                        // The message was set by isValidForm; the toast also disables this button
                        // for three seconds.
                        setToastNotification("red");
                    }
                    break;
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * method will get input from field
     */
    public void getInputField() {

        currentPwd = etCurrentPwd.getText().toString().trim();
        newPwd = etNewPwd.getText().toString().trim();
        conformNewPwd = etNewConformPwd.getText().toString().trim();

    }

    /**
     * @return true if validation is success
     */
    private boolean isValidForm() {
        // Checks stop at the first failure, so only one field is marked and one message is shown.
        // For example, current "abc12345", new "secret12" and confirm "secret13" each have 8
        // characters and pass the length checks, then fail on the mismatch, which marks only the
        // confirm field.
        boolean result = false;
        errMessage = "";

        if (currentPwd.isEmpty() || currentPwd.length() == 0) {
            errMessage = "Please provide current password";
            etCurrentPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etCurrentPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (currentPwd.length() < 8) {
            errMessage = "Password must be at least 8 characters long.";
            etCurrentPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etCurrentPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (newPwd.isEmpty() || newPwd.length() == 0) {
            errMessage = "Please provide new password";
            etNewPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etNewPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (newPwd.length() < 8) {
            errMessage = "Password must be at least 8 characters long.";
            etNewPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etNewPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (conformNewPwd.isEmpty() || newPwd.length() == 0) {
            errMessage = "Please provide new password again";
            etNewConformPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etNewConformPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (conformNewPwd.length() < 8) {
            errMessage = "Password must be at least 8 characters long.";
            etNewConformPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etNewConformPwd.setTextColor(getResources().getColor(R.color.red));
        } else if (!conformNewPwd.equals(newPwd)) {
            errMessage = "Password did not match";
            etNewConformPwd.setBackgroundResource(R.drawable.edit_error_stroke);
            etNewConformPwd.setTextColor(getResources().getColor(R.color.red));
        } else {
            errMessage = "";
            result = true;
        }

        return result;
    }


    //**************method for making API call************

    /**
     * method will call the API to change the password
     */
    public void ChangePassword() {

        HashMap<String, String> headers = new HashMap<String, String>();
        // The headers carry the JSON content type and the API key from preferences.
        headers.put("content-type", "application/json");
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));

        JSONObject obj = null;

        try {
            obj = new JSONObject(("{\"content-type\":\"application/json\"}"));
            // The body sends the new and old passwords under these two keys.
            obj.put("newPassword", newPwd);

            obj.put("oldPassword", currentPwd);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // 9 = reset password request code
        VolleyRequest volleyRequest = new VolleyRequest(this, Request.Method.POST, obj, headers, UrlHelper.reset_password, 9);
        // The reply is delivered to processFinish on this activity, tagged with request code 9.
        volleyRequest.asyncInterface = this;
        volleyRequest.request();

    }

    @Override
    public void processFinish(String result, int requestCode, int statusCode) {
        // Only request code 9 is handled; replies with any other code are ignored.
        switch (requestCode) {
            case 9:
                LoadResetPassword(result, statusCode);
                break;
        }
    }

    public void LoadResetPassword(String result, int statusCode) {
        try {
            switch (statusCode) {
                case 200:


                    JSONObject registerJSON = new JSONObject(result);

                    // The value is unused, but getString throws JSONException when the key is
                    // missing. The catch below absorbs it and navigation is skipped, so a 200
                    // reply without correlationID leaves the user on this screen with no message.
                    registerJSON.getString("correlationID");


                    // On success, navigation is handed to opener with the tag "resetPassword".
                    opener.MyDeliveries("resetPassword");

                    break;
                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;
                case 403:
                    errMessage = "Current password is incorrect";
                    setToastNotification("red");
                    break;
                case 422:
                    errMessage = "The new password did not meet complexity requirements";
                    setToastNotification("red");
                    break;
                // 1001 lies outside the HTTP status range; for it, the raw result string is shown
                // unchanged as the message.
                case 1001:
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
    public void onFocusChange(View v, boolean b) {

        // Styling is restored only when a field gains focus; losing focus leaves any red marking
        // in place.
        switch (v.getId()) {
            case R.id.et_current_pwd:
                if (b) {
                    etCurrentPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etCurrentPwd.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.et_new_pwd:
                if (b) {
                    etNewPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etNewPwd.setTextColor(getResources().getColor(R.color.dark));
                }
                break;

            case R.id.et_conform_new_pwd:
                if (b) {
                    etNewConformPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etNewConformPwd.setTextColor(getResources().getColor(R.color.dark));
                }

            default:
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The code acts on finger lift, resetting the field's style and requesting focus.
        // Returning false lets the EditText still handle the touch itself, for example placing the
        // cursor.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {

                case R.id.et_current_pwd:
                    etCurrentPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etCurrentPwd.setTextColor(getResources().getColor(R.color.dark));
                    etCurrentPwd.requestFocus();
                    break;
                case R.id.et_new_pwd:
                    etNewPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etNewPwd.setTextColor(getResources().getColor(R.color.dark));
                    etNewPwd.requestFocus();
                    break;
                case R.id.et_conform_new_pwd:
                    etNewConformPwd.setBackgroundResource(R.drawable.border_edit_view);
                    etNewConformPwd.setTextColor(getResources().getColor(R.color.dark));
                    etNewConformPwd.requestFocus();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * shows errMessage in the toast bar, styled by type ("red" or "green")
     */
    private void setToastNotification(String type) {
        // A type other than "red" or "green" leaves the text, icon and colour unchanged, but the
        // bar is still expanded.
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
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnChangePwd.setEnabled(true);

            }
        };
        // The button stays disabled while the toast shows, so repeated taps cannot stack toasts or
        // send requests. It is enabled again after 3000 ms or when the bar is tapped.
        btnChangePwd.setEnabled(false);
        handler.postDelayed(runnable, 3000);
        // Tapping the bar cancels the pending collapse so it does not run on a bar that is already
        // closed. Each call replaces the earlier click listener with one bound to its own
        // runnable.
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnChangePwd.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation goes through opener instead of the default activity behaviour.
        opener.Back();
    }
}
