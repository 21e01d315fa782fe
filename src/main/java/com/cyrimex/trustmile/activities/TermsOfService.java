/*
 * Shows the terms of service. On creation it sends a GET through VolleyStringRequest with empty
 * params and headers and request code 7, and the reply returns through processFinishString to
 * LoadTermsOfService. Status 200 renders the returned HTML in the WebView; status 1001 puts the
 * result text in the error banner, which collapses after three seconds.
 */
package com.cyrimex.trustmile.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.HashMap;

public class TermsOfService extends BaseActivity implements AsyncInterfaceString {

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
            }
        }
    };

    Opener opener;
    ImageButton ibtnAction, ibtnBack;
    WebView wvTermsOfService;
    HashMap<String, String> headers, params;
    SharedPreference prefs;
    private String errMessage;
    TextViewTypeFaced errorToastMsg;
    LinearLayout llErrorToast;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms_of_service;
    }

    @Override
    protected String actionBarTitle() {
        return "TERMS OF SERVICE";
    }

    @Override
    protected String currentActivity() {
        return "TermsOfService";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        opener = new Opener(this);
        prefs = new SharedPreference(this);
        inti();
    }

    /**
     * Starts the request only after the WebView and banner views are looked up, so the reply
     * always has views to fill.
     */
    public void inti() {
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        ibtnAction=(ImageButton)findViewById(R.id.ibtn_action);
        ibtnAction.setVisibility(View.GONE);
        hideNavigationDrawer();
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        wvTermsOfService = (WebView) findViewById(R.id.wv_terms_of_service);
        ibtnBack.setOnClickListener(tabClickListener);

        ShowTermsOfService();
    }

    public void ShowTermsOfService() {
        headers = new HashMap< String,String >();
        params = new HashMap< String,String >();

        // Request code 7 marks this reply for processFinishString, and asyncInterfaceString must
        // be set before stringRequest() is called.
        VolleyStringRequest vsr = new VolleyStringRequest(this,Request.Method.GET,
                params,UrlHelper.terms_of_service,headers,false,7);
        vsr.asyncInterfaceString = this;
        vsr.stringRequest();
    }

    @Override
    public void processFinishString(String result, int requestCode , int statusCode) {
        // Only request code 7 is handled.
        switch (requestCode){
            case 7:
                LoadTermsOfService(result,statusCode);
                break;
        }
    }

    public void LoadTermsOfService(String result, int statusCode) {
        Log.d("clicked_link", result);
        final Handler handler = new Handler();
        // Status codes other than 200 and 1001 do nothing, which leaves the WebView blank with no
        // message.
        switch (statusCode){
            case 200:
                String mime = "text/html";
                String encoding = "utf-8";
                WebSettings settings = wvTermsOfService.getSettings();
                // JavaScript is enabled before loading, so scripts in the returned page run.
                settings.setJavaScriptEnabled(true);
                wvTermsOfService.setBackgroundColor(Color.TRANSPARENT);
                // With a transparent background the activity shows behind the page;
                // loadDataWithBaseURL with a null base URL renders the response text directly as
                // UTF-8 HTML instead of fetching a URL.
                wvTermsOfService.loadDataWithBaseURL(null, result, mime, encoding, null);
                break;
            case 1001:
                errorToastMsg.setText(result);
                CommonMethods.expand(llErrorToast);
                // No click handler is set on the banner here, so it closes only when this runnable
                // fires after 3000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonMethods.collapse(llErrorToast);
                    }
                }, 3000);
                break;
        }

    }
    @Override
    public void onBackPressed() {
        // Back navigation goes to Opener; the default finish is never called.
        opener.Back();
    }
}
