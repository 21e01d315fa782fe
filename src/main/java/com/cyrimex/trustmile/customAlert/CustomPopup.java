/*
 * Shows a delivery-feedback dialog in which the star rating drives the layout: ratings of 1 to 3
 * slide the rating block to the top and reveal a list of complaint options, while 4, 5 or 0 slide
 * it back to the centre and hide the list. ShowAlert inflates the dialog and wires the rating
 * listener; the confirm button then gathers the rating, ticked complaints and comment, checks them
 * and posts them as JSON through VolleyRequest. The server reply comes back through processFinish,
 * which on success opens the deliveries screen and otherwise shows a red banner that also disables
 * confirm for three seconds. View fields are filled by addListenerOnRatingBar, so it must run
 * before any other method touches them.
 */
package com.cyrimex.trustmile.customAlert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.activities.MyDeliveries;
import com.cyrimex.trustmile.adapters.SelectFeedbackListAdapter;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.objects.Feedback;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network results through AsyncInterface; each ShowAlert call overwrites the dialog and
 * view fields, so one instance drives one dialog at a time.
 */
public class CustomPopup implements AsyncInterface{

    private ArrayList<Feedback> feedbackItems;
    Dialog dialog;
    Context context;
    TextViewTypeFaced tvRateMsg;
    Button btnConfirm;
    LinearLayout llFeedbackList,llRating;
    RelativeLayout llAnimate;
    /**
     * True once a slide-up has finished and llRating is pinned to the top; it is set only in the
     * animation end callbacks, so during the 400 ms slide it still holds the previous state.
     */
    boolean isRatingLayoutOnTop = false;
    RelativeLayout.LayoutParams lp;
    SelectFeedbackListAdapter feedbackListAdapter;
    /**
     * Labels from the string array; stays null until the list is first loaded, which
     * getInputFeedBacks uses to tell whether any complaints could have been picked.
     */
    private String[] feedbackListItems;
    ListView lvFeedbackList;
    /**
     * Whole-star rating truncated from the bar's float value, e.g. 3.5 becomes 3.
     */
    int rating;
    List<String> selectedFeeBacks;
    String comments,Id;
    EditText etFeedbackComment;
    private RatingBar ratingBar;
    Handler handler;

    TextViewTypeFaced errorToastMsg;
    LinearLayout llErrorToast;
    ImageView errorImg;
    private String errMessage;
    SharedPreference prefs;
    Opener opener;

    /**
     * The context is cast to Activity here and in sendFeedback, so it must be an Activity; the
     * Handler binds to the calling thread's looper, so construct this on the UI thread for the
     * banner timer to run there.
     */
    public CustomPopup(Context context){
        this.context = context;
        handler = new Handler();
        prefs = new SharedPreference(context);
        opener = new Opener((Activity)context);
    }

    public void ShowAlert(String deliveryId) {
        Id = deliveryId;
        dialog = new Dialog(context,android.R.style.Theme_Dialog);
        // A transparent background lets the layout's own shape show, and ADJUST_RESIZE shrinks the
        // window when the keyboard opens so the comment box stays in view.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(true);
        btnConfirm = (Button)dialog.findViewById(R.id.btn_confirm);
        ImageButton iv_cross = (ImageButton)dialog.findViewById(R.id.ibtn_cross);

        // Looks up every view from the inflated layout, so it must follow setContentView and come
        // before anything using those fields, such as the touch listener below.
        addListenerOnRatingBar();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is read first and then checked; a failed check shows the red banner with
                // the message that isValidForm set.
                hideKeyBoard();
                getInputFeedBacks();
                if (isValidForm()) {
                    sendFeedback();
                }else{
                    setToastNotification("red");
                }
            }
        });

        iv_cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // Any touch on the complaint area closes the keyboard; returning false lets the list still
        // receive the touch for scrolling and ticking.
        llFeedbackList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });
    }

    public void addListenerOnRatingBar() {
        errorToastMsg = (TextViewTypeFaced)dialog.findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout)dialog.findViewById(R.id.ll_error_toast);
        errorImg = (ImageView)dialog.findViewById(R.id.iv_error_img);

        ratingBar = (RatingBar)dialog.findViewById(R.id.ratingBar);
        etFeedbackComment = (EditText)dialog.findViewById(R.id.et_feedback_comment_box);
        tvRateMsg = (TextViewTypeFaced)dialog.findViewById(R.id.tv_feedback_text);
        lvFeedbackList  = (ListView)dialog.findViewById(R.id.lv_feedback_list);
        llFeedbackList = (LinearLayout)dialog.findViewById(R.id.ll_feedback_list);
        llRating = (LinearLayout)dialog.findViewById(R.id.ll_rating);
        llAnimate = (RelativeLayout)dialog.findViewById(R.id.ll_animate);
        // Maps the rating to a label and a layout position: 5, 4 and 0 return the block to the
        // centre with the list hidden, while 1 to 3 bring it to the top with the list shown.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                hideKeyBoard();
                // Ratings that are not whole numbers, such as 2.5, match none of these branches
                // and leave both layout and label as they were.
                if(rating==5){
                    if(isRatingLayoutOnTop) {
                        llFeedbackList.setVisibility(View.GONE);
                        SlideToDown();
                    }
                    tvRateMsg.setText("Excellent");
                }
                else if(rating==4){
                    llFeedbackList.setVisibility(View.GONE);
                    if(isRatingLayoutOnTop)
                    SlideToDown();
                    tvRateMsg.setText("Good");
                }

                else if(rating==3) {
                    // For 1 to 3 the list is revealed either by sliding up when the block is
                    // centred, which reloads the list when the animation ends, or directly when it
                    // is already on top, which keeps the earlier ticks.
                    if (!isRatingLayoutOnTop)
                        SlideToAbove("visible");
                    else
                        llFeedbackList.setVisibility(View.VISIBLE);

                    tvRateMsg.setText("Average");
                }
                else if(rating==2)
                {
                    if(!isRatingLayoutOnTop)
                        SlideToAbove("visible");
                    else
                        llFeedbackList.setVisibility(View.VISIBLE);

                    tvRateMsg.setText("Poor");
                }
                else if(rating==1)
                {
                    if(!isRatingLayoutOnTop)
                        SlideToAbove("visible");
                    else
                        llFeedbackList.setVisibility(View.VISIBLE);

                    tvRateMsg.setText("Very poor");
                }
                else if(rating==0)
                {
                    // Clearing the bar to zero re-centres the block and blanks the label with a
                    // single space.
                    if(isRatingLayoutOnTop) {
                        llFeedbackList.setVisibility(View.GONE);
                        SlideToDown();
                    }

                    tvRateMsg.setText(" ");
                }
            }
        });

    }

    public void SlideToAbove(final String status) {
        // Moves llAnimate up by 39% of its own height over 400 ms; fill-after holds it there until
        // the end callback swaps the animation for real layout params, so the view does not jump
        // back.
        Animation slide =new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.39f);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        llAnimate.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAnimate.clearAnimation();

                // Clearing the translation and pinning llRating to the parent top with its current
                // measured size in the same callback turns the animated offset into the layout
                // position.
                lp = new RelativeLayout.LayoutParams(llRating.getWidth(), llRating.getHeight());
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                llRating.setLayoutParams(lp);
                // Only "visible" (case ignored) shows and rebuilds the list; any other status
                // hides it. Each rebuild creates new Feedback items, so earlier ticks are lost.
                if(status.equalsIgnoreCase("visible")) {
                    llFeedbackList.setVisibility(View.VISIBLE);
                    getFeedbackList();
                }
                else
                    llFeedbackList.setVisibility(View.GONE);
                isRatingLayoutOnTop = true;
            }
        });
    }

    public void SlideToDown() {
        // Mirror of SlideToAbove: +0.39 moves the block down by the same fraction, and the end
        // callback re-centres llRating vertically and hides the list.
        Animation slide =new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.39f);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        llAnimate.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llAnimate.clearAnimation();
                lp = new RelativeLayout.LayoutParams(llRating.getWidth(), llRating.getHeight());
                lp.setMargins(0, 0, 0, 0);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);

                llRating.setLayoutParams(lp);
                llFeedbackList.setVisibility(View.GONE);
                isRatingLayoutOnTop = false;
            }
        });
    }

    public void getFeedbackList() {

        feedbackListItems = context.getResources().getStringArray(R.array.select_feedback_list_items);

        // initialize the feedback list
        feedbackItems = new ArrayList<Feedback>();
        // Each label gets its index as id, so three labels give ids "0", "1" and "2";
        // feedbackItems and feedbackListItems are built together at the same length, which
        // getInputFeedBacks relies on when indexing.
        for (int i = 0; i < feedbackListItems.length; i++) {
            Feedback feed = new Feedback("" + i, feedbackListItems[i]);
            feedbackItems.add(feed);
        }

        // Create the adapter from the list
        feedbackListAdapter = new SelectFeedbackListAdapter(context, feedbackItems);
        lvFeedbackList.setAdapter(feedbackListAdapter);

    }

    private void getInputFeedBacks() {
        rating = (int) ratingBar.getRating();
        // Rebuilt on every confirm so picks from earlier attempts do not pile up.
        selectedFeeBacks = new ArrayList<String>();
        // When the list was never loaded (only 4 or 5 chosen), no complaints are collected and the
        // comment box is not read, so comments keeps its earlier value, null on first use.
        if (feedbackListItems != null) {
            for (int i = 0; i < feedbackListItems.length; i++) {
                Feedback feedback = feedbackItems.get(i);
                if (feedback.isSelected()) {
                    selectedFeeBacks.add(feedback.getFeedBackName());
                }
            }
            Log.d("selectedFeedback", String.valueOf(selectedFeeBacks));
            comments = etFeedbackComment.getText().toString();
        }
    }

    private boolean isValidForm() {
        boolean valid = true;
        errMessage = "";
        // A rating is required; for 1 to 3 a comment or at least one ticked complaint is also
        // needed, while 4 and 5 pass alone. Example: rating 2 with an empty comment and no ticks
        // gives false with the list message; rating 2 with the comment "late" gives true.
        if (rating <= 0) {
            errMessage = "Please provide ratings";
            valid = false;
        } else {
            if (rating < 4) {
                if (comments == null || comments.isEmpty()) {
                    if (selectedFeeBacks.isEmpty() || selectedFeeBacks == null) {
                        errMessage = "Please select from the list or provide a comment";
                        valid = false;
                    }
                } else {
                    valid = true;
                }
            } else if (rating >= 4) {
                if (selectedFeeBacks.isEmpty() || selectedFeeBacks == null) {
                    valid = true;
                }
            } else {
                errMessage = "";
                valid = true;
            }
        }
        return valid;
    }

    private void sendFeedback() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The API key is read from shared preferences on every send.
        headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));

        JSONObject obj = new JSONObject();
        try {
            // Android's JSONObject drops a key whose value is null, so a null comment leaves
            // "comment" out of the body; the ticked labels go out as a JSON array.
            obj.put("comment", comments);
            obj.put("rating", rating);
            obj.put("complaint", new JSONArray(selectedFeeBacks));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The trimmed delivery id is appended straight to the base path; request code 18 is the
        // one processFinish matches to route the reply to loadFeedback.
        String url =  UrlHelper.delivery_feedback + Id.trim();

        Log.d(CommonDef.TAG, "feedbackDeliveryParams=" + obj);
        VolleyRequest volleyRequest = new VolleyRequest((Activity) context, Request.Method.POST, obj, headers, url, 18);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }

    @Override
    public void processFinish(String result, int requestCode, int statusCode){
        // Only code 18 is handled; replies carrying any other code are ignored.
        switch (requestCode){
            case 18:
                loadFeedback(result,statusCode);
                break;
        }
    }

    public void loadFeedback(String result,int statusCode) {
        Log.d("clicked_link", result);
        try {
            switch (statusCode) {
                case 200:
                    // The body is parsed only to check that it is JSON; if parsing throws, the
                    // catch below logs it and neither the list reset nor the navigation happens.
                    new JSONObject(result);
                    MyDeliveries.deliveryListItemses = null;
                    opener.MyDeliveries("feedback");
                    break;

                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;

                case 404:
                    errMessage = "The deliveryId was not found, or you does not have permission to view the tracking for this deliveryId";
                    setToastNotification("red");
                    break;
                // For status 1001 the reply text itself is shown as the message.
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

    private void setToastNotification(String type){
        // Only "red" and "green" set text, icon and colour; any other type leaves the banner
        // content as it was but still expands it and starts the timer.
        if(type.equalsIgnoreCase("red")){
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_alert_icon);
            llErrorToast.setBackgroundResource(R.color.red);
        }
        else if(type.equalsIgnoreCase("green")) {
            errorToastMsg.setText(errMessage);
            errorImg.setImageResource(R.drawable.ic_checked_active);
            llErrorToast.setBackgroundResource(R.color.toast_green);
        }

        CommonMethods.expand(llErrorToast);
        final Runnable r = new Runnable() {
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnConfirm.setEnabled(true);
            }
        };
        // Confirm stays disabled while the banner is shown and is re-enabled after 3000 ms or on
        // tap, so it cannot fire during the message.
        btnConfirm.setEnabled(false);
        handler.postDelayed(r, 3000);

        // Tapping the banner cancels the pending timer and closes it at once. Each call replaces
        // this listener and makes a new Runnable, so a tap cancels only the latest call's timer.
        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(r);
                CommonMethods.collapse(llErrorToast);
                btnConfirm.setEnabled(true);
            }
        });
    }

    private void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find if the other soft keyboard is open
        if (imm.isAcceptingText()) {
            IBinder imeToken = etFeedbackComment.getWindowToken();
            imm.hideSoftInputFromWindow(imeToken, 0);
        }
    }
}
