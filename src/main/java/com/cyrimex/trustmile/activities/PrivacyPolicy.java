/*
 * Fetches the privacy policy from privacy_policy as a GET with empty headers and parameters, using
 * request code 6, and shows the returned HTML in a WebView with JavaScript enabled.
 * processFinishString routes code 6 to LoadPrivacyPolicy. Status 200 loads the page, 1001 shows
 * the response text in a banner that collapses after 3000 ms, and any other status shows nothing.
 * The back button and system Back both end in opener.Back().
 */
package com.cyrimex.trustmile.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

public class PrivacyPolicy extends BaseActivity implements AsyncInterfaceString {
	Opener opener;
	SharedPreference prefs;
	ImageButton ibtnBack, ibtnAction;
	HashMap<String, String> headers, params;
	WebView wvPrivacyPolicy;
	private String errMessage;
	LinearLayout  llErrorToast;
	TextViewTypeFaced  errorToastMsg;

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ibtn_back:
				onBackPressed();
				break;


			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_privacy_policy;
	}

	@Override
	protected String actionBarTitle() {
		return "PRIVACY POLICY";
	}

	@Override
	protected String currentActivity() {
		return "PrivacyPolicy";
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opener = new Opener(PrivacyPolicy.this);
		prefs = new SharedPreference(PrivacyPolicy.this);
		init();
	}

	public void init() {
		ibtnAction = (ImageButton) findViewById(R.id.ibtn_action);
		// The action button is hidden and the navigation drawer is turned off, so only the back
		// button stays usable.
		ibtnAction.setVisibility(View.GONE);
		hideNavigationDrawer();
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
		llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
		wvPrivacyPolicy = (WebView) findViewById(R.id.wv_privacy_policy);
		ibtnBack.setOnClickListener(tabClickListener);
		ShowPrivacyPolicy();
	}

	public void ShowPrivacyPolicy(){
		headers = new HashMap<String, String>();
		params = new HashMap<String, String>();

		// A new request is built on every call with code 6, which processFinishString matches.
		VolleyStringRequest vsr = new VolleyStringRequest(PrivacyPolicy.this, Request.Method.GET, params, UrlHelper.privacy_policy, headers, false, 6);
		vsr.asyncInterfaceString = PrivacyPolicy.this;
		vsr.stringRequest();
	}

	@Override
	public void processFinishString(String result, int requestCode,
			int statusCode) {
		switch (requestCode) {
		case 6:
			LoadPrivacyPolicy(result, statusCode);
			break;
		default:
			break;
		}
	}

	public void LoadPrivacyPolicy(String result, int statusCode) {
		Log.d("clicked_link", result);
		// Created on each call, on the thread that delivers the response. The Handler constructor
		// with no arguments needs a Looper on that thread.
		Handler handler=new Handler();

		switch (statusCode) {

		case 200: //success
			String mime = "text/html";
			String encoding = "utf-8";
			wvPrivacyPolicy.getSettings().setJavaScriptEnabled(true);
			wvPrivacyPolicy.setBackgroundColor(Color.TRANSPARENT);
			// With a null base URL the page loads as about:blank, so any relative links or
			// resources in the HTML have no host to resolve against.
			wvPrivacyPolicy.loadDataWithBaseURL(null, result, mime, encoding, null);
			break;

		case 1001:
			// Only the text is set here. The icon and background stay as the layout defines them,
			// unlike the red/green banners in MyDeliveries.
			errorToastMsg.setText(result);
			CommonMethods.expand(llErrorToast);
			handler.postDelayed(new Runnable() {
				public void run() {
					CommonMethods.collapse(llErrorToast);}
			}, 3000);
			break;
		}
	}


	@Override
	public void onBackPressed()
	{
		// Both the back button and system Back end here and leave through the shared Opener.
		opener.Back();
	}
}
