/*
 * Screen for entering a parcel to track, or for editing one passed in as JSON, and sending it to
 * the server. Courier names come from the bundled courierList.json asset, which feeds the
 * autocomplete suggestions, the slug lookup and the name check. A submit reads and checks the
 * fields through getInputField and isValidForm, then posts the delivery. An edit first sends a
 * delete and posts the delivery again only after the delete returns 200. Both replies come back
 * through processFinish by request code and end either in opening MyDeliveries or in a timed red
 * error banner, while shared fields such as courierName, courierSlug and the validation flags
 * carry state between the focus, click and network callbacks.
 */
package com.cyrimex.trustmile.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.adapters.AutoCompleteCourierAdapter;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.objects.CourierInfo;
import com.cyrimex.trustmile.objects.DeliveryListItems;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDelivery extends BaseActivity implements View.OnFocusChangeListener, AsyncInterface, View.OnTouchListener {

    private EditText etDescribeParcel,etParcelNo;
    ImageButton ibtnAction,ibtnBack;
    TextViewTypeFaced tvAction,courierHint;
    ButtonTypeFaced btnStartTracking,btnUpdateTraking;
    ImageView errorImg;
    private AutoCompleteTextView autoCompleteCourier;
    Opener opener;
    ScrollView svAddDelivery;
    TextViewTypeFaced errorToastMsg;
    LinearLayout llErrorToast;
    Handler handler;
    SharedPreference prefs;
    /**
     * Server id of the delivery being edited. It is set in init only when the passed delivery has
     * a non-empty is_delivered value, and it is sent as deliveryID by the delete request.
     */
    String deliveryId;
    AutoCompleteCourierAdapter autoCompleteCourierAdapter;
    /**
     * Of these, only courierSlug starts as an empty string; the others stay null until input is
     * read or a courier is chosen. The empty slug is what makes getInputField look the slug up by
     * courierName on the first submit.
     */
    private String describeParcel,parcelTrackingNo,courierName, courierNameFromAutoText, errMessage, courierSlug = "";
    HashMap<String,String> params;
    /**
     * Courier entries built from the courierList.json asset. It stays null until the courier field
     * first gains focus, and getCourierSlug replaces it with an empty list.
     */
    List<CourierInfo> couriers;
    HashMap<String, String> headers;
    /**
     * Set when a suggestion is picked, so that leaving the courier field does not overwrite the
     * picked name and slug with the first list entry.
     */
    boolean isCourierItemClicked = false;
    /**
     * True when the screen was opened with a delivery to edit; it decides which tag
     * loadAddDelivery passes to MyDeliveries.
     */
    boolean isReadyToUpdate = false;
    /**
     * Result of checkIsAlreadyTracking, which isValidForm reads to reject a duplicate.
     */
    boolean isAlreadyHaveProduct = false;
    /**
     * Result of checkCourierValidation; it stays false unless the typed courier text matches a
     * listed name.
     */
    boolean isCourierNameValid = false;
    ArrayList<DeliveryListItems> deliveryListItems = new ArrayList<DeliveryListItems>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_delivery;
    }

    @Override
    protected String actionBarTitle() {
        return "NEW DELIVERY";
    }

    @Override
    protected String currentActivity() {
        return "AddDelivery";
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        // Opener, prefs and handler are created before any listener can fire, because the submit,
        // network and banner code all use them.
        super.onCreate(savedInstance);
        opener = new Opener(this);
        prefs = new SharedPreference(this);
        handler = new Handler();
        init();
    }

    public void init(){
        svAddDelivery = (ScrollView)findViewById(R.id.sv_add_delivery);
        CommonMethods.setupUI(svAddDelivery, AddDelivery.this);
        llErrorToast = (LinearLayout)findViewById(R.id.ll_error_toast);
        errorImg = (ImageView)findViewById(R.id.iv_error_img);
        errorToastMsg = (TextViewTypeFaced)findViewById(R.id.tv_error_msg);
        etDescribeParcel = (EditText)findViewById(R.id.et_describe_parcel);
        etParcelNo = (EditText)findViewById(R.id.et_parcel_tracking_no);
        autoCompleteCourier = (AutoCompleteTextView) findViewById(R.id.auto_text_courier);
        courierHint = (TextViewTypeFaced)findViewById(R.id.courier_hint);
        etDescribeParcel.setOnFocusChangeListener(this);
        etParcelNo.setOnFocusChangeListener(this);
        autoCompleteCourier.setOnFocusChangeListener(this);
        etDescribeParcel.setOnTouchListener(this);
        etParcelNo.setOnTouchListener(this);
        ibtnAction = (ImageButton)findViewById(R.id.ibtn_action);
        ibtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        tvAction = (TextViewTypeFaced)findViewById(R.id.tv_action);
        btnStartTracking = (ButtonTypeFaced)findViewById(R.id.btn_start_tracking);
        btnUpdateTraking = (ButtonTypeFaced)findViewById(R.id.btn_update_tracking);
        ibtnBack.setOnClickListener(tabClickListener);
        btnStartTracking.setOnClickListener(tabClickListener);
        btnUpdateTraking.setOnClickListener(tabClickListener);
        courierHint.setOnClickListener(tabClickListener);
        Gson gson = new Gson();
        // The "delivery" extra carries one delivery as JSON. When it is absent, Gson yields null
        // and the screen stays in add mode.
        String deliveryInfo = getIntent().getStringExtra("delivery");
        DeliveryListItems deliveryListItem = gson.fromJson(deliveryInfo, DeliveryListItems.class);
        Log.d(CommonDef.TAG, "Object=" +deliveryListItem);
        // Edit mode: prefill the three fields, swap the start button for the update button and
        // retitle the action text.
        if(deliveryListItem != null){
            this.etDescribeParcel.setText(deliveryListItem.getParcel_description());
            this.etParcelNo.setText(deliveryListItem.getTracking_number());
            autoCompleteCourier.setText(deliveryListItem.getCourier_name());
            // Keeping the prefilled name lets getInputField find the slug by name even when the
            // courier field is never touched.
            courierName = deliveryListItem.getCourier_name();
            btnStartTracking.setVisibility(View.GONE);
            btnUpdateTraking.setVisibility(View.VISIBLE);
            tvAction.setText("UPDATE DELIVERY");
            isReadyToUpdate = true;
            if(deliveryListItem.getIs_delivered() != null && !deliveryListItem.getIs_delivered().isEmpty()){
                this.deliveryId = deliveryListItem.getDelivery_id();
            }
        }
    }

    /**
     * One click handler serves back, both submit buttons and the courier hint, told apart by view
     * id.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ibtn_back:
                    onBackPressed();
                    break;
                case R.id.btn_start_tracking:
                    // Focus is cleared before reading input so the courier field's leave branch in
                    // onFocusChange runs first and can set courierName and courierSlug.
                    CommonMethods.hideSoftKeyboard(AddDelivery.this);
                    courierHint.setText("");
                    etDescribeParcel.clearFocus();
                    etParcelNo.clearFocus();
                    autoCompleteCourier.clearFocus();
                    getInputField();
                    if(isValidForm()) {
                        addDelivery();
                    }else{
                        // On failure, isValidForm has already set errMessage, which the red banner
                        // shows.
                        setToastNotification("red");
                    }
                    break;
                case R.id.btn_update_tracking:
                    CommonMethods.hideSoftKeyboard(AddDelivery.this);
                    courierHint.setText("");
                    etDescribeParcel.clearFocus();
                    etParcelNo.clearFocus();
                    autoCompleteCourier.clearFocus();
                    getInputField();
                    if(isValidForm()) {
                        // An update deletes the delivery, then adds it again once the delete succeeds
                        deleteDeliveryItem(deliveryId);
                    }else{
                        setToastNotification("red");
                    }
                    break;
                case R.id.courier_hint:
                    // Tapping the hint copies its text into the courier field, then takes the
                    // first couriers entry as name and slug. If couriers is null or empty, the
                    // exception is caught and printed and the hint stays as it is.
                    courierName = courierHint.getText().toString();
                    autoCompleteCourier.setText(courierName);
                    try {
                        CourierInfo courierInfo = couriers.get(0);
                        courierName = courierInfo.getCourier_name();
                        courierSlug = courierInfo.getCourier_slug();
                        courierHint.setText("");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                break;
            }
        }
    };

    /**
     * Posts the new delivery with the API key from preferences, using the values from the last
     * getInputField call. Request code 14 routes the reply to loadAddDelivery through
     * processFinish.
     */
    public void addDelivery(){
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        JSONObject obj = new JSONObject();
            try {
                obj.put("trackingNumber", parcelTrackingNo);
                obj.put("description", describeParcel);
                obj.put("courierSlug", courierSlug);
            } catch (Exception e) {
                e.printStackTrace();
            }
        Log.d(CommonDef.TAG, "myAddDeliveryParams=" + obj);
        VolleyRequest volleyRequest = new VolleyRequest(this, Request.Method.POST,obj,headers, UrlHelper.add_delivery,14);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }

    /**
     * Reply callback for both requests this screen sends: 14 for the add and 16 for the delete.
     * Any other code is ignored.
     */
    @Override
    public void processFinish(String result, int requestCode, int statusCode) {
        switch (requestCode){
            case 14:
                loadAddDelivery(result, statusCode);
                break;

            case 16:
                loadDeliveryDelete(result,statusCode);
                break;
        }
    }

    public void loadAddDelivery(String result, int statusCode){
        try {
            switch (statusCode){
                case 200:
                    JSONObject jObjResult = new JSONObject(result);
                    // Both keys are required but their values are not kept. A 200 body lacking
                    // either one throws JSONException, which is caught and printed, so neither
                    // navigation nor a banner follows.
                    jObjResult.getString("correlationID");
                    jObjResult.getString("deliveryId");
                    // Nulls the static list held by MyDeliveries, then opens that screen with a
                    // tag saying whether this was an edit or an add.
                    MyDeliveries.deliveryListItemses = null;
                    if(isReadyToUpdate){
                        opener.MyDeliveries("editDelivery");
                    }else{
                        opener.MyDeliveries("addedDelivery");
                    }

                    break;
                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;
                case 400:
                    errMessage = "A required field was not supplied";
                    setToastNotification("red");
                    break;
                case 404:
                    errMessage = "The delivery was not found";
                    setToastNotification("red");
                    break;
                case 1001:
                    // For 1001 the result text itself becomes the banner message.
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

    /**
     * Reads and trims the three fields, then refreshes the courier-validity and duplicate flags
     * that isValidForm reads, so it must run before isValidForm.
     */
    public void getInputField(){
        describeParcel = etDescribeParcel.getText().toString().trim();
        parcelTrackingNo = etParcelNo.getText().toString().trim();
        courierNameFromAutoText = autoCompleteCourier.getText().toString().trim();
        checkCourierValidation(courierNameFromAutoText);
        checkIsAlreadyTracking(courierNameFromAutoText,parcelTrackingNo);
        // The slug is looked up by courierName only while it is still empty. Once a pick, a focus
        // loss or this lookup has set it, it is kept.
        if(courierSlug.isEmpty() || courierSlug == null){
            getCourierSlug(courierName);
        }
    }

    /**
     * Checks run in a fixed order, only the first failure is reported, and that field is marked
     * red. Example: with both the description and the tracking number empty, only "Please provide
     * parcel description" is set. The duplicate check comes before the courier-name check and
     * marks no field.
     */
    private boolean isValidForm(){
        boolean valid = true;
        errMessage = "";
        if(describeParcel.isEmpty() || describeParcel.length()==0){
            valid = false;
            errMessage = "Please provide parcel description";
            etDescribeParcel.setBackgroundResource(R.drawable.edit_error_stroke);
            etDescribeParcel.setTextColor(getResources().getColor(R.color.red));
        }else if(parcelTrackingNo.isEmpty() || parcelTrackingNo.length()==0){
            valid = false;
            errMessage = "Please provide tracking number";
            etParcelNo.setBackgroundResource(R.drawable.edit_error_stroke);
            etParcelNo.setTextColor(getResources().getColor(R.color.red));
        }else if(courierNameFromAutoText.isEmpty() || courierNameFromAutoText.length()==0){
            valid = false;
            errMessage = "Please select courier.";
            autoCompleteCourier.setBackgroundResource(R.drawable.edit_error_stroke);
            autoCompleteCourier.setTextColor(getResources().getColor(R.color.red));
        }else if(isAlreadyHaveProduct){
            valid = false;
            errMessage = "You’re already tracking that delivery";
        }else if(!isCourierNameValid){
            valid = false;
            errMessage = "Invalid courier name";
            autoCompleteCourier.setBackgroundResource(R.drawable.edit_error_stroke);
            autoCompleteCourier.setTextColor(getResources().getColor(R.color.red));
        }else{
            valid = true;
            errMessage = "";
        }
        return valid;
    }

    @Override
    public void onFocusChange(View v, boolean b) {
            switch (v.getId()){
                case R.id.et_describe_parcel:
                    if(b){
                        etDescribeParcel.setBackgroundResource(R.drawable.border_edit_view);
                        etDescribeParcel.setTextColor(getResources().getColor(R.color.dark));
                      }
                    break;
                case R.id.et_parcel_tracking_no:
                    if(b){
                        etParcelNo.setBackgroundResource(R.drawable.border_edit_view);
                        etParcelNo.setTextColor(getResources().getColor(R.color.dark));
                    }
                    break;
                case R.id.auto_text_courier:
                    if(b){
                        autoCompleteCourier.setBackgroundResource(R.drawable.border_edit_view);
                        autoCompleteCourier.setTextColor(getResources().getColor(R.color.dark));
                        courierHint.setText("");
                        // Each time the courier field gains focus, the courier list and its
                        // suggestion adapter are rebuilt from the asset.
                        showCourierSpinner();
                    }else{
                        // Leaving the field without picking a suggestion takes the first entry of
                        // couriers as the chosen name and slug.
                        if(!isCourierItemClicked){
                            courierNameFromAutoText = autoCompleteCourier.getText().toString();
                            if(!(courierNameFromAutoText.isEmpty()) || courierNameFromAutoText != null){
                                if(couriers.size() > 0) {
                                    CourierInfo courierInfo = couriers.get(0);
                                    if(courierInfo != null){
                                        courierName = courierInfo.getCourier_name();
                                        courierSlug = courierInfo.getCourier_slug();
                                    }
                                }
                            }
                        }
                        // A pick counts for this visit to the field only, so a name typed later
                        // is looked up again.
                        isCourierItemClicked = false;
                        courierHint.setText("");
                    }

                    break;

            }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_UP){
            switch (view.getId()){
                case R.id.et_describe_parcel:
                    etDescribeParcel.setBackgroundResource(R.drawable.border_edit_view);
                    etDescribeParcel.setTextColor(getResources().getColor(R.color.dark));
                    etDescribeParcel.requestFocus();
                    break;
                case R.id.et_parcel_tracking_no:
                    etParcelNo.setBackgroundResource(R.drawable.border_edit_view);
                    etParcelNo.setTextColor(getResources().getColor(R.color.dark));
                    etParcelNo.requestFocus();
                    break;
                case R.id.auto_text_courier:
                    autoCompleteCourier.setBackgroundResource(R.drawable.border_edit_view);
                    autoCompleteCourier.setTextColor(getResources().getColor(R.color.dark));
                    autoCompleteCourier.requestFocus();
                    courierHint.setText("");
                    break;

            }
        }
        return false;
    }

    /**
     * Loads each courier_name and courier_slug pair from the asset into couriers and binds them to
     * the field. A malformed entry ends the loop, and the entries read before it are kept.
     */
    public void showCourierSpinner(){
        couriers = new ArrayList<>();
        try {
            JSONArray obj = new JSONArray(CommonMethods.loadJSONFromAsset(this,"courierList.json"));
            for(int i=0;i<obj.length();i++) {
                JSONObject jObjC = obj.getJSONObject(i);
                String courierName = jObjC.getString("courier_name");
                String courierSlug = jObjC.getString("courier_slug");
                couriers.add(new CourierInfo(courierName, courierSlug));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        autoCompleteCourierAdapter = new AutoCompleteCourierAdapter(this, R.layout.activity_add_delivery, R.id.country_name,couriers);
        autoCompleteCourier.setAdapter(autoCompleteCourierAdapter);
        // Suggestions appear after one typed character.
        autoCompleteCourier.setThreshold(1);
        autoCompleteCourier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // A pick stores that row's name and slug and sets the flag that the focus-loss
                // branch checks.
                isCourierItemClicked = true;
                CourierInfo courierInfo = couriers.get(position);
                courierName = courierInfo.getCourier_name();
                courierSlug = courierInfo.getCourier_slug();
                courierHint.setText("");
            }
        });
        Log.d("CourierInfo",courierName+courierSlug);

    }

    /**
     * Sets isCourierNameValid when the typed text matches any courier_name in the asset.
     * String.matches treats each listed name as a regular expression that must cover the whole
     * text, so for names without regex symbols the match is exact and case-sensitive.
     */
    public void checkCourierValidation(String courier_name){
        isCourierNameValid = false;
        try {
            JSONArray obj = new JSONArray(CommonMethods.loadJSONFromAsset(this,"courierList.json"));
            for(int i=0;i<obj.length();i++) {
                JSONObject jObjC = obj.getJSONObject(i);
                String courierName = jObjC.getString("courier_name");
                jObjC.getString("courier_slug");
                if(courier_name.matches(courierName)){
                    isCourierNameValid = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a DELETE with deliveryID in the JSON body. Request code 16 routes the reply to
     * loadDeliveryDelete.
     */
    public void deleteDeliveryItem(String id){
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
        JSONObject obj = new JSONObject();
        try {
            obj.put("deliveryID", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(CommonDef.TAG, "myDeleteDeliveryParams=" + obj);
        VolleyRequest volleyRequest = new VolleyRequest(this, Request.Method.DELETE,obj,headers, UrlHelper.delete_delivery,16);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }

    /**
     * Error statuses get the same messages as the add reply.
     */
    public void loadDeliveryDelete(String result, int statusCode){
        Log.d("delete_delivery",result);
        try {
            switch (statusCode){
                case 200:
                    // The delete succeeded, so the delivery is added again whatever the body
                    // holds; parsing it is the only check on a 200.
                    addDelivery();
                    new JSONObject(result);
                    break;
                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;
                case 400:
                    errMessage = "A required field was not supplied";
                    setToastNotification("red");
                    break;
                case 404:
                    errMessage = "The delivery was not found";
                    setToastNotification("red");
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
        }
    }

    /**
     * Scans the asset for an exact, case-sensitive name match and stores its slug. With several
     * matches the last one wins, and with none courierSlug stays unchanged. It also resets
     * couriers to an empty list.
     */
    private void getCourierSlug(String courier){
        couriers = new ArrayList<>();
        try {
            JSONArray obj = new JSONArray(CommonMethods.loadJSONFromAsset(this,"courierList.json"));
            for(int i=0;i<obj.length();i++) {
                JSONObject jObjC = obj.getJSONObject(i);
                String courierName = jObjC.getString("courier_name");
                String courierSlug = jObjC.getString("courier_slug");
                if(courierName.equals(courier)){
                    this.courierSlug = courierSlug;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags a duplicate when an entry of the "deliveryItem" list extra has both the same courier
     * name and the same tracking number as the input. Example: an entry with tracking number 123
     * under the typed courier name, plus input 123, sets isAlreadyHaveProduct.
     */
    public void checkIsAlreadyTracking(String courier_name, String parcel_no){

        String addDeliveryInfo = getIntent().getStringExtra("deliveryItem");
        Type type = new TypeToken<List<DeliveryListItems>>(){}.getType();
        List<DeliveryListItems> deliveryList = new Gson().fromJson(addDeliveryInfo,type);
        // "callStatus" decides the check: "0" compares against the list, "1" clears the flag, and
        // any other value leaves the flag as it was.
        String flag = getIntent().getStringExtra("callStatus");
        if(flag.equals("0")){
            isAlreadyHaveProduct = false;
            if(deliveryList != null && deliveryList.size() != 0) {

                for (int i = 0; i < deliveryList.size(); i++) {
                    DeliveryListItems deliveryItems = deliveryList.get(i);
                    String courierName = deliveryItems.getCourier_name();
                    String parcelNo = deliveryItems.getTracking_number();
                    if (courier_name.equals(courierName) && parcel_no.equals(parcelNo)) {
                        isAlreadyHaveProduct = true;
                    }
                }
            }else{
                isAlreadyHaveProduct = false;
            }
        }else if(flag.equals("1")){
            isAlreadyHaveProduct = false;
        }
    }
    /**
     * Shows errMessage in the banner, red or green by type, and disables both submit buttons.
     * After 3000 ms the banner collapses and the buttons come back; tapping the banner does the
     * same at once and cancels that timer.
     */
    private void setToastNotification(String type){
        if(type.equalsIgnoreCase("red")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);
        }else if(type.equalsIgnoreCase("green")){
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);
        }
        CommonMethods.expand(llErrorToast);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnStartTracking.setEnabled(true);
                btnUpdateTraking.setEnabled(true);
            }
        };
        btnStartTracking.setEnabled(false);
        btnUpdateTraking.setEnabled(false);
        handler.postDelayed(runnable, 3000);
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnStartTracking.setEnabled(true);
                btnUpdateTraking.setEnabled(true);
            }
        });
    }
    @Override
    public void onBackPressed() {
        opener.Back();
    }

}
