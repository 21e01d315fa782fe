/*
 * Shows Feedback entries as checkboxes and writes each checkbox's state back to the entry's
 * selected flag. Rows are recycled through a ViewHolder, and the one listener attached per row
 * finds its entry from the position stored in the checkbox tag, so getView must update the tag
 * before it sets the checked state. getItemWithId looks up an entry by its doc id.
 */
package com.cyrimex.trustmile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.objects.Feedback;

import java.util.List;

public class SelectFeedbackListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so the selected flags set here are visible to whoever owns the list.
     */
    public List<Feedback> feedback;

    public SelectFeedbackListAdapter(Context context, List<Feedback> fb) {
        this.context = context;
        this.feedback = fb;
    }

    /**
     * Returns the last entry whose doc id equals id. Every entry's doc id must be non-null. With
     * no match it returns a new empty Feedback, never null.
     */
    public Feedback getItemWithId(String id){
        Feedback temp=new Feedback();
        for(Feedback d:feedback){
            if(d.getDocID().equals(id)){
                temp=d;
            }
        }
        return temp;
    }

    @Override
    public int getCount() {
        return feedback.size();
    }

    @Override
    public Object getItem(int i) {
        return feedback.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf compares with equals, so when equal entries repeat it returns the first one's
        // index, which can be lower than i.
        return feedback.indexOf(getItem(i));
    }

    public class ViewHolder {
        public CheckBox chkSelectFeedback;
        public TextView feedbackName;
        public int hPosition;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.select_feedback_list_item, null);

            vh = new ViewHolder();

            vh.chkSelectFeedback = (CheckBox) view.findViewById(R.id.chk_select_feedback);

            view.setTag(vh);

            final ViewHolder finalVh = vh;
            // Attached only when a row is first created, so the listener serves every position
            // that the row later shows.
            vh.chkSelectFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    int getPosition = (Integer) compoundButton.getTag();
                    feedback.get(getPosition).setSelected(compoundButton.isChecked());

                    if(finalVh.chkSelectFeedback.isChecked())
                        finalVh.chkSelectFeedback.setButtonDrawable(R.drawable.ic_checked_active);
                    else finalVh.chkSelectFeedback.setButtonDrawable(R.drawable.ic_checked_inactive);
                }
            });
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // The tag must change before setChecked below, because setChecked runs the listener, which
        // writes to feedback at the tag's position. For example, a row recycled from position 3 to
        // position 10 gets tag 10 first, so the update goes to entry 10 rather than entry 3.
        vh.chkSelectFeedback.setTag(i);

        // set up view returned
        Feedback feedbackObj = (Feedback) getItem(i);
        vh.chkSelectFeedback.setText(feedbackObj.getFeedBackName().toString());
        vh.hPosition = i;
        vh.chkSelectFeedback.setChecked(feedback.get(i).isSelected());
        // The drawable is chosen again here because setChecked does not run the listener when the
        // state is unchanged.
        if(vh.chkSelectFeedback.isChecked())
            vh.chkSelectFeedback.setButtonDrawable(R.drawable.ic_checked_active);
        else vh.chkSelectFeedback.setButtonDrawable(R.drawable.ic_checked_inactive);

        return view;
    }
}
