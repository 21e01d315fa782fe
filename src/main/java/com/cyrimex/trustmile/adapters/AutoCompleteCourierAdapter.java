/*
 * Supplies courier suggestions to an auto-complete field hosted by AddDelivery, reusing the
 * country row layout. The full courier list is copied into tempCouriers once. Each filter run
 * matches typed prefixes against that copy on a worker thread, and publishResults refills the
 * adapter with the matches. While drawing rows, getView also writes the first shown courier's name
 * into the activity's courier_hint view.
 */
package com.cyrimex.trustmile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.activities.AddDelivery;
import com.cyrimex.trustmile.objects.CourierInfo;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteCourierAdapter extends ArrayAdapter<CourierInfo> {

    /**
     * couriers shares the list given to the constructor, which clear() and add() change during
     * filtering. tempCouriers keeps every courier so later searches can widen again.
     */
    List<CourierInfo> couriers, tempCouriers, suggestions;
    Context context;
    int resource, textViewResourceId;

    public AutoCompleteCourierAdapter(Context context, int resource, int textViewResourceId, List<CourierInfo> objects) {

        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.couriers = objects;
        tempCouriers = new ArrayList<CourierInfo>(objects);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows use the country_list layout, so the name goes into its country_name text view.
            view = inflater.inflate(R.layout.country_list, parent, false);
        }
        // Reads from the same list the adapter edits, so position always points at a currently
        // shown courier.
        CourierInfo people = couriers.get(position);
        if (people != null) {
            TextViewTypeFaced lblName = (TextViewTypeFaced) view.findViewById(R.id.country_name);
            if (lblName != null) {
                lblName.setText(people.getCourier_name());
            }
        }
        // Each row drawn refreshes the hint with the first shown courier. This works only when
        // context is an AddDelivery activity, otherwise the cast fails.
        CourierInfo people2=couriers.get(0);
        if (people2 != null) {
            View view2 = ((AddDelivery) context).findViewById(R.id.courier_hint);
            TextViewTypeFaced lblName2 = (TextViewTypeFaced) view2.findViewById(R.id.courier_hint);
            if (lblName2 != null) {
                lblName2.setText(people2.getCourier_name());
            }
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The chosen courier's name is the text placed into the field.
            return ((CourierInfo) resultValue).getCourier_name();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults;
            // A null constraint returns empty results with count 0, leaving the shown list
            // unchanged.
            if (constraint != null) {
                // Each run fills a new list, so a list that the main thread is still publishing
                // is never changed here.
                suggestions = new ArrayList<>();
                for (CourierInfo courierInfo : tempCouriers) {
                    // Prefix match ignoring case: "dh" matches "DHL" but not "Redhill Couriers".
                    if (courierInfo.getCourier_name().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(courierInfo);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                filterResults = new FilterResults();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<CourierInfo> filterList = (ArrayList<CourierInfo>) results.values;
            // With zero matches nothing is cleared, so the previous suggestions remain.
            if (results != null && results.count > 0) {
                clear();
                for (CourierInfo people : filterList) {
                    add(people);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
