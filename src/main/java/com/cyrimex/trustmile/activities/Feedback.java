/*
 * Collects a sender name and feedback text, pairs them with the email kept in shared preferences,
 * and posts them as JSON with an API-key header through VolleyRequest. A send tap hides the
 * keyboard, reads the fields and validates them, then either sends or shows an error banner. The
 * reply returns through processFinish under request code 19 and is routed by status either to the
 * deliveries screen or to the banner. Validation paints a failing field red, and a touch or focus
 * gain on that field restores its normal style. While the banner is open the send button stays
 * disabled, until the banner collapses after three seconds or is tapped.
 */
package com.cyrimex.trustmile.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends BaseActivity implements AsyncInterface,
        View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Filled by getInputField on each send tap; email is read from preferences, not from an
     * editable view.
     */
    private String name;
    private String email;
    private String yourFeedback;

    /**
     * Text shown by setToastNotification; isValidForm or loadSendFeedback sets it just before the
     * banner is shown.
     */
    private String errMessage;


    ImageButton ibtnBack;
    LinearLayout llErrorToast;
    TextViewTypeFaced errorToastMsg, tvSenderEmail;
    ImageView errorImg;
    EditText etName;
    EditText etYourFeedback;
    ButtonTypeFaced btnSendFeedback;

    Opener opener;
    SharedPreference prefs;
    /**
     * Created in onCreate on the UI thread; it schedules the banner's delayed collapse.
     */
    Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected String actionBarTitle() {
        return "FEEDBACK";

    }

    @Override
    protected String currentActivity() {
        return "Feedback";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers must exist before init runs, because init reads the stored email through
        // prefs.
        opener = new Opener(this);
        prefs = new SharedPreference(this);
        handler = new Handler();
        init();
    }
    public void init()
    {

        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);

        etName = (EditText) findViewById(R.id.et_feedback_name);
        etYourFeedback = (EditText)findViewById(R.id.et_your_feedback);
        tvSenderEmail = (TextViewTypeFaced)findViewById(R.id.tv_feedback_email);
        // The sender email is only displayed; getInputField later reads the same preference key
        // rather than this view.
        tvSenderEmail.setText(prefs.getStringValues(CommonDef.SharedPrefKeys.USER_EMAIL));

        btnSendFeedback = (ButtonTypeFaced)findViewById(R.id.btn_send_feedback);
        // Both listeners go on each field so that either a tap or a focus gain clears red error
        // styling left by isValidForm.
        etName.setOnTouchListener(this);
        etName.setOnFocusChangeListener(this);
        etYourFeedback.setOnTouchListener(this);
        etYourFeedback.setOnFocusChangeListener(this);

        btnSendFeedback.setOnClickListener(tabClickListener);
        ibtnBack.setOnClickListener(tabClickListener);
    }
    public void getInputField() {
        email = prefs.getStringValues(CommonDef.SharedPrefKeys.USER_EMAIL);
        name = etName.getText().toString();
        yourFeedback = etYourFeedback.getText().toString();
    }


    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tab = view.getId();
            switch (tab) {
                case R.id.btn_send_feedback:
                    // Focus is cleared so that the next focus gain on a field fires onFocusChange
                    // and resets any error style.
                    CommonMethods.hideSoftKeyboard(Feedback.this);
                    etName.clearFocus();
                    etYourFeedback.clearFocus();
                    // Fields must be read before validation, since isValidForm checks the name and
                    // yourFeedback fields rather than the views.
                    getInputField();
                    if (isValidForm())
                        sendFeedback();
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
        // Only the first failing field is flagged: with an empty name, an empty feedback box stays
        // unmarked until the name is filled. The text is not trimmed, so input of only spaces
        // passes.
        if (name.isEmpty() || name.length() == 0) {
            errMessage = "Please provide full name";
            etName.setBackgroundResource(R.drawable.edit_error_stroke);
            etName.setTextColor(getResources().getColor(R.color.red));
            valid = false;

        }
        else if (yourFeedback.isEmpty() ||yourFeedback.length() == 0) {
            errMessage = "Please provide feedback";
            etYourFeedback.setBackgroundResource(R.drawable.edit_error_stroke);
            etYourFeedback.setTextColor(getResources().getColor(R.color.red));

            valid = false;
        }else {
            errMessage = "";
            valid = true;

        }
        return valid;
    }
    @Override
    public void onFocusChange(View v, boolean b) {
        int editText = v.getId();

        switch (editText) {
            case R.id.et_feedback_name:
                if (b) {
                    etName.setBackgroundResource(R.drawable.border_edit_view);
                    etName.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.et_your_feedback:
                if (b) {
                    etYourFeedback.setBackgroundResource(R.drawable.border_edit_view);
                    etYourFeedback.setTextColor(getResources().getColor(R.color.dark));

                }
                break;
            default:
                break;

        }

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Styling is reset when the finger lifts; returning false lets the EditText still handle
        // the touch, so the cursor and keyboard behave normally.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            int editText = v.getId();
            switch (editText) {
                case R.id.et_feedback_name:
                    etName.setBackgroundResource(R.drawable.border_edit_view);
                    etName.setTextColor(getResources().getColor(R.color.dark));
                    etName.requestFocus();

                    break;
                case R.id.et_your_feedback:
                    etYourFeedback.setBackgroundResource(R.drawable.border_edit_view);
                    etYourFeedback.setTextColor(getResources().getColor(R.color.dark));
                    etYourFeedback.requestFocus();
                    break;
                default:
                    break;
            }
        }
        return false;
    }
    public void sendFeedback(){
        HashMap<String, String> headers = new HashMap<String, String>();
        // The headers carry the JSON content type and the stored API key; the body carries the
        // name, the message and the email from preferences.
        headers.put("Content-Type", "application/json");
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        JSONObject obj = new JSONObject();
        try {

            obj.put("consumerName", name);
            obj.put("feedbackMessage", yourFeedback);
            obj.put("consumerEmail", email);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever keys
            // were added.
            e.printStackTrace();
        }

        Log.d(CommonDef.TAG, "feedbackDeliveryParams=" + obj);
        // Request code 19 is what processFinish matches to send this reply to loadSendFeedback.
        VolleyRequest volleyRequest = new VolleyRequest(Feedback.this, Request.Method.POST, obj, headers, UrlHelper.feedback, 19);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }
    @Override
    public void onBackPressed() {
        opener.Back();
    }

    @Override
    public void processFinish(String result, int requestCode, int statusCode) {
        switch (requestCode)
        {
            case 19:
                loadSendFeedback(result,statusCode);
                break;
        }
    }

    /**
     * Status 200 opens the deliveries screen tagged "feedback", but only after the body parses. If
     * parsing fails, the JSONException is only logged and the user stays here with no banner.
     * Status 1001 shows the result string itself as the message, and 401 and all other codes show
     * fixed text.
     */
    public void loadSendFeedback(String result, int statusCode)
    {
        try {
            switch (statusCode)
            {
                case 200:
                    JSONObject objFeed= new JSONObject(result);
                    // throws if the response carries no correlation ID
                    objFeed.getString("correlationID");
                    opener.MyDeliveries("feedback");
                    break;
                case 1001:
                    errMessage = result;
                    setToastNotification("red");
                    break;
                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;
                default:
                    errMessage = "Error occurred.Please try again";
                    setToastNotification("red");
                    break;

            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Only "red" and "green" set the text, icon and colour; any other type would expand the banner
     * with its previous contents. Every call in this class passes "red".
     */
    private void setToastNotification(String type) {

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
                btnSendFeedback.setEnabled(true);
            }
        };
        // The button is disabled while the banner is open so that repeated taps cannot stack
        // sends. It is re-enabled by the 3000 ms runnable or by a tap on the banner, whichever
        // comes first.
        btnSendFeedback.setEnabled(false);
        handler.postDelayed(runnable, 3000);
        // A tap removes the pending collapse so it does not run a second time. Each call replaces
        // this listener, so a tap cancels only the runnable from the latest call.
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnSendFeedback.setEnabled(true);
            }
        });
    }
}
