/*
 * Binds a list of DeliveryListItems to delivery_list_item rows in a swipe-menu list.
 * getItemViewType sorts rows into two types from the is_delivered and feedback_left strings.
 * getSwipEnableByPosition turns swiping off for rows whose courier name is "TrustMile". getView
 * fills the texts and shows the leave-feedback button, the tick, or neither, and a tap on the
 * button opens CustomPopup with that row's delivery id.
 */
package com.cyrimex.trustmile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.customAlert.CustomPopup;
import com.cyrimex.trustmile.objects.DeliveryListItems;
import com.cyrimex.trustmile.swipeMenuList.BaseSwipListAdapter;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.ArrayList;
import java.util.List;

public class CustomDeliveryListAdapter extends BaseSwipListAdapter {


    private Activity activity;
    private LayoutInflater inflater;
    private List<DeliveryListItems> deliveryListItemses;
    /**
     * Each getView call writes these fields and reads them only within that same call, so between
     * calls they hold the values of the row bound most recently.
     */
    String courierType,feedback,isDelivered;
    /**
     * The caller's list is kept by reference, so later changes to it show once the list view asks
     * for rows again; the inflater is fetched lazily in getView.
     */
    public CustomDeliveryListAdapter(Activity activity, ArrayList<DeliveryListItems> deliveryListItemses){
        this.activity = activity;
        this.deliveryListItemses = deliveryListItemses;
    }

    @Override
    public int getCount() {
        return deliveryListItemses.size();
    }

    @Override
    public Object getItem(int position) {
        return deliveryListItemses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, so ids are only stable while the list order does not change.
        return position;
    }
    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie in 0..count-1, and here the only
        // values are 0 and 1.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {

        // Type 1 only when is_delivered is "true" and feedback_left is "true" or "false", ignoring
        // case: "TRUE"/"False" gives 1, while "true"/null (read as "") gives 0, as does every
        // other combination.
        int trueType=1;
        DeliveryListItems deliveryCell=deliveryListItemses.get(position);
        String feedback=deliveryCell.getFeedback_left();
        if(feedback==null){
            feedback = "";
        }

        String isDelivered=deliveryCell.getIs_delivered();
        if(isDelivered==null){
            isDelivered="";
        }

        //edgecase: true true
        //edgecase: true false

        if((isDelivered.equalsIgnoreCase("true") && feedback.equalsIgnoreCase("true")) || (isDelivered.equalsIgnoreCase("true") && feedback.equalsIgnoreCase("false")))// delivered
        {
            trueType=1;
        }

        else if(isDelivered.equalsIgnoreCase("false") && feedback.equalsIgnoreCase("false"))//not delivered and no feedback yet
        {
            trueType=0;
        }

        else
        {
            trueType=0;
        }

        return trueType;
    }
    @Override
    public boolean getSwipEnableByPosition(int position) {
        boolean isOk;
        // The literal comes first, so a null courier name compares as false and the row stays
        // swipeable instead of throwing.
        if ("TrustMile".equalsIgnoreCase(deliveryListItemses.get(position).getCourier_name()))
            isOk = false;
        else
            isOk = true;
        return isOk;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater comes from the activity on the first call and is reused for every later
        // row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView still carries the previous row's texts and visibilities, so each
        // one this method relies on is set again below.
        if (convertView == null){

            convertView = inflater.inflate(R.layout.delivery_list_item, null);

        }
        final TextViewTypeFaced tvParcelDescription = (TextViewTypeFaced) convertView.findViewById(R.id.tv_parcel_description);

        TextViewTypeFaced tv_delivery_status = (TextViewTypeFaced) convertView.findViewById(R.id.tv_parcel_status);
        TextViewTypeFaced tv_courier_and_tracking = (TextViewTypeFaced) convertView.findViewById(R.id.tv_courier_name_plus_tracking_no);
        ImageView ivTick=(ImageView) convertView.findViewById(R.id.iv_feedback_ok);
        TextViewTypeFaced tvLeaveFeedback=(TextViewTypeFaced)convertView.findViewById(R.id.btn_leave_feedback);

        final DeliveryListItems deliveryListItems = (DeliveryListItems) getItem(position);

        tvParcelDescription.setText(deliveryListItems.getParcel_description());
        tv_delivery_status.setText(deliveryListItems.getDelivery_status());
        courierType = deliveryListItems.getCourier_name();
        // The courier name must not be null here because equalsIgnoreCase is called on it. Other
        // couriers show "name, tracking", for example "Acme, 123", and TrustMile rows show the
        // name alone.
        if(!courierType.equalsIgnoreCase("TrustMile")){
            tv_courier_and_tracking.setText(deliveryListItems.getCourier_name()+", "+deliveryListItems.getTracking_number());
        }else{
            tv_courier_and_tracking.setText(deliveryListItems.getCourier_name());
        }

        // Null values become "" so the string tests below just fail instead of throwing.
        feedback = deliveryListItems.getFeedback_left();
        if(feedback==null) { feedback = ""; }
        isDelivered = deliveryListItems.getIs_delivered();
        if(isDelivered==null) { isDelivered = ""; }

        if(!courierType.equalsIgnoreCase("TrustMile")) {
            if (isDelivered.equalsIgnoreCase("true") && feedback.equalsIgnoreCase("true"))// delivered and has feeback
            {
                tvLeaveFeedback.setVisibility(View.GONE);
                ivTick.setVisibility(View.VISIBLE);
            }
            if (isDelivered.equalsIgnoreCase("true") && feedback.equalsIgnoreCase("false"))//delivered but no feedback
            {
                tvLeaveFeedback.setVisibility(View.VISIBLE);
                ivTick.setVisibility(View.GONE);
            }

            if (isDelivered.equalsIgnoreCase("false") && feedback.equalsIgnoreCase("false"))//not delivered and no feedback yet
            {
                tvLeaveFeedback.setVisibility(View.GONE);
                ivTick.setVisibility(View.GONE);
            }
        }else{
            tvLeaveFeedback.setVisibility(View.GONE);
            ivTick.setVisibility(View.GONE);
        }

        // The listener is set on every bind so that it captures this row's item, not the item a
        // recycled view showed earlier.
        tvLeaveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deliveryId = deliveryListItems.getDelivery_id();
                new CustomPopup(activity).ShowAlert(deliveryId);
            }
        });

        return convertView;
    }
}
