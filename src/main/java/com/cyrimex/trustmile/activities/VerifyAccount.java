/*
 * Shows the account-verification screen: the stored user email is displayed, and three buttons
 * each send one request carrying the API key from shared preferences (GET to check the link, PUT
 * to resend the email, DELETE to start over). Each request is tagged with code 3, 4 or 5, and
 * processFinishString uses that code to route the reply to the matching Load handler. A handler
 * either moves on, opening deliveries or going back, or sets the shared errMessage field and then
 * calls setToastNotification. That call shows a coloured banner and locks all three buttons for
 * three seconds, or until the banner is tapped.
 */
package com.cyrimex.trustmile.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccount extends BaseActivity implements AsyncInterfaceString{

    TextViewTypeFaced errorToastMsg;
    ImageView errorImg;
    LinearLayout llErrorToast;
    TextViewTypeFaced tvEmailLink;
    ButtonTypeFaced btnClickedLink,btnResendEmail,btnStartOver;
    /**
     * Rebuilt on every button press, so each one holds only the values of the latest request.
     */
    HashMap<String, String> headers,params;
    SharedPreference pref;
    /**
     * Written by the response handlers just before setToastNotification, which reads it as the
     * banner text.
     */
    String errMessage;
    ImageButton ibtnAction,ibtnBack;
    Opener opener;
    /**
     * Created in onCreate on the main thread, so the banner's delayed collapse also runs on the UI
     * thread.
     */
    Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_account;
    }

    @Override
    protected String actionBarTitle() {
        return "VERIFY ACCOUNT";
    }

    @Override
    protected String currentActivity() {
        return "VerifyAccount";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pref must exist before init() runs, because init() reads the stored email and the
        // request methods later read the API key.
        pref = new SharedPreference(this);
        opener=new Opener(this);
        handler=new Handler();
        init();
    }

    // Inititalize all view
    public void init()
    {
        ibtnAction= (ImageButton) findViewById(R.id.ibtn_action);
        ibtnBack= (ImageButton) findViewById(R.id.ibtn_back);
        ibtnAction.setVisibility(View.GONE);
        hideNavigationDrawer();
        ibtnBack.setVisibility(View.GONE);
        llErrorToast= (LinearLayout) findViewById(R.id.ll_error_toast);
        errorToastMsg= (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        errorImg= (ImageView) findViewById(R.id.iv_error_img);
        tvEmailLink= (TextViewTypeFaced) findViewById(R.id.tv_email_link);
        // Shows the email saved under USER_EMAIL, the address the verification link was sent to.
        tvEmailLink.setText(pref.getStringValues(CommonDef.SharedPrefKeys.USER_EMAIL));
        btnClickedLink= (ButtonTypeFaced) findViewById(R.id.btn_clicked_link);
        btnResendEmail= (ButtonTypeFaced) findViewById(R.id.btn_resend_email);
        btnStartOver= (ButtonTypeFaced) findViewById(R.id.btn_start_over);
        //Click Listener
        btnClickedLink.setOnClickListener(tabClickListener);
        btnResendEmail.setOnClickListener(tabClickListener);
        btnStartOver.setOnClickListener(tabClickListener);
    }

    /**
     * A single listener serves all three buttons and picks the action by view id; any other id
     * does nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btn_clicked_link:
                    IClickedLink();
                    break;
                case R.id.btn_resend_email:
                    ResendEmail();
                    break;
                case R.id.btn_start_over:
                    StartOver();
                    break;

            }
        }
    };

    // Hit web service to verify account
    public void IClickedLink()
    {
        headers=new HashMap<>();
        headers.put("X-Consumer-apiKey", pref.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        headers.put("content-type","application/json");
        params=new HashMap<>();
        params.put("test", "test");
        // Request code 3 makes processFinishString send the reply to LoadVerifyAccount; the other
        // two request methods use codes 4 and 5 the same way.
        VolleyStringRequest vsr=new VolleyStringRequest(this,Request.Method.GET,params, UrlHelper.clicked_link,headers,false,3);
        // Registers this activity as the receiver of the reply before the request is started.
        vsr.asyncInterfaceString=this;
        vsr.stringRequest();
    }

    //Resend verification link on user email address
    public void ResendEmail()
    {
        headers=new HashMap<>();
        headers.put("X-Consumer-apiKey", pref.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        headers.put("content-type","application/json");
        params=new HashMap<>();
        params.put("test", "test");
        // Code 4 routes the reply to LoadResendEmail.
        VolleyStringRequest vsr=new VolleyStringRequest(this,Request.Method.PUT,params, UrlHelper.resend_email,headers,false,4);
        vsr.asyncInterfaceString=this;
        vsr.stringRequest();
    }

    //Request start over; goes back on success
    public void StartOver()
    {
        headers=new HashMap<>();
        headers.put("X-Consumer-apiKey", pref.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        headers.put("content-type","application/json");
        params=new HashMap<>();
        params.put("test", "test");
        // Code 5 routes the reply to LoadStartOver.
        VolleyStringRequest vsr=new VolleyStringRequest(this,Request.Method.DELETE,params, UrlHelper.start_over,headers,false,5);
        vsr.asyncInterfaceString=this;
        vsr.stringRequest();
    }

    //Web service responses arrive here, dispatched by request code
    @Override
    public void processFinishString(String result,int reqCode,int responseCode) {
        // The codes here must match the last argument passed to VolleyStringRequest in the three
        // request methods; any other code is ignored.
        switch (reqCode)
        {
            case 3:
                LoadVerifyAccount(result,responseCode);
                break;
            case 4:
                LoadResendEmail(result,responseCode);
                break;
            case 5:
                LoadStartOver(result,responseCode);
        }
    }

    // verify account sync response get here via using switch
    public void LoadVerifyAccount(String result,int responseCode) {
        Log.d("clicked_link", result);
        try {
            switch (responseCode)
            {
                case 200:
                    // A reply without an "account" object throws JSONException, which is only
                    // printed below, so no banner appears and the buttons stay enabled.
                    JSONObject accountInfoEntity = new JSONObject(result).getJSONObject("account");
                    // The value's string form must equal "true"; anything else, for example
                    // "false", keeps the user on this screen with a red banner.
                    if(!accountInfoEntity.getString("emailVerified").equals("true"))
                    {
                        errMessage="Please verify your email address";
                        setToastNotification("red");
                    }
                    else
                    {
                        // The account is verified, so control passes to the deliveries screen, and
                        // finish() removes this screen from the back stack.
                        opener.MyDeliveries("verifyAccount");
                        finish();
                    }

                    break;
                case 1001:
                    // For response code 1001 the raw result string itself becomes the banner text.
                    errMessage=result;
                    setToastNotification("red");
                    break;
                default:
                    errMessage="Error occurred.Please try again";
                    setToastNotification("red");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Resend email ws sync response is getting here via switch
    public void LoadResendEmail(String result,int responseCode)
    {
        Log.d("resend_email", result);
        switch (responseCode)
        {
            // Only a 200 reply gives the green banner; every other code gives red.
            case 200:
                errMessage="We have re-sent the verification email";
                setToastNotification("green");
                break;
            case 401:
                errMessage="Unauthorized";
                setToastNotification("red");
                break;
            case 422:
                errMessage="Verification failed. Missing field";
                setToastNotification("red");
                break;
            case 1001:
                errMessage=result;
                setToastNotification("red");
                break;
            default:
                // Any code not listed, such as 500, falls through to this generic message.
                errMessage="Error occurred.Please try again";setToastNotification("red");
                break;
        }
    }

    // all cases of ws response of start over is handling here
    public void LoadStartOver(String result,int responseCode)
    {
        Log.d("clicked_link", result);
        Log.d("resend_email", result);

        switch (responseCode)
        {
            // Success shows no banner and simply leaves through opener.Back().
            case 200:
                opener.Back();
                break;
            case 401:
                errMessage="Unauthorized";
                setToastNotification("red");
                break;
            // 409 is answered with its own message, saying the email on the account is already
            // verified.
            case 409:
                errMessage="The email address on the account is already verified";
                setToastNotification("red");
                break;
            case 1001:
                errMessage=result;
                setToastNotification("red");
                break;
            default:
                errMessage="Error occurred.Please try again";
                setToastNotification("red");
                break;
        }
    }

    // customize toast notification
    private void setToastNotification(String type) {
        // The type is matched without regard to case. Any value other than red or green leaves the
        // previous text and colours but still expands the banner.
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
        //action called after 3000 milliseconds delay
        final Runnable runnable=new Runnable() {
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnClickedLink.setEnabled(true);
                btnStartOver.setEnabled(true);
                btnResendEmail.setEnabled(true);
            }
        };
        // The buttons stay disabled while the banner is open, so a new request cannot start until
        // the collapse runs.
        btnClickedLink.setEnabled(false);
        btnResendEmail.setEnabled(false);
        btnStartOver.setEnabled(false);
        // After 3000 ms the runnable collapses the banner and turns the buttons back on.
        handler.postDelayed(runnable, 3000);

        // Tapping the banner cancels the pending delayed collapse and does the same work at once;
        // each call installs a fresh listener tied to its own runnable.
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnClickedLink.setEnabled(true);
                btnStartOver.setEnabled(true);
                btnResendEmail.setEnabled(true);

            }
        });

    }
}
