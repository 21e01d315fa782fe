/*
 * Fetches, lists and manages the deliveries of the account whose API key is in preferences, with
 * swipe menus to edit or delete an item and a tap to open tracking. init either reuses the static
 * deliveryListItemses cache or calls showDeliveryList, whose GET carries request code 15;
 * processFinishString routes that reply to loadDeliveryList, which parses it, installs a new
 * adapter and calls setListView. A confirmed delete goes through deleteDeliveryItem with code 16,
 * and processFinish routes the reply to loadDeliveryDelete. Every banner goes through
 * setToastNotification, which reads the errMessage field, so callers set errMessage first.
 */
package com.cyrimex.trustmile.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.adapters.CustomDeliveryListAdapter;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.objects.DeliveryListItems;
import com.cyrimex.trustmile.swipeMenuList.SwipeMenu;
import com.cyrimex.trustmile.swipeMenuList.SwipeMenuCreator;
import com.cyrimex.trustmile.swipeMenuList.SwipeMenuItem;
import com.cyrimex.trustmile.swipeMenuList.SwipeMenuListView;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeliveries extends BaseActivity implements AsyncInterfaceString, AsyncInterface, SwipeRefreshLayout.OnRefreshListener {


    Opener opener;
    SharedPreference prefs;
    ImageButton ibtnBack, ibtnAction;
    private VolleyStringRequest vsr;
    /**
     * Set true by onRefresh. Only loadDeliveryList reads it, to skip the intent-flag banner after
     * a pull-to-refresh.
     */
    boolean isRefreshing = false;
    SwipeMenuListView addDeliveryList;
    /**
     * Static, so it outlives this activity. A new instance shows it without a network call unless
     * it is null.
     */
    public static ArrayList<DeliveryListItems> deliveryListItemses;
    private CustomDeliveryListAdapter adapterAddDeliveries;
    LinearLayout btnHome, btnAdd, llNoDeliveries, llErrorToast, llCustomActionBarBtn;
    ImageView ivHome, ivAdd, errorImg;
    TextViewTypeFaced errorToastMsg;
    private String errMessage;
    /**
     * Holds the id of the last item whose Delete action was tapped. The dialog's Yes handler reads
     * this field when it is pressed, not a copy.
     */
    String deliveryId;
    String flag;
    Handler handler;
    HashMap<String, String> headers, params;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Only btn_add is handled here. btn_home also uses this listener but falls through to default
     * and does nothing in this class.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    // Passes the whole current list as JSON plus the literal "0" to the
                    // add-delivery screen.
                    opener.AddDelivery(new Gson().toJson(deliveryListItemses), "0");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_deliveries;
    }

    @Override
    protected String actionBarTitle() {
        return "MY DELIVERIES";
    }

    @Override
    protected String currentActivity() {
        return "MyDeliveries";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opener = new Opener(MyDeliveries.this);
        prefs = new SharedPreference(MyDeliveries.this);
        handler = new Handler();
        init();
    }

    /**
     * Must run after super.onCreate has set the layout, because every findViewById here depends on
     * it.
     */
    public void init() {
        ibtnAction = (ImageButton) findViewById(R.id.ibtn_action);
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        ibtnBack.setVisibility(View.GONE);
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);
        addDeliveryList = (SwipeMenuListView) findViewById(R.id.list_deliveries);
        llNoDeliveries = (LinearLayout) findViewById(R.id.ll_no_deliveries);
        addDeliveryList.setOnItemClickListener(this);
        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        btnHome = (LinearLayout) findViewById(R.id.btn_home);
        btnAdd = (LinearLayout) findViewById(R.id.btn_add);
        llCustomActionBarBtn = (LinearLayout) findViewById(R.id.ll_custom_action_bar_bottom);
        btnHome.setOnClickListener(tabClickListener);
        btnAdd.setOnClickListener(tabClickListener);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A null cache means nothing has been loaded yet, so the list is fetched with the progress
        // dialog on. An existing cache, even an empty one, is shown at once and the intent-flag
        // banner is shown right away.
        if (deliveryListItemses == null) {
            showDeliveryList(true);
        } else {
            if (deliveryListItemses.size() == 0) {
                llNoDeliveries.setVisibility(View.VISIBLE);

            } else {
                adapterAddDeliveries = new CustomDeliveryListAdapter(MyDeliveries.this, deliveryListItemses);
                addDeliveryList.setAdapter(adapterAddDeliveries);
                setListView();
                llNoDeliveries.setVisibility(View.GONE);
            }
            toastMsg();
        }
        // Set after the earlier setOnItemClickListener(this) call, so this listener is the one
        // that stays.
        addDeliveryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeliveryListItems deliveryListItemEdit = deliveryListItemses.get(position);
                Log.d("deliveryId", deliveryListItemEdit.getDelivery_id());
                // Items whose courier is "TrustMile", in any letter case, open nothing. Others
                // open tracking with the item, the full list and the position as a string, e.g.
                // "3".
                if(!deliveryListItemEdit.getCourier_name().equalsIgnoreCase("TrustMile"))
                        opener.TrackingEvents(new Gson().toJson(deliveryListItemEdit), new Gson().toJson(deliveryListItemses), position + "", "0");

            }
        });
    }

    /**
     * check false, as sent by onRefresh, turns the progress dialog off for this request.
     */
    public void showDeliveryList(boolean check) {
        headers = new HashMap<>();
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        headers.put("content-type", "application/json");
        params = new HashMap<>();
        // A GET with a single dummy parameter. The server gets the account only from the
        // X-Consumer-apiKey header.
        params.put("test", "test");
        // The request object is built once per activity with request code 15 and reused on each
        // refresh. Because showPd is only ever cleared here, it stays off for every later request
        // on this instance after the first refresh.
        if (vsr == null) {
            vsr = new VolleyStringRequest(this, Request.Method.GET, params, UrlHelper.get_delivery, headers, false, 15);
        }
        if(!check)
            vsr.showPd = false;
        vsr.asyncInterfaceString = this;
        vsr.stringRequest();
    }

    /**
     * Only code 15, the list fetch, is handled. Other codes are ignored.
     */
    @Override
    public void processFinishString(String result, int requestCode, int statusCode) {
        switch (requestCode) {
            case 15:
                loadDeliveryList(result, statusCode);
                break;

            default:
                break;
        }
    }

    /**
     * Separate from processFinishString because the delete uses VolleyRequest and its
     * AsyncInterface. Only code 16 is handled.
     */
    @Override
    public void processFinish(String result, int requestCode, int statusCode) {
        switch (requestCode) {
            case 16:
                loadDeliveryDelete(result, statusCode);
                break;
            default:
                break;
        }
    }

    /**
     * Status 200 carries the JSON list. 1001 carries a ready-made error message in result. Any
     * other status, or a list that does not parse, shows a generic banner.
     */
    public void loadDeliveryList(String result, int statusCode) {
        Log.d("get_delivery", result);
        try {
            switch (statusCode) {
                case 200:
                    JSONObject jObjResult = new JSONObject(result);
                    // The value is discarded, but getString throws if the key is missing. A 200
                    // response without correlationID therefore ends in the catch block and its
                    // banner.
                    jObjResult.getString("correlationID");
                    JSONArray jArDeliveries = jObjResult.getJSONArray("deliveries");
                    // The static list is replaced before the parse. A JSONException partway
                    // through leaves it holding only the items parsed so far, while the adapter
                    // still shows the old list.
                    deliveryListItemses = new ArrayList<>();
                    for (int i = 0; i < jArDeliveries.length(); i++) {
                        JSONObject jObjB = jArDeliveries.getJSONObject(i);
                        DeliveryListItems deliveriesAdd = new DeliveryListItems();
                        @SuppressWarnings("rawtypes")
                        Iterator it = jObjB.keys();
                        // The loop runs once per key, and each pass rereads the five required
                        // fields. An object with 7 keys sets them 7 times, and an object with no
                        // keys is added with no fields set.
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            Log.d("KEY", key);
                            // courierName, deliveryId, description, latestStatus and
                            // trackingNumber must all be present. getString throws for any missing
                            // one, and the catch block then shows the generic banner.
                            deliveriesAdd.setCourier_name(jObjB.getString("courierName"));
                            deliveriesAdd.setDelivery_id(jObjB.getString("deliveryId"));
                            deliveriesAdd.setParcel_description(jObjB.getString("description"));
                            // feedbackLeft and isDelivered are optional. They are set only when
                            // the key appears, so items without them keep DeliveryListItems'
                            // defaults.
                            if (key.equals("feedbackLeft")) {
                                deliveriesAdd.setFeedback_left(jObjB.getString("feedbackLeft"));
                            }

                            if (key.equals("isDelivered")) {
                                deliveriesAdd.setIs_delivered(jObjB.getString("isDelivered"));
                            }

                            deliveriesAdd.setDelivery_status(jObjB.getString("latestStatus"));
                            deliveriesAdd.setTracking_number(jObjB.getString("trackingNumber"));
                        }
                        deliveryListItemses.add(deliveriesAdd);

                    }
                    // An empty response shows the "no deliveries" panel and empties the list.
                    // Either way the adapter is replaced and the refresh spinner stops.
                    if (deliveryListItemses.size() == 0 || deliveryListItemses == null) {
                        llNoDeliveries.setVisibility(View.VISIBLE);
                        adapterAddDeliveries = new CustomDeliveryListAdapter(MyDeliveries.this, deliveryListItemses);
                        addDeliveryList.setAdapter(adapterAddDeliveries);
                        swipeRefreshLayout.setRefreshing(false);

                    } else {
                        llNoDeliveries.setVisibility(View.GONE);
                        adapterAddDeliveries = new CustomDeliveryListAdapter(MyDeliveries.this, deliveryListItemses);
                        addDeliveryList.setAdapter(adapterAddDeliveries);
                        Log.d("deliveryList", "updated!!");
                        swipeRefreshLayout.setRefreshing(false);

                    }
                    setListView();
                    // onRefresh sets isRefreshing to true, and it is assigned false only inside
                    // this branch, where it is already false. Once a refresh has run, later loads
                    // on this instance do not show the intent-flag banner.
                    if(!isRefreshing){
                        toastMsg();
                        isRefreshing = false;
                    }
                    break;
                // 1001 puts the raw response text into the red banner and leaves the current list
                // and adapter as they are.
                case 1001:
                    swipeRefreshLayout.setRefreshing(false);
                    errMessage = result;
                    setToastNotification("red");
                    break;

                default:
                    swipeRefreshLayout.setRefreshing(false);
                    errMessage = "Error occurred.Please try again";
                    setToastNotification("red");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
            errMessage = "Error occurred.Please try again";
            setToastNotification("red");
        }
    }


    /**
     * Installs the swipe menus and their handlers on the list. It is called again after each load
     * that installs a new adapter.
     */
    public void setListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The adapter sets each row's view type. Type 0 gets Edit then Delete, type 1 gets
                // only Delete, and other types get no menu.
                switch (menu.getViewType()) {
                    case 0:
                        createMenu1(menu);
                        break;
                    case 1:
                        createMenu2(menu);
                        break;
                }

            }

            private void createMenu1(SwipeMenu menu) {
                // Both buttons are 90 dp wide. dp2px turns that into 180 px on a density-2.0
                // screen.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(R.color.beam_red);
                openItem.setWidth(dp2px(90));
                openItem.setTitle("Edit");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }

            private void createMenu2(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        addDeliveryList.setMenuCreator(creator);
        addDeliveryList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                switch (menu.getViewType()) {
                    case 0:
                        // Indexes follow the order in which createMenu1 added the items: 0 is Edit
                        // and 1 is Delete.
                        switch (index) {
                            case 0:
                                DeliveryListItems deliveryListItemEdit = deliveryListItemses.get(position);
                                // Sends the chosen item and the whole list as JSON with "1" to the
                                // edit screen.
                                opener.EditDelivery(new Gson().toJson(deliveryListItemEdit), new Gson().toJson(deliveryListItemses), "1");
                                break;
                            case 1:
                                final DeliveryListItems deliveryListItem = deliveryListItemses.get(position);
                                deliveryId = deliveryListItem.getDelivery_id();
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyDeliveries.this);
                                builder.setTitle("TrustMile");
                                builder.setMessage("Are you sure you wish to delete this delivery?");
                                // The dialog cannot be dismissed by tapping outside it, so the
                                // user must answer Yes or No.
                                builder.setCancelable(false);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the DELETE for the id stored in the field. Nothing
                                        // changes locally until loadDeliveryDelete gets the reply.
                                        deleteDeliveryItem(deliveryId);
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                break;
                        }
                        break;

                    case 1:
                        // In type 1 rows, Delete is the only item, so it sits at index 0.
                        switch (index) {
                            case 0:

                                final DeliveryListItems deliveryListItem = deliveryListItemses.get(position);
                                deliveryId = deliveryListItem.getDelivery_id();
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyDeliveries.this);
                                builder.setTitle("TrustMile");
                                builder.setMessage("Are you sure you wish to delete this delivery?");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteDeliveryItem(deliveryId);
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                break;
                        }
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        addDeliveryList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            // Both swipe callbacks tell the parents, including the SwipeRefreshLayout, not to
            // intercept touches, so a horizontal swipe does not start a refresh.
            @Override
            public void onSwipeStart(int position) {
                // swipe start
                addDeliveryList.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                addDeliveryList.requestDisallowInterceptTouchEvent(true);
            }
        });

        addDeliveryList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {

            }

            @Override
            public void onMenuClose(int position) {

            }
        });
        addDeliveryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returns false, so the long press is not consumed and normal click handling still
                // runs.
                addDeliveryList.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }   //setListView()

    /**
     * Converts density-independent pixels to pixels with the display metrics. The cast truncates,
     * so 90 dp at density 1.5 gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Sends a DELETE to delete_delivery with request code 16 and a JSON body of the form
     * {"deliveryID": id}, using the same API-key header as the list fetch.
     */
    public void deleteDeliveryItem(String id) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        JSONObject obj = new JSONObject();
        try {

            // If put throws, the exception is only printed, and the request goes out with whatever
            // obj holds.
            obj.put("deliveryID", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(CommonDef.TAG, "myDeleteDeliveryParams=" + obj);
        VolleyRequest volleyRequest = new VolleyRequest(MyDeliveries.this, Request.Method.DELETE, obj, headers, UrlHelper.delete_delivery, 16);
        // Must be set before request() so the reply reaches processFinish and then
        // loadDeliveryDelete.
        volleyRequest.asyncInterface = MyDeliveries.this;
        volleyRequest.request();

    }

    /**
     * On 200 the delete is done whatever the body holds. Clearing the static cache makes the newly opened screen fetch again. Its "myDeliveryDelete"
     * flag shows the success banner.
     */
    public void loadDeliveryDelete(String result, int statusCode) {
        Log.d("delete_delivery", result);
        try {
            switch (statusCode) {
                case 200:
                    deliveryListItemses = null;
                    opener.MyDeliveries("myDeliveryDelete");
                    new JSONObject(result);

                    break;
                // 1001 shows the raw response text. 400, 401 and 404 map to fixed messages, and
                // any other status shows the generic one. None of these change the list.
                case 1001:
                    errMessage = result;
                    setToastNotification("red");
                    break;
                case 400:
                    errMessage = "A required field was not supplied";
                    setToastNotification("red");
                    break;
                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;
                case 404: //client error
                    errMessage = "The delivery was not found";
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

    /**
     * Picks a green success banner from the "flag" intent extra, matched ignoring case. An unknown
     * flag shows nothing. A missing extra makes getStringExtra return null, and the resulting
     * NullPointerException is caught and printed, so no banner appears.
     */
    public void toastMsg() {
        try {
            flag = this.getIntent().getStringExtra("flag");
            if (flag.equalsIgnoreCase("resetPassword")) {
                errMessage = "Password changed successfully";
                setToastNotification("green");

            } else if (flag.equalsIgnoreCase("userDetails") || flag.equalsIgnoreCase("myDetails")) {
                errMessage = "User details successfully updated";
                setToastNotification("green");
            } else if (flag.equalsIgnoreCase("addedDelivery")) {
                errMessage = "New delivery added";
                setToastNotification("green");
            } else if (flag.equalsIgnoreCase("editDelivery")) {
                errMessage = "Delivery updated";
                setToastNotification("green");
            } else if (flag.equalsIgnoreCase("myDeliveryDelete")) {
                errMessage = "Delivery deleted successfully";
                setToastNotification("green");
            }

            else if (flag.equalsIgnoreCase("feedback")) {
                errMessage = "Thanks for your feedback";
                setToastNotification("green");
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * "red" and "green" choose the icon and background. Any other value keeps the banner's last
     * styling but still expands it. The banner text always comes from errMessage.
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

        // Expands the banner, then schedules a collapse 3000 ms later on the activity's handler.
        CommonMethods.expand(llErrorToast);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
            }
        };

        handler.postDelayed(runnable, 3000);

        // Tapping the banner collapses it at once and removes the pending collapse scheduled by
        // this call.
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not leave this screen directly. It goes through the base class's
        // alerts.alertToExit.
        alerts.alertToExit();
    }

    /**
     * Fetches again without the progress dialog. The swipe spinner stops in each branch of
     * loadDeliveryList.
     */
    @Override
    public void onRefresh() {
       showDeliveryList(false);
        isRefreshing = true;
    }
}   //class
