/*
 * Supplies state suggestions to an auto-complete field in MyDetails. tempStates holds a full copy
 * of the states taken at construction. Each filter run compares typed prefixes against that copy
 * away from the main thread, and publishResults swaps the matches into the adapter. getView
 * renders each row and also writes the first shown state's name into the activity's state_hint
 * view.
 */
package com.cyrimex.trustmile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.activities.MyDetails;
import com.cyrimex.trustmile.objects.StatesInfo;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteStateAdapter extends ArrayAdapter<StatesInfo> {

    /**
     * states is the constructor's list, which ArrayAdapter's clear() and add() rewrite, so it
     * reflects the current suggestions. tempStates stays complete for later searches.
     */
    List<StatesInfo> states, tempStates, suggestions;
    Context context;
    int resource, textViewResourceId;

    public AutoCompleteStateAdapter(Context context, int resource, int textViewResourceId, List<StatesInfo> objects) {

        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.states = objects;
        tempStates = new ArrayList<StatesInfo>(objects);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.country_list, parent, false);
        }
        // position refers to the shown list, the same list the adapter's count is taken from.
        StatesInfo states1 = states.get(position);
        if (states1 != null) {
            TextViewTypeFaced lblName = (TextViewTypeFaced) view.findViewById(R.id.country_name);
            if (lblName != null) {
                lblName.setText(states1.getStateName());
            }
        }
        // Every row drawn copies the first shown state into state_hint. context has to be a
        // MyDetails activity for the cast to succeed.
        StatesInfo states2=states.get(0);
        if (states2 != null) {
            View view2 = ((MyDetails) context).findViewById(R.id.state_hint);
            TextViewTypeFaced lblName2 = (TextViewTypeFaced) view2.findViewById(R.id.state_hint);
            if (lblName2 != null) {
                lblName2.setText(states2.getStateName());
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
            // Selecting a suggestion fills the field with the state's name.
            return ((StatesInfo) resultValue).getStateName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults;
            // With a null constraint the results stay empty with count 0, so nothing is replaced.
            if (constraint != null) {
                // Each run fills a new list, so a list that the main thread is still publishing
                // is never changed here.
                suggestions = new ArrayList<>();
                for (StatesInfo statesInfo : tempStates) {
                    // Case-insensitive prefix test: "ne" matches "Nevada" and "New York" but not
                    // "Tennessee".
                    if (statesInfo.getStateName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(statesInfo);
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
            List<StatesInfo> filterList = (ArrayList<StatesInfo>) results.values;
            // Zero matches keep the earlier suggestions instead of showing an empty list.
            if (results != null && results.count > 0) {
                clear();
                for (StatesInfo states : filterList) {
                    add(states);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
