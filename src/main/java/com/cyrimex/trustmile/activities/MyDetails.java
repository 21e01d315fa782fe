/*
 * Screen for viewing and editing the user's name, address and phone number. On start it fills the
 * form from shared preferences, then queues a GET for the account and overwrites the fields and
 * preferences with the server's copy. The country and state fields offer suggestions read from
 * bundled JSON assets, and the chosen entry's name, id and ISO code are kept in fields that
 * validation and the request body depend on. Saving works as a chain: validate the form, queue a
 * geocode lookup of the composed address (request code 12), and from its reply queue a PUT of the
 * details (request code 11). The PUT reply then decides whether the values are written to
 * preferences and which screen the opener moves to.
 */
package com.cyrimex.trustmile.activities;

import android.os.AsyncTask;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.cyrimex.trustmile.R;
import com.cyrimex.trustmile.adapters.AutoCompleteCountryAdapter;
import com.cyrimex.trustmile.adapters.AutoCompleteStateAdapter;
import com.cyrimex.trustmile.asyncTasks.VolleyRequest;
import com.cyrimex.trustmile.asyncTasks.VolleyStringRequest;
import com.cyrimex.trustmile.helpers.AppController;
import com.cyrimex.trustmile.helpers.CommonDef;
import com.cyrimex.trustmile.helpers.CommonMethods;
import com.cyrimex.trustmile.helpers.Opener;
import com.cyrimex.trustmile.helpers.SharedPreference;
import com.cyrimex.trustmile.helpers.UrlHelper;
import com.cyrimex.trustmile.interfaces.AsyncInterface;
import com.cyrimex.trustmile.interfaces.AsyncInterfaceString;
import com.cyrimex.trustmile.objects.CountryInfo;
import com.cyrimex.trustmile.objects.StatesInfo;
import com.cyrimex.trustmile.views.ButtonTypeFaced;
import com.cyrimex.trustmile.views.TextViewTypeFaced;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is passed as the callback to both request helpers. Replies therefore return through
 * processFinish or processFinishString, and the request code sent with each request selects the
 * handler.
 */
public class MyDetails extends BaseActivity implements View.OnFocusChangeListener,AsyncInterface,AsyncInterfaceString,View.OnTouchListener {

    ImageButton ibtnAction;
    ImageButton ibtnBack;
    ImageView errorImg;
    ButtonTypeFaced btnSaveChanges;
    TextViewTypeFaced errorToastMsg;
    TextViewTypeFaced countryHint,stateHint;
    LinearLayout llErrorToast;
    Opener opener;
    SharedPreference prefs;
    ScrollView svMyDetails;
    Handler handler;
    /**
     * Set when a country suggestion is tapped and cleared each time the country field loses focus.
     * The typed-name lookup in onFocusChange is skipped only for the visit in which a pick was
     * made.
     */
    boolean isCountryItemClicked = false;
    /**
     * Works like isCountryItemClicked, but for the state field and its suggestion list.
     */
    boolean isStateItemClicked = false;
    /**
     * Result of the most recent geocode reply. loadUserDetails reads it to decide whether a
     * changed address may be stored; a geocode reply that fails to parse leaves the earlier value.
     */
    boolean isLocationValid = false;
    private EditText etFullName, etAddressLine1,etAddressLine2,etPhoneNumber,etCity,etPostCode;
    private AutoCompleteTextView autoCompleteCountry,autoCompleteState;
    /**
     * Rebuilt from the asset each time the country field gains focus and null until then. The
     * focus-loss lookup and the hint click both loop over it.
     */
    List<CountryInfo> countries;
    /**
     * Holds only the states of the current countryId, rebuilt each time the state field gains
     * focus.
     */
    List<StatesInfo> states;
    /**
     * countryName, countryId and countryIsoId describe the chosen country, while
     * countryNameFromAutoText is the raw field text; validation requires the two names to match.
     * addressToSearch and addressToShow are built in getLatLng and handed to the opener after a
     * successful save.
     */
    private String fullName, countryName, addressLineOne, addressLineTwo, phoneNumber, city, postCode, stateName,
            countryId, countryIsoId, stateId, stateIsoId,countryNameFromAutoText,stateNameFromAutoText,lat,lng,
            addressToSearch,addressToShow,countryNameCheck,stateNameCheck;
    /**
     * Filled before each call to setToastNotification, which shows it in the banner.
     */
    private String  errMessage;
    AutoCompleteCountryAdapter autoCompleteCountryAdapter;
    AutoCompleteStateAdapter autoCompleteStateAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_details;
    }

    @Override
    protected String actionBarTitle() {
        return "MY DETAILS";
    }

    @Override
    protected String currentActivity() {
        return "MyDetails";
    }

    // HTTP status of the last user details response, recorded in parseNetworkResponse
    private int code = 0;
    /**
     * Replaced by a new map each time the user details GET asks for its headers.
     */
    HashMap<String, String> headers;
    HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opener = new Opener(this);
        prefs = new SharedPreference(this);
        handler = new Handler();
        // opener, prefs and handler are created before init because init runs checkCache.
        // checkCache reads prefs and starts the server fetch whose callbacks use these objects.
        init();
    }

    /**
     * Binds the views, attaches the listeners and then loads values. Loading must come last,
     * because checkCache writes into the views found here.
     */
    public void init() {
        svMyDetails = (ScrollView) findViewById(R.id.sv_my_details);
        CommonMethods.setupUI(svMyDetails, MyDetails.this);
        errorToastMsg = (TextViewTypeFaced) findViewById(R.id.tv_error_msg);
        llErrorToast = (LinearLayout) findViewById(R.id.ll_error_toast);
        errorImg = (ImageView) findViewById(R.id.iv_error_img);

        btnSaveChanges = (ButtonTypeFaced) findViewById(R.id.btn_save_changes);
        etFullName = (EditText) findViewById(R.id.et_first_name);
        etAddressLine1 = (EditText) findViewById(R.id.et_address_line_one);
        etAddressLine2 = (EditText) findViewById(R.id.et_address_line_two);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etCity = (EditText) findViewById(R.id.et_city);
        etPostCode= (EditText) findViewById(R.id.et_zip_code);

        autoCompleteCountry = (AutoCompleteTextView) findViewById(R.id.auto_text_country);
        autoCompleteState = (AutoCompleteTextView) findViewById(R.id.auto_text_state);

        countryHint = (TextViewTypeFaced)findViewById(R.id.country_hint);
        stateHint = (TextViewTypeFaced)findViewById(R.id.state_hint);

        // Only the fields that isValidForm can mark red get a focus listener, which restores the
        // normal border and text colour on entry. The country and state fields also load their
        // suggestions on focus.
        etFullName.setOnFocusChangeListener(this);
        etAddressLine1.setOnFocusChangeListener(this);
        etCity.setOnFocusChangeListener(this);
        autoCompleteCountry.setOnFocusChangeListener(this);
        autoCompleteState.setOnFocusChangeListener(this);
        // A tap restores the style as well, so a marked field is cleared even when it already
        // holds focus and no focus change fires.
        etFullName.setOnTouchListener(this);
        etAddressLine1.setOnTouchListener(this);
        etCity.setOnTouchListener(this);

        ibtnAction = (ImageButton) findViewById(R.id.ibtn_action);
        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);

        // A single listener, switching on the view id, serves back, save and both hint views.
        ibtnBack.setOnClickListener(tabClickListener);
        btnSaveChanges.setOnClickListener(tabClickListener);
        countryHint.setOnClickListener(tabClickListener);
        stateHint.setOnClickListener(tabClickListener);

        checkCache();
    }

    /**
     * Copies each stored value into its field. The stored country also restores the selection
     * fields, so validation passes without a new pick and state suggestions are filtered by the
     * stored country id. stateId is not restored here.
     */
    public void checkCache(){
        countryHint.setText("");
        stateHint.setText("");

        String userName = prefs.getStringValues(CommonDef.SharedPrefKeys.FULL_NAME);
        if(!userName.isEmpty() || userName!= null){
            etFullName.setText(userName);
        }

        String country = prefs.getStringValues(CommonDef.SharedPrefKeys.COUNTRY_NAME);
        if(!country.isEmpty() || country!= null){
            autoCompleteCountry.setText(country);
            // Restoring the selection alongside the text lets the exact-name check in isValidForm
            // pass when the user never touches the country field.
            countryName = country;
            countryIsoId = prefs.getStringValues(CommonDef.SharedPrefKeys.COUNTRY_ISO_ID);
            countryId = prefs.getStringValues(CommonDef.SharedPrefKeys.COUNTRY_ID);
        }
        String addLineOne = prefs.getStringValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE);
        if(!addLineOne.isEmpty() || addLineOne!= null){
            etAddressLine1.setText(addLineOne);
        }
        String addLineTwo = prefs.getStringValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO);
        if(!addLineTwo.isEmpty() || addLineTwo!= null){
            etAddressLine2.setText(addLineTwo);
        }
        String cityName = prefs.getStringValues(CommonDef.SharedPrefKeys.CITY);
        if(!cityName.isEmpty() || cityName!= null){
            etCity.setText(cityName);
        }
        String state = prefs.getStringValues(CommonDef.SharedPrefKeys.STATE_NAME);
        if(!state.isEmpty() || state!= null){
            stateName = state;
            autoCompleteState.setText(state);
            stateIsoId = prefs.getStringValues(CommonDef.SharedPrefKeys.STATE_ISO_ID);
        }
        String post = prefs.getStringValues(CommonDef.SharedPrefKeys.POST_CODE);
        if(!post.isEmpty() || post!= null){
            etPostCode.setText(post);
        }
        String phone = prefs.getStringValues(CommonDef.SharedPrefKeys.PHONE_NUMBER);
        if(!phone.isEmpty() || phone!= null){
            etPhoneNumber.setText(phone);
        }
        // Runs after the cache is shown, so the server copy, when it arrives, overwrites these
        // values in both the views and the preferences.
        fetchUserDetails();
    }

    /**
     * Takes a snapshot of the form for isValidForm, getLatLng and postUserDetails. The two
     * auto-complete texts are not trimmed, so "Spain " typed with a trailing space fails the exact
     * match against a countryName of "Spain".
     */
    public void getInputField() {
        fullName = etFullName.getText().toString().trim();
        addressLineOne =  etAddressLine1.getText().toString().trim();
        addressLineTwo = etAddressLine2.getText().toString().trim();
        phoneNumber = etPhoneNumber.getText().toString().trim();
        city = etCity.getText().toString().trim();
        postCode = etPostCode.getText().toString().trim();
        countryNameFromAutoText = autoCompleteCountry.getText().toString();
        stateNameFromAutoText = autoCompleteState.getText().toString();
    }

    /**
     * The checks run in a fixed order: full name, empty country, country match, address line one,
     * city. The first failure sets errMessage and marks only that field, so with both name and
     * city empty only the name is flagged. State, line two, phone and post code are not checked.
     */
    private boolean isValidForm() {
        errMessage = "";

        boolean valid = true;

        if ((fullName.isEmpty() || fullName.length() == 0)) {
            errMessage = "Please provide full name";
            etFullName.setBackgroundResource(R.drawable.edit_error_stroke);
            etFullName.setTextColor(getResources().getColor(R.color.red));
            valid = false;
        }  else if ((countryNameFromAutoText.isEmpty() || countryNameFromAutoText.length() == 0)) {
            errMessage = "Please provide country";
            autoCompleteCountry.setBackgroundResource(R.drawable.edit_error_stroke);
            autoCompleteCountry.setTextColor(getResources().getColor(R.color.red));
            valid = false;
        }
        else if(!(countryNameFromAutoText.equals(countryName))){
            errMessage = "Please enter correct country name";
            autoCompleteCountry.setBackgroundResource(R.drawable.edit_error_stroke);
            autoCompleteCountry.setTextColor(getResources().getColor(R.color.red));
            valid = false;
        }  else if ((addressLineOne.isEmpty() || addressLineOne.length() == 0)) {
            errMessage = "Please provide address";
            etAddressLine1.setBackgroundResource(R.drawable.edit_error_stroke);
            etAddressLine1.setTextColor(getResources().getColor(R.color.red));
            valid = false;
        } else if ((city.isEmpty() || city.length() == 0)) {
            errMessage = "Please provide city";
            etCity.setBackgroundResource(R.drawable.edit_error_stroke);
            etCity.setTextColor(getResources().getColor(R.color.red));
            valid = false;
        } else {
           // A single space is stored on success. errMessage is shown only when
           // setToastNotification is called, and a valid form leads to no such call.
           errMessage = " ";
        }
        return valid;
    }

    @Override
    public void onFocusChange(View v, boolean b) {
        switch (v.getId()) {
            case R.id.et_first_name:
                if (b == true) {
                    etFullName.setBackgroundResource(R.drawable.border_edit_view);
                    etFullName.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.auto_text_country:
                if (b == true) {
                    autoCompleteCountry.setBackgroundResource(R.drawable.border_edit_view);
                    autoCompleteCountry.setTextColor(getResources().getColor(R.color.dark));
                    countryHint.setText("");
                    // Rebuilding on each focus keeps the list in step with the assets. The state
                    // list, built when the state field is focused, uses whatever countryId this
                    // field left behind.
                    showCountrySpinner();
                }else{
                    // Without a picked suggestion, the entry of countries named as typed becomes
                    // the country, and the stored state is cleared when that changes the
                    // country. countries is built at this point because focus is gained, running
                    // showCountrySpinner, before it can be lost.
                    if(isCountryItemClicked != true){
                        countryNameFromAutoText = autoCompleteCountry.getText().toString();
                        if(!countryNameFromAutoText.isEmpty() || countryNameFromAutoText != null){
                            for (CountryInfo countryInfo : countries) {
                                // Suppose countryId holds the id of country A. Retyping A's exact
                                // name changes nothing and the state is kept. Typing B's exact
                                // name switches the selection to B and clears the state. A name
                                // matching no entry leaves the selection as it was, so isValidForm
                                // later rejects the text.
                                if(countryInfo.getCountryName().equals(countryNameFromAutoText) && !countryInfo.getCountryId().equals(countryId)){
                                    countryName = countryInfo.getCountryName();
                                    countryIsoId = countryInfo.getCountryIsoCode();
                                    countryId = countryInfo.getCountryId();
                                    // The old state belongs to the previous country, so both the
                                    // stored and the shown state are cleared. This keeps a
                                    // mismatched state code out of the next save.
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME,"");
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ISO_ID,"");
                                    autoCompleteState.setText("");
                                }
                            }
                        }
                    }
                    // A pick counts for this visit to the field only.
                    isCountryItemClicked = false;
                    countryHint.setText("");
                }
                break;
            case R.id.et_address_line_one:
                if (b == true) {
                    etAddressLine1.setBackgroundResource(R.drawable.border_edit_view);
                    etAddressLine1.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.et_city:
                if (b == true) {
                    etCity.setBackgroundResource(R.drawable.border_edit_view);
                    etCity.setTextColor(getResources().getColor(R.color.dark));
                }
                break;
            case R.id.auto_text_state:
                if (b == true) {
                    autoCompleteState.setBackgroundResource(R.drawable.border_edit_view);
                    autoCompleteState.setTextColor(getResources().getColor(R.color.dark));
                    stateHint.setText("");
                    showStateSpinner();
                }else{
                    // Without a picked suggestion, the entry of states named as typed is taken.
                    // states was built by showStateSpinner when this field gained focus.
                    if(isStateItemClicked != true){
                        stateNameFromAutoText = autoCompleteState.getText().toString();
                        if(!stateNameFromAutoText.isEmpty() || stateNameFromAutoText != null){
                            for (StatesInfo statesInfo : states) {
                                // The loop has no break, so if several entries share the typed
                                // name, the last one becomes the selection.
                                if(statesInfo.getStateName().equals(stateNameFromAutoText)){
                                    stateName = statesInfo.getStateName();
                                    stateIsoId = statesInfo.getStateIsoCode();
                                    stateId = statesInfo.getCountryId();
                                }
                            }
                        }
                    }
                    isStateItemClicked = false;
                    stateHint.setText("");

                }
                break;
        }
    }
    @Override
    public boolean onTouch(View v,MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.et_first_name:
                    etFullName.setBackgroundResource(R.drawable.border_edit_view);
                    etFullName.setTextColor(getResources().getColor(R.color.dark));
                    etFullName.requestFocus();
                    break;
                case R.id.et_address_line_one:
                    etAddressLine1.setBackgroundResource(R.drawable.border_edit_view);
                    etAddressLine1.setTextColor(getResources().getColor(R.color.dark));
                    etAddressLine1.requestFocus();
                    break;
                case R.id.et_city:
                    etCity.setBackgroundResource(R.drawable.border_edit_view);
                    etCity.setTextColor(getResources().getColor(R.color.dark));
                    etCity.requestFocus();
                    break;
            }
        }

        return false;
    }

    /**
     * Dispatches clicks for save, the two hint views and back by view id.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save_changes:
                    CommonMethods.hideSoftKeyboard(MyDetails.this);
                    // Clearing focus runs the focus-loss handlers first, so typed country and
                    // state text is matched to entries before getInputField reads the form and
                    // isValidForm compares the names.
                    etFullName.clearFocus();
                    etCity.clearFocus();
                    etAddressLine1.clearFocus();
                    autoCompleteCountry.clearFocus();
                    autoCompleteState.clearFocus();
                    getInputField();
                    if (isValidForm()) {
                        // getLatLng only queues the geocode request. lat, lng and isLocationValid
                        // are set when its answer reaches findLatLngFromAddress, and only then is
                        // the PUT queued, so its answer is judged on this address.
                        getLatLng();
                    } else {
                        // Shows the message from isValidForm in the red banner and disables save
                        // until the banner is dismissed or three seconds pass.
                        setToastNotification("red");
                    }
                    break;
                case R.id.country_hint:
                    // An empty hint, as before the field was first focused, offers nothing.
                    if (countryHint.getText().length() == 0)
                        break;
                    countryName = countryHint.getText().toString();
                    autoCompleteCountry.setText(countryName);
                    // The entry of countries that the hint names becomes the selection, and the
                    // state is cleared as for a country pick.
                    for (CountryInfo countryInfo : countries) {
                        if (countryInfo.getCountryName().equals(countryName)) {
                            countryIsoId = countryInfo.getCountryIsoCode();
                            countryId = countryInfo.getCountryId();
                        }
                    }
                    countryHint.setText("");
                    autoCompleteState.setText("");
                    prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ISO_ID, "");
                    prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, "");
                    break;
                case R.id.state_hint:
                    if (stateHint.getText().length() == 0)
                        break;
                    stateName = stateHint.getText().toString();
                    autoCompleteState.setText(stateName);
                    // The entry of states that the hint names becomes the selection.
                    for (StatesInfo statesInfo : states) {
                        if (statesInfo.getStateName().equals(stateName)) {
                            stateIsoId = statesInfo.getStateIsoCode();
                            stateId = statesInfo.getCountryId();
                        }
                    }
                    stateHint.setText("");
                    break;
                case R.id.ibtn_back:
                    // Routes back through the activity's override, which hands navigation to the
                    // opener.
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Reads country.json on every call and turns each element of database.country into a
     * CountryInfo built from country_id, name and iso_code. If a JSONException occurs, parsing
     * stops and the entries read so far are kept. The adapter and the item click listener are
     * replaced each time, and a threshold of 1 shows suggestions after the first typed character.
     */
    public void showCountrySpinner() {
        countries = new ArrayList<>();
        try {
            JSONObject objCountry = new JSONObject(CommonMethods.loadJSONFromAsset(MyDetails.this, "country.json"));
            JSONObject jObjCtry = objCountry.getJSONObject("database");
            JSONArray jsonArrayCountry = jObjCtry.getJSONArray("country");
            for (int i = 0; i < jsonArrayCountry.length(); i++) {
                JSONObject jObjC = jsonArrayCountry.getJSONObject(i);
                String id = jObjC.getString("country_id");
                String name = jObjC.getString("name");
                String isoId = jObjC.getString("iso_code");
                countries.add(new CountryInfo(id, name, isoId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        autoCompleteCountryAdapter = new AutoCompleteCountryAdapter(MyDetails.this, R.layout.activity_my_details, R.id.country_name, countries);
        autoCompleteCountry.setAdapter(autoCompleteCountryAdapter);
        autoCompleteCountry.setThreshold(1);
        autoCompleteCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Marks the pick, so that when focus leaves the field, the name lookup in
                // onFocusChange does not run again for this visit.
                isCountryItemClicked = true;
                CountryInfo countryInfo = countries.get(position);
                countryName = countryInfo.getCountryName();
                countryIsoId = countryInfo.getCountryIsoCode();
                countryId = countryInfo.getCountryId();
                countryHint.setText("");
                // As with a typed country change, the state field and the stored state are
                // cleared.
                autoCompleteState.setText("");
                prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, "");
                prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ISO_ID, "");
            }
        });
        Log.d("CountryInfo", countryName + countryIsoId + countryId);
    }

    /**
     * Reads state.json on every call and keeps only the database.state_province entries whose
     * country_id equals countryId, taking the ISO code from abbreviation. When countryId is null,
     * equals is false for every entry, so the list ends up empty and the stored state is cleared.
     */
    public void showStateSpinner() {
        states = new ArrayList<>();
        try {
            JSONObject objCountry = new JSONObject(CommonMethods.loadJSONFromAsset(MyDetails.this, "state.json"));
            JSONObject jObjCtry = objCountry.getJSONObject("database");
            JSONArray jsonArrayState = jObjCtry.getJSONArray("state_province");
            for (int i = 0; i < jsonArrayState.length(); i++) {
                JSONObject jObjC = jsonArrayState.getJSONObject(i);
                String idCheck = jObjC.getString("country_id");
                if (idCheck.equals(countryId)) {
                    String id = jObjC.getString("country_id");
                    String name = jObjC.getString("name");
                    String isoId = jObjC.getString("abbreviation");
                    states.add(new StatesInfo(id, name, isoId));
                }
            }
            // A country with no states has no stored state either.
            if (states.isEmpty()) {
                prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, "");
                prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ISO_ID, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        autoCompleteStateAdapter = new AutoCompleteStateAdapter(MyDetails.this, R.layout.activity_my_details, R.id.country_name, states);
        autoCompleteState.setAdapter(autoCompleteStateAdapter);
        autoCompleteState.setThreshold(1);
        autoCompleteState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Marks the pick so the focus-loss lookup does not override it.
                isStateItemClicked = true;
                StatesInfo statesInfo = states.get(position);
                stateName = statesInfo.getStateName();
                stateIsoId = statesInfo.getStateIsoCode();
                stateId = statesInfo.getCountryId();
                stateHint.setText("");
            }
        });
        Log.d("StateInfo", stateName + stateIsoId + stateId);
    }

    /**
     * Builds a body of the form {accountAddress:{countryCode, suburb, state, phoneNumber,
     * postcode, addressLine1, addressLine2}, installationInformation:{...}, fullName}. It sends
     * the body as a PUT with the stored API key header, and the reply comes back to processFinish
     * under code 11.
     */
    public void postUserDetails(){
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type","application/json");
        headers.put("X-Consumer-apiKey", (prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY)));

        JSONObject obj = new JSONObject();
        JSONObject objA = new JSONObject();
        try{
            // The text "null" is what org.json's getString yields for a JSON null, so a value of
            // that form is sent as an empty string. If one of these three fields is a Java null,
            // equals throws, the catch below logs it, and accountAddress is left out of the body.
            if(!countryIsoId.equals("null")){
                objA.put("countryCode", countryIsoId);
            }else{
                objA.put("countryCode","");
            }
            if(!city.equals("null")){
                objA.put("suburb", city);
            }else{
                objA.put("suburb","");
            }
            if(!stateIsoId.equals("null")){
                objA.put("state", stateIsoId);
            }else{
                objA.put("state","");
            }
            objA.put("phoneNumber", phoneNumber);
            objA.put("postcode", postCode);
            objA.put("addressLine1", addressLineOne);
            objA.put("addressLine2", addressLineTwo);

            obj.put("accountAddress", objA);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // This is a separate try block, so a failure while building the address still lets the
        // installation details and fullName be sent.
        JSONObject objB = new JSONObject();
        try{
            // The installation values are echoed from preferences, where fetchUserDetails stores
            // what the server last returned.
            objB.put("OSType", "Android");
            objB.put("OSMinorVersion", prefs.getStringValues(CommonDef.SharedPrefKeys.OS_MIN_VERSION));
            objB.put("DeviceIdentifier", prefs.getStringValues(CommonDef.SharedPrefKeys.DEVICE_ID));
            objB.put("ApplicationVersion", prefs.getStringValues(CommonDef.SharedPrefKeys.APP_VERSION));
            objB.put("OSMajorVersion", prefs.getStringValues(CommonDef.SharedPrefKeys.OS_MAX_VERSION));

            obj.put("installationInformation", objB);
            obj.put("fullName",fullName);
        }catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(CommonDef.TAG, "myDetailsParams=" + obj);

        VolleyRequest volleyRequest = new VolleyRequest(this, Request.Method.PUT, obj, headers, UrlHelper.user_detail_put, 11);
        volleyRequest.asyncInterface = this;
        volleyRequest.request();
    }

    @Override
    public void processFinish(String result, int requestCode, int statusCode) {
        switch(requestCode){
            case 11:
                loadUserDetails(result,statusCode);
                break;
        }
    }

    /**
     * Handles the PUT reply. On 200 it compares the submitted address with the stored one to
     * decide between saving and moving on, saving only if the geocode succeeded, or showing an
     * error. Other statuses show a red banner with a fixed message, except 1001, which shows the
     * reply text.
     */
    public void loadUserDetails(String result, int statusCode){

        try {
            switch (statusCode){
                case 200:
                    // The result is discarded; parsing serves only to reject a body that is not
                    // JSON. The JSONException is caught below, so nothing is saved and no message
                    // is shown.
                    new JSONObject(result);

                    prefs.getStringValues(CommonDef.SharedPrefKeys.FULL_NAME);
                    String cName = prefs.getStringValues(CommonDef.SharedPrefKeys.COUNTRY_NAME);
                    String addLine1 = prefs.getStringValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE);
                    String addLine2 = prefs.getStringValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO);
                    String cityAdd = prefs.getStringValues(CommonDef.SharedPrefKeys.CITY);
                    String state = prefs.getStringValues(CommonDef.SharedPrefKeys.STATE_NAME);
                    prefs.getStringValues(CommonDef.SharedPrefKeys.PHONE_NUMBER);
                    prefs.getStringValues(CommonDef.SharedPrefKeys.POST_CODE);

                    // Nothing happens when every field is still null. Next, when line one, line
                    // two, country, state and city all equal the stored values, the details are
                    // saved and the opener moves on without consulting the geocode result. Name,
                    // phone and post code are not compared, so a change to only the phone takes
                    // that path, while a changed city falls through to the isLocationValid check.
                    if((addressLineOne == null && addressLineTwo == null && fullName == null &&
                            countryName== null && stateName== null && phoneNumber== null
                            && postCode== null && city== null)){}

                    else if(addressLineOne.equals(addLine1) && addressLineTwo.equals(addLine2)&&
                            countryName.equals(cName)&& stateName.equals(state)&&city.equals(cityAdd)){
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, countryName);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_ID, countryId);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_ISO_ID, countryIsoId);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, stateName);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ID, stateId);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ISO_ID, stateIsoId);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME, fullName);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE, addressLineOne);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO, addressLineTwo);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.CITY, city);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.PHONE_NUMBER, phoneNumber);
                        prefs.setKeyValues(CommonDef.SharedPrefKeys.POST_CODE, postCode);
                        // Receives the geocoded coordinates and the two address strings from
                        // getLatLng, then the opener is called a second time for deliveries.
                        opener.UserDetailsMap(lat,lng,addressToShow,addressToSearch,"0");
                        opener.MyDeliveries("myDetails");
                    }
                    else{
                        // A changed address is written to preferences only when the last geocode
                        // reply reported success; otherwise nothing is stored and the banner
                        // appears.
                        if(isLocationValid){
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, countryName);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_ID, countryId);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_ISO_ID, countryIsoId);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, stateName);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ID, stateId);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_ISO_ID, stateIsoId);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME, fullName);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE, addressLineOne);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO, addressLineTwo);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.CITY, city);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.PHONE_NUMBER, phoneNumber);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.POST_CODE, postCode);
                            opener.UserDetailsMap(lat,lng,addressToShow,addressToSearch,"0");
                        }else{
                            // The banner is shown directly rather than through
                            // setToastNotification. The save button therefore stays enabled, and
                            // the banner keeps the colour and icon it last had.
                            errorToastMsg.setText("Address seems to be invalid");
                            CommonMethods.expand(llErrorToast);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommonMethods.collapse(llErrorToast);
                                }
                            }, 3000);
                        }
                    }
                    break;
                case 422:
                    errMessage = "Verification failed. Missing field";
                    setToastNotification("red");
                    break;
                case 401:
                    errMessage = "Unauthorized";
                    setToastNotification("red");
                    break;
                // 1001 carries its message in result, which is shown as is.
                case 1001:
                    errMessage = result;
                    setToastNotification("red");
                    break;
                default:
                    errMessage = "Error occurred.Please try again";
                    setToastNotification("red");
                    break;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The address is URL-encoded as UTF-8 and appended after "address=" to UrlHelper.geocode; for
     * example, "1 High St,Town" becomes "1+High+St%2CTown". The GET has empty headers, and an
     * encoding failure is thrown to getLatLng, which logs it.
     */
    private void getGeocodeFromAddress(String address) throws UnsupportedEncodingException {
        String PLACES_API_BASE=UrlHelper.geocode + "address="+ URLEncoder.encode(address, "utf8");
        System.out.println("GeocodeUrl"+PLACES_API_BASE);
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", "value");
        // Request code 12 routes the reply to processFinishString.
        VolleyStringRequest vsr = new VolleyStringRequest(MyDetails.this,Request.Method.GET,params, PLACES_API_BASE, headers,false, 12);
        // Replies reach processFinishString with request code 12.
        vsr.asyncInterfaceString = this;

        vsr.stringRequest();
    }
    @Override
    public void processFinishString(String result, int requestCode, int statusCode) {
        switch(requestCode){
            case 12:
                findLatLngFromAddress(result,statusCode);
                postUserDetails();
                break;
        }
    }

    /**
     * Expects a reply of the form {status, results:[{geometry:{location:{lat, lng}}}]} and uses
     * only the first result. Any status other than "OK" clears the validity flag and leaves lat
     * and lng as they were. A reply that fails to parse, or an empty results array, throws
     * JSONException and leaves the flag from the previous attempt.
     */
    public void findLatLngFromAddress(String result, int statusCode){
        JSONObject jObjResult,jObjLocation, jObjGeometry;
        System.out.println("LAT-LNG=>"+ result);
        try {
            jObjResult = new JSONObject(result);
            String status = jObjResult.getString("status");
            if (status.equals("OK")) {
                final JSONArray geocodeObject = jObjResult.getJSONArray("results");
                jObjResult = geocodeObject.getJSONObject(0);
                jObjGeometry = jObjResult.getJSONObject("geometry");
                jObjLocation = jObjGeometry.getJSONObject("location");
                // getString returns the number as text, so 12.5 becomes "12.5", the form
                // UserDetailsMap receives.
                lat = jObjLocation.getString("lat");
                lng = jObjLocation.getString("lng");
                System.out.println("lat="+lat);
                System.out.println("lng="+lng);
                isLocationValid = true;
            }else{
                isLocationValid = false;
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Example with line one "L1", line two "L2", city "C", state "S", country "N" and ISO id "NI":
     * addressToSearch is "L2,L1,C,S,N", addressToShow is "L1 C N,NI" and the geocode query is
     * "L1,L2,C,S,N". An empty state or line two is simply left out. If line one, city or country
     * is empty, nothing is queued, nor the PUT that follows the answer, and lat, lng and the
     * validity flag keep their earlier values.
     */
    private void getLatLng(){
        if(!addressLineOne.isEmpty() && !city.isEmpty() && !countryNameFromAutoText.isEmpty()){
            if(!stateNameFromAutoText.isEmpty() && stateNameFromAutoText != null){
                if(!addressLineTwo.isEmpty() && addressLineTwo != null){
                    try {
                        addressToSearch = addressLineTwo+","+addressLineOne+","+city+","+stateNameFromAutoText+","+countryNameFromAutoText;
                        addressToShow = addressLineOne+" "+city+" "+countryNameFromAutoText+","+countryIsoId;
                        getGeocodeFromAddress(addressLineOne+","+addressLineTwo+","+city+","+stateNameFromAutoText+","+countryNameFromAutoText);
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }else{
                    try {
                        addressToSearch = addressLineOne+","+city+","+stateNameFromAutoText+","+countryNameFromAutoText;
                        addressToShow = addressLineOne+" "+city+" "+countryNameFromAutoText+","+countryIsoId;
                        getGeocodeFromAddress(addressLineOne+","+city+","+stateNameFromAutoText+","+countryNameFromAutoText);
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
            }else{
                if(!addressLineTwo.isEmpty() && addressLineTwo != null) {
                    try {
                        addressToSearch = addressLineTwo+","+addressLineOne+","+city+","+countryNameFromAutoText;
                        addressToShow = addressLineOne+" "+city+" "+countryNameFromAutoText+","+countryIsoId;
                        getGeocodeFromAddress(addressLineOne + "," + addressLineTwo + "," + city + "," + countryNameFromAutoText);
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }else{
                    try {
                        addressToSearch = addressLineOne+","+city+","+countryNameFromAutoText;
                        addressToShow = addressLineOne+" "+city+" "+countryNameFromAutoText+","+countryIsoId;
                        getGeocodeFromAddress(addressLineOne + "," + city + "," + countryNameFromAutoText);
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
       opener.Back();
    }

    /**
     * doInBackground only builds and queues a Volley request and returns null straight away.
     * onPostExecute therefore runs before the reply arrives, and the real work happens in the
     * request's callbacks. Being an inner class, it reads and writes the activity's fields and
     * views directly.
     */
    public class loadUserDetailsInBackground extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... args) {

            // Single-element final arrays give the anonymous listener somewhere to store parsed
            // objects, since it can only use final locals.
            final JSONObject jObjResult[] = new JSONObject[1];
            final JSONObject jObjAccount[] = new JSONObject[1];
            final JSONObject jObjAccAddress[] = new JSONObject[1];
            final JSONObject jObjInstallationInfo[] = new JSONObject[1];
            final JSONObject jObjUserPreferences[] = new JSONObject[1];
            final JSONArray jArrValues[] = new JSONArray[1];

            final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    UrlHelper.user_detail, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("User_details", response.toString());
                    try {
                        // code is set in parseNetworkResponse before Volley hands the reply to
                        // onResponse. A success status other than 200 leaves the form and
                        // preferences unchanged.
                        if (code == 200) {
                            jObjResult[0] = new JSONObject(response);
                            jObjAccount[0] = jObjResult[0].getJSONObject("account");

                            String fullNameResponse = jObjAccount[0].getString("fullName");
                            // A JSON null arrives as the text "null", so it is stored and shown as
                            // empty rather than as that word.
                            if(fullNameResponse != null && !fullNameResponse.equals("null")){
                                prefs.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME,fullNameResponse);
                                etFullName.setText(fullNameResponse);
                            }else{
                                prefs.setKeyValues(CommonDef.SharedPrefKeys.FULL_NAME, "");
                                etFullName.setText("");
                            }

                            // Iterating the keys means an account without accountAddress or
                            // userPreferences skips that block instead of throwing.
                            Iterator<String> iterator = jObjAccount[0].keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Log.d("KEY",key);
                                if(key.equals("accountAddress")){
                                    jObjAccAddress[0] = jObjAccount[0].getJSONObject("accountAddress");
                                    String cName = jObjAccAddress[0].getString("countryCode");
                                    String city = jObjAccAddress[0].getString("suburb");
                                    String sName = jObjAccAddress[0].getString("state");
                                    String phone = jObjAccAddress[0].getString("phoneNumber");
                                    String post = jObjAccAddress[0].getString("postcode");
                                    String addLine1 = jObjAccAddress[0].getString("addressLine1");
                                    String addLine2 = jObjAccAddress[0].getString("addressLine2");

                                    // returns "<country name>,<country id>"
                                    String countryIdName = CommonMethods.getCountryName(MyDetails.this, cName);
                                    String[] parts = countryIdName.split(",");
                                    String country = parts[0];
                                    // This local countryId, like city above, shadows the field.
                                    // The activity's country and state are set from these below,
                                    // so a save sends the server's codes back.
                                    String countryId = parts[1];

                                    // The server sends state and country as codes. The state name
                                    // is looked up from the state code within the country id just
                                    // derived.
                                    String state = CommonMethods.getStateName(MyDetails.this, sName, countryId);

                                    if(country != null && !country.equals("null")){
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME,country);
                                        autoCompleteCountry.setText(country);
                                        countryName = country;
                                        MyDetails.this.countryId = countryId;
                                        countryIsoId = cName;
                                    }else{
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.COUNTRY_NAME, "");
                                        autoCompleteCountry.setText("");
                                    }
                                    if(state != null && !state.equals("null")){
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME,state);
                                        autoCompleteState.setText(state);
                                        stateName = state;
                                        stateIsoId = sName;
                                    }else{
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.STATE_NAME, "");
                                        autoCompleteState.setText("");
                                    }
                                    if(city != null && !city.equals("null")){
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.CITY,city);
                                        etCity.setText(city);
                                    }else{
                                        prefs.setKeyValues(CommonDef.SharedPrefKeys.CITY, "");
                                        etCity.setText("");
                                    }


                                    // These four are stored and shown as returned, so a JSON null
                                    // here appears as the text "null".
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.PHONE_NUMBER,phone);
                                    etPhoneNumber.setText(phone);
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.POST_CODE,post);
                                    etPostCode.setText(post);
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_ONE,addLine1);
                                    etAddressLine1.setText(addLine1);
                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.ADDRESS_LINE_TWO,addLine2);
                                    etAddressLine2.setText(addLine2);

                                }
                                // values is an array of {key, value} objects. Only the
                                // courierHonesty and userLocation keys are stored, each under its
                                // own preference key, and the inner loop acts once per object,
                                // when it reaches the property named key.
                                if(key.equals("userPreferences")){
                                    jObjUserPreferences[0] = jObjAccount[0].getJSONObject("userPreferences");
                                    jArrValues[0] = jObjUserPreferences[0].getJSONArray("values");
                                    for(int i=0 ;i<jArrValues[0].length();i++){
                                        JSONObject  jObjs = jArrValues[0].getJSONObject(i);
                                        Iterator<String> iteratorS = jObjs.keys();
                                        while (iteratorS.hasNext()) {
                                            String keyS = iteratorS.next();
                                            Log.d("KEYS", keyS);
                                            if(keyS.equals("key")){
                                                if(jObjs.getString("key").equals("courierHonesty")) {
                                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.geoFenceStatus,jObjs.getString("value"));
                                                    Log.d("geoButtonStatus",jObjs.getString("value"));
                                                }
                                                else if(jObjs.getString("key").equals("userLocation")){
                                                    prefs.setKeyValues(CommonDef.SharedPrefKeys.userLocation,jObjs.getString("value"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // installationInformation is read unconditionally. If it is missing, a
                            // JSONException is thrown after the name and address are already
                            // saved, and the installation preferences keep their old values.
                            jObjInstallationInfo[0] = jObjAccount[0].getJSONObject("installationInformation");
                            String OSType = jObjInstallationInfo[0].getString("OSType");
                            String OSMinorVersion = jObjInstallationInfo[0].getString("OSMinorVersion");
                            String DeviceIdentifier = jObjInstallationInfo[0].getString("DeviceIdentifier");
                            String ApplicationVersion = jObjInstallationInfo[0].getString("ApplicationVersion");
                            String OSMajorVersion = jObjInstallationInfo[0].getString("OSMajorVersion");

                            prefs.setKeyValues(CommonDef.SharedPrefKeys.OS_TYPE,OSType);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.OS_MIN_VERSION,OSMinorVersion);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.OS_MAX_VERSION,OSMajorVersion);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.DEVICE_IDENTIFIER,DeviceIdentifier);
                            prefs.setKeyValues(CommonDef.SharedPrefKeys.APP_VERSION,ApplicationVersion);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // Failures are only logged. The form keeps the cached values from checkCache
                    // and no banner is shown.
                    if (volleyError instanceof NoConnectionError) {

                        VolleyLog.d("MyDetail_volley_error", "Error: " + volleyError.getMessage());
                    } else if (volleyError.networkResponse != null) {
                        int statusCode = volleyError.networkResponse.statusCode;
                        VolleyLog.d("MyDetail_volley_error", "Status_code: " + statusCode);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The API key is read from preferences each time the request asks for headers.
                    headers = new HashMap<>();
                    headers.put("X-Consumer-apiKey", prefs.getStringValues(CommonDef.SharedPrefKeys.API_KEY));
                    headers.put("content-type","application/json");
                    return headers;
                }

                @Override
                public Response<String> parseNetworkResponse(NetworkResponse response) {

                    if (response != null) {
                        VolleyLog.d("MyDetail_volley_error", "Network_response: " +response);
                        // The status is recorded here because onResponse receives only the body
                        // string.
                        code = response.statusCode;

                    }
                    return super.parseNetworkResponse(response);
                }
            };
            // The timeout comes from CommonDef, while the retry count and backoff multiplier are
            // Volley's defaults.
            int socketTimeout = CommonDef.SOCKET_TIME_OUT;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            // The request runs on the shared queue owned by AppController, not on the AsyncTask's
            // thread.
            AppController.getInstance().addToRequestQueue(stringRequest);
            return null;
        }
    }

    /**
     * A new task is created on each call, as an AsyncTask instance can run only once.
     */
    public void  fetchUserDetails(){
        new loadUserDetailsInBackground().execute();
    }

    /**
     * "red" and "green" choose the banner's colour and icon; any other type expands the banner
     * with its previous look but the new text. Save is disabled until either the three-second
     * runnable collapses the banner or the user taps it.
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
        CommonMethods.expand(llErrorToast);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CommonMethods.collapse(llErrorToast);
                btnSaveChanges.setEnabled(true);
            }
        };
        // Disabling save while the banner is up stops a second save from starting until the
        // message is dismissed.
        btnSaveChanges.setEnabled(false);
        handler.postDelayed(runnable, 3000);

        llErrorToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending runnable stops it from collapsing the banner and
                // re-enabling save later, after the tap has already done so.
                handler.removeCallbacks(runnable);
                CommonMethods.collapse(llErrorToast);
                btnSaveChanges.setEnabled(true);
            }
        });
    }
}
