/*
 * Sends one HTTP request for an activity and reports the result to an AsyncInterfaceString
 * callback, along with the caller's request code and a status code. stringRequest picks the path.
 * Method 1 without an image is a Volley StringRequest that posts form params. Method 1 with an
 * image is a background multipart upload through Apache HttpClient. Any other method is sent as a
 * Volley request of that method. An optional progress dialog, controlled by showPd, is shown
 * before sending and dismissed when the result arrives, so asyncInterfaceString and showPd must be
 * set before stringRequest is called.
 */
package com.cyrimex.trustmile.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.alerts.Alerts;
import com.cyrimex.trustmile.errorHandler.VolleyErrorHandler;
import com.cyrimex.trustmile.helpers.AppController;
import com.cyrimex.trustmile.helpers.CommonDef;

import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class VolleyStringRequest {
    private static final String TAG = VolleyStringRequest.class.getSimpleName();
    Activity activity;
    HashMap<String, String> headers = new HashMap<>();
    Alerts alerts;
    HashMap<String, String> params;
    String url, deviceId;
    int method, requestCode;
    /**
     * Starts as null and is never assigned inside this class; every result path calls
     * processFinishString on it, so the caller must set it before stringRequest runs.
     */
    public AsyncInterfaceString asyncInterfaceString = null;
    /**
     * Holds the last HTTP status seen. parseNetworkResponse or doInBackground writes it, and the
     * result callbacks read it. It stays 0 when no response was parsed.
     */
    private int mStatusCode = 0;
    File mImageFile;
    ProgressDialog pd;
    boolean postImage = false;
    VolleyErrorHandler volleyErrorHandler;
    SharedPreference prefs;
    Opener opener;
    /**
     * When false, no dialog is created and pd stays null; every show and dismiss below checks this
     * flag first.
     */
    public boolean showPd = true;

    /**
     * Only stores the arguments; nothing is sent until stringRequest. The headers argument
     * replaces the empty map the field starts with.
     */
    public VolleyStringRequest(Activity act, int method, HashMap<String, String> params, String url, HashMap<String, String> headers, boolean
            postImage, int requestCode) {
        this.activity = act;
        this.method = method;
        this.params = params;
        this.url = url;
        this.headers = headers;
        this.postImage = postImage;
        this.requestCode = requestCode;
    }

    /**
     * Shows a non-cancellable dialog with the loading message, only when showPd is true; being a
     * dialog, it must be called from the UI thread.
     */
    void initProgressDialog() {
        if (showPd) {
            pd = new ProgressDialog(activity);
            pd.setMessage(activity.getResources().getString(R.string.loading_msg));
            pd.setCancelable(false);
            pd.show();
        }
    }

    public void stringRequest() {
        initProgressDialog();
        // 1 is Volley's POST method code; for example, 0 (GET) or any other value goes to
        // doGetRequest.
        if (method == 1)
        {
            if (postImage) {
                // For image uploads, params must contain "img_url" holding a local file path.
                mImageFile = new File(this.params.get("img_url").toString());
                doPostRequestWithImage();
            } else {
                doPostRequest();
            }
        }
        else
        {
            doGetRequest();
        }
    }

    /**
     * For normal POST request
     */
    void doPostRequest() {

        System.out.print("Alex is testing "+params.toString());

        // Volley delivers both listeners on the main thread. On success, the body is passed along
        // with mStatusCode, which parseNetworkResponse has already set.
        StringRequest sr = new StringRequest(method, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response.toString());

                        asyncInterfaceString.processFinishString(response, requestCode, mStatusCode);
                        if (showPd) {
                            if (pd.isShowing())
                                pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection is reported as a fixed message with code 1001. Any other
                // error gives an empty string and the HTTP status, or 0 when no response came
                // back, as with a timeout.
                if (error instanceof NoConnectionError){
                    asyncInterfaceString.processFinishString("Internet connection not available.", requestCode, 1001);
                }else {
                    int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    asyncInterfaceString.processFinishString("", requestCode, status);
                }
                if (showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the request body for POST.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                System.out.println(headers.toString());
                return headers;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    mStatusCode = response.statusCode;
                }
                return super.parseNetworkResponse(response);
            }
        };

        int socketTimeout = CommonDef.SOCKET_TIME_OUT;
        // With one retry, a timed-out request is sent once more. The backoff of 1.0 makes Volley
        // add the current timeout again, so with timeout T the retry waits 2T.
        int maxRetries = 1;
        float backOffMultiplier = 1.0f;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                maxRetries,
                backOffMultiplier);
        sr.setRetryPolicy(policy);
        AppController.getInstance(). addToRequestQueue(sr);
    }

    /**
     * For normal GET request
     */
    void doGetRequest() {
        // Mirrors doPostRequest with this.method. For a GET, Volley sends no body, so params reach
        // the server only if the url already carries them.
        StringRequest sr = new StringRequest(this.method, this.url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        asyncInterfaceString.processFinishString(response, requestCode, mStatusCode);
                        if (showPd) {
                            if (pd.isShowing())
                                pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError){
                    asyncInterfaceString.processFinishString("Internet connection not available.", requestCode, 1001);
                }else {
                    int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    asyncInterfaceString.processFinishString("", requestCode, status);
                }
                if (showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                System.out.println("Headers: "+headers);
                return headers;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    mStatusCode = response.statusCode;
                }
                return super.parseNetworkResponse(response);
            }
        };

        int socketTimeout = CommonDef.SOCKET_TIME_OUT;
        int maxRetries = 1;
        float backOffMultiplier = 1.0f;

        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                maxRetries,
                backOffMultiplier);
        sr.setRetryPolicy(policy);
        AppController.getInstance(). addToRequestQueue(sr);
    }

    /**
     * For Multipart request
     */
    public void doPostRequestWithImage() {
        // Builds a new task on each call, because an AsyncTask instance can be executed only once.
        PostImageWithData postImageWithData = new PostImageWithData();
        postImageWithData.execute();
    }

    /**
     * doInBackground runs the upload off the main thread, while onPreExecute and onPostExecute run
     * on the UI thread, where the dialog and callback are handled.
     */
    public class PostImageWithData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown again here with upload-specific settings, on top of
            // initProgressDialog, when there is one.
            if (showPd) {
                pd.setMessage(activity.getResources().getString(R.string.loading_msg));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (showPd)
                pd.dismiss();
            // Called after the dialog is dismissed. s is empty unless the status was 200.
            asyncInterfaceString.processFinishString(s, requestCode, mStatusCode);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String responseText = "";
            HttpPost httppost = new HttpPost(url);

            int statusCode = 0;
            // The file at the "img_url" path is sent as the "profile_image" part, labelled
            // image/jpeg, whatever its real format.
            File file = new File(params.get("img_url"));

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addBinaryBody("profile_image",
                    file,
                    ContentType.create("image/jpeg"),
                    file.getName());

            // Both are created on the background thread; prefs supplies the stored key for the
            // user_id header.
            prefs = new SharedPreference(activity);
            opener = new Opener(activity);

            // Every request parameter is also sent as a text part
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // The loop covers all entries, so "img_url" itself is also sent as a text part.
                builder.addTextBody(key, value, ContentType.DEFAULT_BINARY);
            }

            // The user id header is taken from the stored API key
            if (headers != null) {
                // Only whether the headers map is null matters here; its contents are not copied
                // to this request.
                httppost.setHeader("user_id", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
            }


            //Setting timeout
            HttpParams httpParameters = new BasicHttpParams();
            // The same constant serves as both connect and read timeout, and this path has no
            // retry, unlike the Volley paths.
            int timeoutConnection = CommonDef.SOCKET_TIME_OUT;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = CommonDef.SOCKET_TIME_OUT;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpEntity entity = builder.build();
            httppost.setEntity(entity);

            // Making server call
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse response;

            try {
                response = httpclient.execute(httppost);

                StatusLine statusLine = response.getStatusLine();
                statusCode = statusLine.getStatusCode();
                // Stored on the field so that onPostExecute can pass it to the callback.
                mStatusCode = statusCode;

                // The body is read only for status 200. Any other status, or an IOException, hands
                // an empty string to the callback, with the status, or 0 when nothing came back.
                if (statusCode == 200) {
                    HttpEntity r_entity = response.getEntity();
                    responseText = EntityUtils.toString(r_entity);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the connection manager is shut down whether execute returned
                // or threw.
                httpclient.getConnectionManager().shutdown();
            }

            return responseText;
        }
    }
}
