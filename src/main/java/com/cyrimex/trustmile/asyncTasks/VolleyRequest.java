/*
 * Sends one JSON request through Volley and passes the result to
 * asyncInterface.processFinish(body, requestCode, status). The caller builds it with a method, a
 * URL, a JSON body and optional headers, sets asyncInterface and showPd, then calls request().
 * request() shows a progress dialog and picks the POST, PUT, DELETE or GET path. Each request
 * records the HTTP status in mStatusCode while parsing, and its listeners report the body or ""
 * with that status, or a fixed message with 1001 when there is no connection, then dismiss the
 * dialog. GET, POST and PUT go through the AppController queue, and DELETE goes through a queue of
 * its own that is stopped once an answer arrives.
 */
package com.cyrimex.trustmile.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.alerts.Alerts;
import com.cyrimex.trustmile.errorHandler.VolleyErrorHandler;
import com.cyrimex.trustmile.helpers.AppController;
import com.cyrimex.trustmile.helpers.CommonDef;

import com.cyrimex.trustmile.helpers.MySSLSocketFactory;
import com.cyrimex.trustmile.helpers.OwnHttpClientStack;
import com.cyrimex.trustmile.interfaces.AsyncInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest {

    private JSONObject objP;
    private JSONObject objH;
    /**
     * Starts empty so a request built without headers sends none. The second constructor replaces
     * the map with the caller's own.
     */
    HashMap<String,String> headers = new HashMap<>();
    HashMap<String,String> params ;

    File mImageFile;
    boolean postImage=false;

    /**
     * Written in parseNetworkResponse before Volley delivers the response, then read by the
     * listeners. It stays 0 when no response is parsed.
     */
    private int mStatusCode =0;
    /**
     * Must be set before request(), because every listener and onPostExecute call it without a
     * null check.
     */
    public AsyncInterface asyncInterface=null;

    int method;
    String url;
    /**
     * Read both in request() and in every callback, so it has to be set before request() and left
     * unchanged until the callback runs.
     */
    public boolean showPd=true;

    ProgressDialog pd;
    Alerts alerts;
    Activity activity;
    VolleyErrorHandler volleyErrorHandler;
    int requestCode;

    /**
     * Sends no headers. postImage matters only when method is POST.
     */
    public VolleyRequest(Activity activity, int method,JSONObject obj, String url,boolean postImage,int requestCode){
        this.activity=activity;
        this.method=method;
        this.objP=obj;
        this.url=url;
        this.postImage=postImage;
        this.requestCode=requestCode;
    }

    /**
     * Keeps the caller's header map itself, so getHeaders sends whatever that map holds at send
     * time.
     */
    public VolleyRequest(Activity activity, int method,JSONObject obj ,HashMap<String,String> headers, String url,int requestCode){
        this.activity=activity;
        this.method=method;
        this.objP=obj;
        this.headers=headers;
        this.url=url;
        this.requestCode=requestCode;
    }

    /**
     * objH must be non-null. Each key is copied into headers, and optString turns non-string
     * values into their text form.
     */
    public VolleyRequest(Activity activity, int method, JSONObject obj,String url,JSONObject objH,boolean postImage,int requestCode){
        this.activity=activity;
        this.method=method;
        this.objP=obj;
        this.url=url;
        this.objH=objH;
        for (Iterator<String> keys = objH.keys(); keys.hasNext(); ) {
            String key = keys.next();
            headers.put(key, objH.optString(key));
        }
        this.postImage=postImage;
        this.requestCode=requestCode;
    }

    /**
     * Without cancel or outside-touch dismissal, the dialog stays until one of the callbacks
     * dismisses it.
     */
    void initProgressDialog() {
        if (showPd) {
            pd = new ProgressDialog(activity);
            pd.setMessage(activity.getResources().getString(R.string.loading_msg));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
    }

    public void request(){
        initProgressDialog();

        // For an image POST, objP must be non-null and its "img_url" value is used as the file
        // path. Any method other than POST, PUT or DELETE goes to doGetRequest.
        if(method == Request.Method.POST) {  //check for request method and type of request is it with image or not
            if (postImage) {
                mImageFile = new File(objP.optString("img_url"));
                doPostRequestWithImage();
            } else {
                doPostRequest();
            }

        }else if(method == Request.Method.PUT){
            doPutRequest();

        }else if(method == Request.Method.DELETE){
            doDeleteRequest();

        }else{
            doGetRequest();
        }
    }

    private void doPostRequest() {


        // The method field is POST here. objP becomes the JSON body.
        JsonObjectRequest stringRequest = new JsonObjectRequest(method,url, objP, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {

                // mStatusCode was set by parseNetworkResponse for this same response, so a 200
                // reply reports its body with status 200.
                asyncInterface.processFinish(s.toString(),requestCode, mStatusCode);

                // Dismiss the progress dialog
                if (showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                int statusCode;

                if(volleyError instanceof NoConnectionError) {
                    // The code 1001 and the fixed text stand in for body and status when Volley
                    // reports no connection.
                    asyncInterface.processFinish("Internet connection not available.",requestCode, 1001);
                } else {
                    // Without a response, as on a timeout, the status is the one recorded in
                    // parseNetworkResponse: 0 when nothing came back, or the reply's own status when
                    // its body was not a JSON object, which then comes with an empty body.
                    statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : mStatusCode;
                    asyncInterface.processFinish("", requestCode, statusCode);
                }

                // Dismiss the progress dialog
                if(showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        })
        {
            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The status is recorded before super parses the body, so it is kept even when
                // parsing fails.
                if(response!=null){
                    mStatusCode = response.statusCode;
                }
                return super.parseNetworkResponse(response);

            }

            // Volley asks for headers when it builds the connection. This returns the field map as
            // it is at that moment.
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        // The first attempt waits CommonDef.SOCKET_TIME_OUT milliseconds, and at most one retry
        // follows. Volley adds timeout times the multiplier, so with 1.0f a first timeout of T
        // becomes 2T for the retry.
        RetryPolicy policy = new DefaultRetryPolicy(CommonDef.SOCKET_TIME_OUT, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);

        //Adding request to the queue

        AppController.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Sends with whatever method was given, and objP as the body when it is non-null. Status
     * handling matches the POST path.
     */
    void doGetRequest(){
        JsonObjectRequest stringRequest = new JsonObjectRequest(method,url, objP, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {

                asyncInterface.processFinish(s.toString(), requestCode, mStatusCode);

                // Dismiss the progress dialog
                if (showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                int statusCode;

                if(volleyError instanceof NoConnectionError) {
                    asyncInterface.processFinish("Internet connection not available.",requestCode, 1001);
                } else {
                    statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : mStatusCode;
                    asyncInterface.processFinish("", requestCode, statusCode);
                }

                // Dismiss the progress dialog
                if(showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        })
        {   @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if(response!=null){
                    mStatusCode = response.statusCode;
                }
                return super.parseNetworkResponse(response);

            }
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(CommonDef.SOCKET_TIME_OUT, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);

    }
    void doPutRequest(){
        // The method is fixed to PUT here, which request() only reaches when method is PUT.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT,url, objP, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {

                asyncInterface.processFinish(s.toString(), requestCode, mStatusCode);

                // Dismiss the progress dialog
                if (showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                int statusCode;

                if(volleyError instanceof NoConnectionError) {
                    asyncInterface.processFinish("Internet connection not available.",requestCode, 1001);
                } else {
                    statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : mStatusCode;
                    asyncInterface.processFinish("", requestCode, statusCode);
                }

                // Dismiss the progress dialog
                if(showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        })
        {   @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if(response!=null){
                    mStatusCode = response.statusCode;
                }
                return super.parseNetworkResponse(response);

            }
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(CommonDef.SOCKET_TIME_OUT, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    void doDeleteRequest(){

        // This fallback user agent is used when the package's own info cannot be read.
        String userAgent = "volley/0";
        try {
            String packageName = activity.getPackageName();
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        }catch(PackageManager.NameNotFoundException e){}

        // The DELETE request runs on its own HTTP stack, built from a client that carries the user
        // agent found above.
        HttpStack httpStack=new OwnHttpClientStack(MySSLSocketFactory.getNewHttpClient(userAgent));

        // A new queue is made for each DELETE call instead of using the AppController queue.
        RequestQueue requestQueue= Volley.newRequestQueue(activity,httpStack);

        requestQueue.start();

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.DELETE,url, objP, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {

                // Stopping the queue in both listeners ends this one-off queue's dispatch threads
                // once the request has an answer.
                requestQueue.stop();
                asyncInterface.processFinish(s.toString(), requestCode, mStatusCode);

                // Dismiss the progress dialog
                if (showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                int statusCode;
                requestQueue.stop();

                if(volleyError instanceof NoConnectionError) {
                    asyncInterface.processFinish("Internet connection not available.",requestCode, 1001);
                } else {
                    statusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : mStatusCode;
                    asyncInterface.processFinish("", requestCode, statusCode);
                }

                // Dismiss the progress dialog
                if(showPd) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        })
        {   @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if(response!=null){
                    mStatusCode = response.statusCode;
                }
                return super.parseNetworkResponse(response);

            }
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(CommonDef.SOCKET_TIME_OUT, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        //Adding request to the queue
        requestQueue.add(stringRequest);

    }


    /**
     * Runs PostImageWithData, which reports through asyncInterface like the Volley paths do.
     */
    void doPostRequestWithImage(){
        new PostImageWithData().execute();
    }
    class PostImageWithData extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            // With showPd set, this reuses the dialog that initProgressDialog created in
            // request().
            super.onPreExecute();

            // Showing progress dialog while posting
            if (showPd) {
                pd.setMessage(activity.getResources().getString(R.string.loading_msg));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // Dismiss the progress dialog
            if (showPd)
                pd.dismiss();

            // Runs on the UI thread after doInBackground and passes its string with the current
            // mStatusCode.
            asyncInterface.processFinish(string,requestCode, mStatusCode);
        }

        @Override
        protected String doInBackground(Void... params) {

            String string="";




            return string;
        }
    }

}
