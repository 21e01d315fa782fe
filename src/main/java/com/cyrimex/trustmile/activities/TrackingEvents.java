/*
 * Shows one delivery's summary and a timeline of its tracking events, loaded from the server.
 * onCreate builds the helpers and init binds the views. init then reads the intent "flag": with
 * "0" the header is filled from serialized delivery JSON and the delivery list and position are
 * kept; otherwise only a delivery id arrives. Both paths call showTrackingEvents, whose reply
 * returns through processFinishString under request code 17 to loadTrackingEvents, which draws the
 * rows. The fields deliveryId, isDelivered and deliveryListItem carry state from the intent and
 * the reply to the click handler, and every failure ends in setToastNotification.
 */
package com.cyrimex.trustmile.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.customAlert.CustomPopup;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.objects.DeliveryListItems;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvents extends BaseActivity implements AsyncInterfaceString {

    /**
     * Both maps are rebuilt on each showTrackingEvents call, so nothing from an earlier request
     * carries over.
     */
    HashMap<String,String> params,headers;
    SharedPreference prefs;
    Handler handler;
    LinearLayout btnHome,btnAdd,llErrorToast,llCustomActionBarBtn,llTrackingEventDetails;
    TextViewTypeFaced tvTrackingDescription,tvTrackingStatus,tvTrackingNumber,tvTrackingCourierName;
    TextViewTypeFaced errorToastMsg;
    ImageButton ibtnAction,ibtnBack;
    /**
     * getIsDeliveredFlag only picks the header icon, while isDelivered is set only from the server
     * reply and gates the edit tap and the feedback button.
     */
    String errMessage,deliveryId,getIsDeliveredFlag,isDelivered,flag;
    ButtonTypeFaced btnTrackingLeaveFeedback;
    ImageView ivHome, ivAdd,ivTrackingImg,errorImg;
    RelativeLayout rlTrackingDelivery;
    Opener opener;
    CustomPopup customPopup;
    /**
     * Set only on the flag "0" path; on any other path it stays null.
     */
    List<DeliveryListItems> deliveryListItem;
    String feedback;
    /**
     * Index into deliveryListItem, parsed from the "position" extra.
     */
    int position;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tracking_events;
    }

    @Override
    protected String actionBarTitle() {
        return "TRACKING EVENTS";
    }

    @Override
    protected String currentActivity() {
        return "TrackingEvents";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opener = new Opener(this);
        prefs = new SharedPreference(this);
        // Created on the UI thread in onCreate, so runnables posted by setToastNotification run on
        // that thread.
        handler = new Handler();
        customPopup = new CustomPopup(TrackingEvents.this);
        init();
    }
    /**
     * Binds views and listeners first, because both intent paths end in showTrackingEvents and its
     * reply writes into these views.
     */
    private void init() {
        ibtnAction = (ImageButton)findViewById(R.id.ibtn_action);
        ibtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        errorToastMsg = (TextViewTypeFaced)findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout)findViewById(R.id.ll_error_toast);
        errorImg = (ImageView)findViewById(R.id.iv_error_img);
        btnHome = (LinearLayout)findViewById(R.id.btn_home);
        btnAdd = (LinearLayout)findViewById(R.id.btn_add);
        ivHome = (ImageView)findViewById(R.id.iv_home);
        ivAdd = (ImageView)findViewById(R.id.iv_add);
        llCustomActionBarBtn = (LinearLayout)findViewById(R.id.ll_custom_action_bar_bottom);
        rlTrackingDelivery = (RelativeLayout)findViewById(R.id.rl_tracking_delivery);
        llTrackingEventDetails = (LinearLayout)findViewById(R.id.ll_tracking_event_details);
        tvTrackingDescription = (TextViewTypeFaced)findViewById(R.id.tv_tracking_delivery_description);
        tvTrackingStatus = (TextViewTypeFaced)findViewById(R.id.tv_tracking_delivery_status);
        tvTrackingNumber = (TextViewTypeFaced)findViewById(R.id.tv_tracking_delivery_number);
        tvTrackingCourierName = (TextViewTypeFaced)findViewById(R.id.tv_tracking_delivery_courier_name);
        btnTrackingLeaveFeedback = (ButtonTypeFaced)findViewById(R.id.btn_tracking_leave_feedback);
        ibtnBack.setOnClickListener(tabClickListener);
        btnTrackingLeaveFeedback.setOnClickListener(tabClickListener);
        btnHome.setOnClickListener(tabClickListener);
        btnAdd.setOnClickListener(tabClickListener);
        rlTrackingDelivery.setOnClickListener(tabClickListener);
        ivTrackingImg = (ImageView)findViewById(R.id.iv_tracking_img);

        //Flag-0: delivery details are passed in the intent, otherwise only the delivery id is passed
        flag = getIntent().getStringExtra("flag");
        // The "flag" extra is required; any value other than "0", in any letter case, takes the
        // id-only branch.
        if (flag.equalsIgnoreCase("0")){
            Gson gson = new Gson();
            String pos = getIntent().getStringExtra("position");
            // The "position" extra must be a decimal integer string, otherwise parseInt throws
            // NumberFormatException.
            position = Integer.parseInt(pos);
            String deliveryInfo = getIntent().getStringExtra("deliveryDetails");
            DeliveryListItems deliveryDetailsItem = gson.fromJson(deliveryInfo, DeliveryListItems.class);
            Log.d(CommonDef.TAG,"Object=" + deliveryDetailsItem);
            if(deliveryDetailsItem!=null) {
                tvTrackingDescription.setText(deliveryDetailsItem.getParcel_description());
                tvTrackingStatus.setText(deliveryDetailsItem.getDelivery_status());
                tvTrackingNumber.setText(deliveryDetailsItem.getTracking_number());
                getIsDeliveredFlag = deliveryDetailsItem.getIs_delivered();
                tvTrackingCourierName.setText(deliveryDetailsItem.getCourier_name());
                if (deliveryDetailsItem.getIs_delivered()!=null && !deliveryDetailsItem.getIs_delivered().isEmpty()){
                    deliveryId = deliveryDetailsItem.getDelivery_id();
                }
                // Only the text "false" (any case) gives the active arrow; every other value, such
                // as "true", gives the grey arrow.
                if(getIsDeliveredFlag.equalsIgnoreCase("false")) {
                    ivTrackingImg.setImageResource(R.drawable.ic_arrow_icon);
                }else {
                    ivTrackingImg.setImageResource(R.drawable.ic_arrow_icon_grey);
                }
                String deliveryItemJson = getIntent().getStringExtra("deliveryListObject");
                // The anonymous TypeToken subclass keeps the generic type List<DeliveryListItems>,
                // so Gson builds item objects instead of generic maps.
                Type type = new TypeToken<List<DeliveryListItems>>(){}.getType();
                deliveryListItem = new Gson().fromJson(deliveryItemJson,type);
            }
            // The request is sent even when the delivery JSON did not parse to an object.
            showTrackingEvents();
        }else{
            // Id-only path: the header stays empty until loadTrackingEvents fills it, and that
            // happens only when the flag is exactly "1" in some letter case.
            deliveryId = getIntent().getStringExtra("deliveryId");
            showTrackingEvents();
        }

    }

    /**
     * deliveryId must be non-null here, since it is trimmed and appended to the tracking URL.
     * Request code 17 ties the reply back to loadTrackingEvents, and the API key is read from
     * shared preferences on every call.
     */
    public void showTrackingEvents(){
        headers = new HashMap<>();
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        headers.put("content-type", "application/json");
        params = new HashMap<>();
        params.put("test", "test");
        String url = UrlHelper.get_delivery_tracking + deliveryId.trim();
        VolleyStringRequest vsr = new VolleyStringRequest(this, Request.Method.GET, params, url, headers, false, 17);
        vsr.asyncInterfaceString = this;
        vsr.stringRequest();
    }

    @Override
    public void processFinishString(String result, int requestCode, int statusCode) {
        // Only request code 17 is handled; a reply with any other code is ignored.
        switch (requestCode) {
            case 17:
                loadTrackingEvents(result, statusCode);
                break;
        }
    }

    /**
     * Status 200 parses the body; 1001 shows the raw result text as the banner message; any other
     * status shows a generic message. JSON and date errors are caught below and also end in the
     * red banner.
     */
    public void loadTrackingEvents(String result, int statusCode){
        Log.d("clicked_link",result);
        try {
            switch (statusCode) {
                case 200:
                    JSONObject jObjResult = new JSONObject(result);
                    JSONObject jObjDelivery = jObjResult.getJSONObject("delivery");
                    // With flag "0" the header was already filled from the intent, so only the "1"
                    // path writes it from the reply.
                    if (flag.equalsIgnoreCase("1")){
                        tvTrackingDescription.setText(jObjDelivery.getString("description"));
                        tvTrackingStatus.setText(jObjDelivery.getString("latestStatus"));
                        tvTrackingNumber.setText(jObjDelivery.getString("trackingNumber"));
                        getIsDeliveredFlag = jObjDelivery.getString("isDelivered");
                        tvTrackingCourierName.setText(jObjDelivery.getString("courierName"));
                        if(getIsDeliveredFlag.equalsIgnoreCase("false")) {
                            ivTrackingImg.setImageResource(R.drawable.ic_arrow_icon);
                        }else {
                            ivTrackingImg.setImageResource(R.drawable.ic_arrow_icon_grey);
                        }
                    }
                    // org.json getString throws JSONException when the key is missing. That ends
                    // the whole 200 branch, so no events are drawn and the error banner shows.
                    feedback = jObjDelivery.getString("feedbackLeft");
                    if (feedback == null){
                        feedback = "";
                    }
                    isDelivered = jObjDelivery.getString("isDelivered");
                    if(isDelivered == null){
                        isDelivered ="";
                    }

                    // Both tests ignore case. For example, isDelivered "true" with feedbackLeft
                    // "false" shows the button, while "true" with "true" leaves it as it was.
                    if(isDelivered.equalsIgnoreCase("true") &&feedback.equalsIgnoreCase("false")) {
                        btnTrackingLeaveFeedback.setVisibility(View.VISIBLE);
                    }
                    JSONArray jArTrackingEvents = jObjDelivery.getJSONArray("trackingEvents");
                    // An empty array shows the no-events panel and adds no rows.
                    if (jArTrackingEvents == null || jArTrackingEvents.length() == 0){
                        LinearLayout llNoTrackingEvents = (LinearLayout)findViewById(R.id.ll_no_tracking_events);
                        llNoTrackingEvents.setVisibility(View.VISIBLE);

                    }else{
                        // Rows are appended to llTrackingEventDetails in array order and never
                        // cleared here, so a second call would add a second set of rows.
                        for(int i=0;i<jArTrackingEvents.length();i++){
                            JSONObject jObjC = jArTrackingEvents.getJSONObject(i);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View addNewDetailItem = inflater.inflate(R.layout.delivery_tracking_event_item, null, false);
                            View lineTop = addNewDetailItem.findViewById(R.id.v_tracking_top_line);
                            // The first row gets a white top connector and later rows get dark
                            // gray.
                            if (i == 0){
                                lineTop.setBackgroundResource(R.color.white);
                            }else {
                                lineTop.setBackgroundResource(R.color.dark_gray);
                            }
                            // This local tvTrackingStatus hides the header field of the same name,
                            // so only the row's own status view is written.
                            TextViewTypeFaced tvTrackingStatus = (TextViewTypeFaced)addNewDetailItem.findViewById(R.id.tv_tracking_status);
                            TextViewTypeFaced tvTrackingLocation = (TextViewTypeFaced)addNewDetailItem.findViewById(R.id.tv_tracking_location);
                            TextViewTypeFaced tvTrackingDate = (TextViewTypeFaced)addNewDetailItem.findViewById(R.id.tv_tracking_date);
                            TextViewTypeFaced tvTrackingTime = (TextViewTypeFaced)addNewDetailItem.findViewById(R.id.tv_tracking_time);

                            tvTrackingStatus.setText(jObjC.getString("message"));
                            tvTrackingLocation.setText(jObjC.getString("location"));

                            String dateTime = jObjC.getString("checkpoint_time");
                            // The three formatters use the device's default locale and time zone.
                            // The checkpoint time is shown as parsed, with no zone conversion; for
                            // example, a time part of 14:05:00 shows as "02:05 PM", and the month
                            // comes out as a short stand-alone name.
                            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd" + "'T'" + "HH:mm:ss");
                            SimpleDateFormat DesiredFormatDate = new SimpleDateFormat("LLL dd, yyy");
                            SimpleDateFormat DesiredFormatTime = new SimpleDateFormat("hh:mm a");

                            // parse(String) reads from the start of the text, so trailing
                            // fractional seconds or a zone suffix are ignored. A ParseException
                            // stops the loop, rows added before it stay on screen, and the error
                            // banner shows.
                            Date date = sourceFormat.parse(dateTime);
                            // DateFormat.format(Object) accepts a Number, so passing the epoch
                            // millis gives the same text as passing the Date.
                            String formattedTime = DesiredFormatTime.format(date.getTime());
                            String formattedDate = DesiredFormatDate.format(date);
                            tvTrackingTime.setText(formattedTime);
                            tvTrackingDate.setText(formattedDate);

                            // Each inflated row was built with a null parent, and it is attached
                            // only here.
                            llTrackingEventDetails.addView(addNewDetailItem);
                        }
                    }
                    break;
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
            errMessage = "Error occurred.Please try again";
            setToastNotification("red");
        } catch (ParseException e) {
            e.printStackTrace();
            errMessage = "Error occurred.Please try again";
            setToastNotification("red");
        }
    }

    /**
     * Created as a field initializer, so it already exists when init attaches it; five views share
     * it and are told apart by view id.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_tracking_leave_feedback:
                    // Opens the feedback popup for the current deliveryId.
                    customPopup.ShowAlert(deliveryId);
                    break;

                case R.id.rl_tracking_delivery:
                    // Editing is offered only once the response has set isDelivered to "false".
                    // Before the reply, isDelivered is null and the tap does nothing. The list and
                    // position come only from the flag "0" extras, so with another flag the tap
                    // does nothing either.
                    if(isDelivered !=null&&isDelivered.equalsIgnoreCase("false") && deliveryListItem != null){
                        // position must be a valid index into deliveryListItem, otherwise get
                        // throws IndexOutOfBoundsException.
                        DeliveryListItems deliveryListItemEdit = deliveryListItem.get(position);
                        // Sends the chosen item and the whole list as JSON, with the mode string
                        // "1".
                        opener.EditDelivery(new Gson().toJson(deliveryListItemEdit), new Gson().toJson(deliveryListItem),"1");
                    }
                    break;
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
                case R.id.btn_home:
                    opener.Back();
                    break;
                case R.id.btn_add:
                    // Passes the whole list as JSON with mode "0"; on the id-only path the list is
                    // null.
                    opener.AddDelivery(new Gson().toJson(deliveryListItem), "0");
                    break;
            }
        }
    };

    /**
     * "red" and "green" set the message, icon and background; any other type keeps the banner's
     * previous look but still expands it. The action bar and the feedback button are disabled
     * until the banner closes, either after 3000 ms or on a tap.
     */
    private void setToastNotification(String type){
        if (type.equalsIgnoreCase("red")){
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);
        }else if (type.equalsIgnoreCase("green")){
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);
        }

        CommonMethods.expand(llErrorToast);
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {

                CommonMethods.collapse(llErrorToast);
                llCustomActionBarBtn.setEnabled(true);
                btnTrackingLeaveFeedback.setEnabled(true);
            }
        };
        // Disabled before the delayed collapse is posted, so the runnable or the tap handler is
        // what enables them again.
        llCustomActionBarBtn.setEnabled(false);
        btnTrackingLeaveFeedback.setEnabled(false);
        handler.postDelayed(runnable, 3000);
        // Each call replaces the tap listener with one that holds this call's runnable.
        llErrorToast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing the pending runnable stops it from collapsing the banner a second time
                // after it was closed by hand.
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                llCustomActionBarBtn.setEnabled(true);
                btnTrackingLeaveFeedback.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        opener.Back();
    }
}
