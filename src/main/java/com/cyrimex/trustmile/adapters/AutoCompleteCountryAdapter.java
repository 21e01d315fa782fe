/*
 * Supplies country suggestions to an auto-complete field hosted by MyDetails. At construction the
 * full country list is copied into tempCountries. For each typed prefix, the filter builds a new
 * suggestions list off the main thread, and publishResults then replaces the adapter's contents
 * with those matches. getView draws each row's name and also writes the first shown country's name
 * into the activity's country_hint view.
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
import com.cyrimex.trustmile.objects.CountryInfo;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteCountryAdapter extends ArrayAdapter<CountryInfo> {

    /**
     * countries is the list passed in, which ArrayAdapter's clear() and add() edit, so it always
     * holds the items now shown. tempCountries is the unfiltered copy that every search starts
     * from.
     */
    List<CountryInfo> countries, tempCountries, suggestions;
    Context context;
    int resource, textViewResourceId;

    public AutoCompleteCountryAdapter(Context context, int resource, int textViewResourceId, List<CountryInfo> objects) {

        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.countries = objects;
        tempCountries = new ArrayList<CountryInfo>(objects);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {

           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.country_list, parent, false);
        }
        // position indexes the shown list, which matches the adapter's count because both use the
        // same list.
        CountryInfo people = countries.get(position);
        if (people != null) {
            TextViewTypeFaced lblName = (TextViewTypeFaced) view.findViewById(R.id.country_name);
            if (lblName != null) {
                lblName.setText(people.getCountryName());
            }
        }
        // The first shown country is copied into the hint view on every row drawn. context must be
        // a MyDetails activity, or the cast throws.
        CountryInfo people2=countries.get(0);
        if (people2 != null) {
            View view2 = ((MyDetails) context).findViewById(R.id.country_hint);
            TextViewTypeFaced lblName2 = (TextViewTypeFaced) view2.findViewById(R.id.country_hint);
            if (lblName2 != null) {
                lblName2.setText(people2.getCountryName());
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
            // When a suggestion is picked, its country name is what appears in the text field.
            return ((CountryInfo) resultValue).getCountryName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults;
            // A null constraint yields empty results with count 0, so publishResults leaves the
            // current list as it is.
            if (constraint != null) {
                // Each run fills a new list, so a list that the main thread is still publishing
                // is never changed here.
                suggestions = new ArrayList<>();
                for (CountryInfo countryInfo : tempCountries) {
                    // A case-insensitive prefix match: "in" matches "India" and "Indonesia" but
                    // not "Spain".
                    if (countryInfo.getCountryName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(countryInfo);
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
            List<CountryInfo> filterList = (ArrayList<CountryInfo>) results.values;
            // When nothing matches, the earlier list stays on screen instead of being cleared.
            if (results != null && results.count > 0) {
                clear();
                for (CountryInfo people : filterList) {
                    add(people);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
