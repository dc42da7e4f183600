/*
 * Collects an associate's registration on one form and posts it to the server through Volley
 * requests queued on RequestHandler. Several fields trigger lookups that fill the form as the user
 * types. A six-character PIN loads post offices. A 1.5 second pause after at least three post
 * office characters loads police stations, districts and states. An 11-character IFSC code loads
 * bank and branch, and the plan spinner is loaded once at start. The PIN, post office and plan
 * lookups refill the lists behind the drop-downs and spinner, and one shared progress HUD covers
 * every request. Submit checks a few required fields, reads the spinner choices kept in sGender
 * and sPlan, and posts everything with the username from DBController; the success dialog's Ok
 * closes the screen.
 */
package com.tordaria.aidlife.ui.registration;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.registration.pojo.SpinnerData;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.HelperFunctions;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.ShowErrorDialog;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick tells the back, date-of-birth and submit clicks
 * apart by comparing view references.
 */
public class ActivityRegistration extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created during field initialisation with this activity as its argument; it is used only at
     * submit, where getPersonUsername supplies the "eby" parameter.
     */
    DBController controller = new DBController(this);
    /**
     * One progress HUD is shared by every request on this screen: each request method shows it
     * before queueing, and every response and error listener dismisses it.
     */
    private KProgressHUD hud;

    ImageButton backBtn;

    /**
     * Entry 0 is a placeholder whose first value is empty, so sGender stays empty until a real
     * gender is picked.
     */
    ArrayList<SpinnerData> genderList = new ArrayList<>();
    /**
     * These lists back the four auto-complete fields. getPostOffice refills the post office list
     * and getDistPoliceState refills the other three. The touch listeners open a drop-down only
     * while the matching list is non-empty.
     */
    ArrayList<String> postOfficeList = new ArrayList<>();
    ArrayList<String> policeList = new ArrayList<>();
    ArrayList<String> districtList = new ArrayList<>();
    ArrayList<String> stateList = new ArrayList<>();
    /**
     * Index 0 is the "Select" placeholder; getPlanList clears and reseeds it before adding the
     * server's plans.
     */
    ArrayList<SpinnerData> planList = new ArrayList<>();

    Spinner spinnerGender, spinnerPlan;
    TextView submitBtn;

    EditText name, guardian, nominee, nomineeRelation, street, pin, ifsc, bank, branch, account, payee, pan;
    AutoCompleteTextView postOffice, police, dist, state;
    EditText dob, mobile, email;

    /**
     * Holds today's date, read each time the date picker opens and used as its starting date.
     */
    private int mYear, mMonth, mDay;

    /**
     * These hold the first values of the chosen spinner entries and are written by the spinner
     * listeners. An empty sPlan means no plan was chosen and blocks submit; an empty sGender is
     * sent as is.
     */
    String sPlan = "", sGender= "";

    /**
     * Debounce timer for the post office lookup. The text watcher cancels it on every edit and
     * schedules a new one, and onDestroy cancels it.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initElements, because every findViewById there resolves
        // against it.
        setContentView(R.layout.activity_registration);

        // Wires views and listeners and starts the plan request; onClickElements then attaches
        // this activity as click listener to the three clickable views.
        initElements();
        onClickElements();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initElements(){
        // The HUD cannot be cancelled, so the user cannot dismiss it and keep editing while a
        // request runs; the background is dimmed by half.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);

        name = findViewById(R.id.name);
        guardian = findViewById(R.id.guardian);
        dob = findViewById(R.id.dob);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);
        nominee = findViewById(R.id.nominee);
        nomineeRelation = findViewById(R.id.nomineeRelation);
        street = findViewById(R.id.street);
        pin = findViewById(R.id.pin);
        ifsc = findViewById(R.id.ifsc);
        bank = findViewById(R.id.bank);
        branch = findViewById(R.id.branch);
        account = findViewById(R.id.account);
        payee = findViewById(R.id.payee);
        pan = findViewById(R.id.pan);

        spinnerGender = findViewById(R.id.spinnerGender);
        spinnerPlan = findViewById(R.id.spinnerPlan);

        submitBtn = findViewById(R.id.submitBtn);

        postOffice = findViewById(R.id.postOffice);
        police = findViewById(R.id.police);
        dist = findViewById(R.id.dist);
        state = findViewById(R.id.state);


        ArrayAdapter<String> adapterPo = new ArrayAdapter<>
                (this,android.R.layout.select_dialog_item, postOfficeList);
        // A threshold of 1 makes suggestions appear after a single typed character.
        postOffice.setThreshold(1);
        postOffice.setAdapter(adapterPo);
        // Touching the field opens the suggestion list without waiting for typing. The listener
        // runs for every touch event, not only for taps.
        postOffice.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(postOfficeList.size() > 0){
                    // With text already in the field, the adapter's filter would show only
                    // matching entries; filtering with null restores the full list before it
                    // opens.
                    if(!postOffice.getText().toString().equals("")) {
                        ((ArrayAdapter<?>) postOffice.getAdapter()).getFilter().filter(null);
                    }
                    postOffice.showDropDown();
                }
                // Returning false leaves the event unconsumed, so the field still takes focus and
                // places the cursor as usual.
                return false;
            }
        });

        postOffice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling on every change drops the lookup scheduled by the previous keystroke,
                // so only the last edit before a pause sends a request.
                if (timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Look up district, police station and state once typing pauses
                if (s.length() >= 3) {
                    // Example: typing "Rame" schedules a lookup after "Ram", cancels it when "e"
                    // arrives, and schedules another for "Rame". A keystroke within 1500 ms
                    // cancels that one too. Below three characters the old timer is cancelled and
                    // none is scheduled. A new Timer is built each time because a cancelled Timer
                    // cannot schedule again.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's own background thread, while the
                            // lookup touches views and the HUD, so the lookup is posted to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both fields are read when the task runs, so the lookup pairs
                                    // the post office text present after the pause with whatever
                                    // PIN is in its field at that moment.
                                    getDistPoliceState(pin.getText().toString().trim(), postOffice.getText().toString().trim());
                                }
                            });


                        }
                    }, 1500);
                }
            }
        });

        // Police, district and state share the post office touch behaviour but have no text
        // watcher; their lists are filled only by getDistPoliceState.
        ArrayAdapter<String> adapterPolice = new ArrayAdapter<>
                (this,android.R.layout.select_dialog_item, policeList);
        police.setThreshold(1);
        police.setAdapter(adapterPolice);
        police.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(policeList.size() > 0){
                    if(!police.getText().toString().equals("")) {
                        ((ArrayAdapter<?>) police.getAdapter()).getFilter().filter(null);
                    }
                    police.showDropDown();
                }
                return false;
            }
        });

        ArrayAdapter<String> adapterDist = new ArrayAdapter<>
                (this,android.R.layout.select_dialog_item, districtList);
        dist.setThreshold(1);
        dist.setAdapter(adapterDist);
        dist.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(districtList.size() > 0){
                    if(!dist.getText().toString().equals("")) {
                        ((ArrayAdapter<?>) dist.getAdapter()).getFilter().filter(null);
                    }
                    dist.showDropDown();
                }
                return false;
            }
        });

        ArrayAdapter<String> adapterState = new ArrayAdapter<>
                (this,android.R.layout.select_dialog_item, stateList);
        state.setThreshold(1);
        state.setAdapter(adapterState);
        state.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(stateList.size() > 0){
                    if(!state.getText().toString().equals("")) {
                        ((ArrayAdapter<?>) state.getAdapter()).getFilter().filter(null);
                    }
                    state.showDropDown();
                }
                return false;
            }
        });



        // The empty-valued "Select" entry sits at position 0, the entry the spinner shows first.
        genderList.add(new SpinnerData("","Select"));
        genderList.add(new SpinnerData("Male","Male"));
        genderList.add(new SpinnerData("Female","Female"));
        genderList.add(new SpinnerData("Other","Other"));

        ArrayAdapter<SpinnerData> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, genderList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(dataAdapter);
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry's getSl() value, not its label, becomes sGender. Picking
                // "Female" sets "Female", and going back to "Select" sets it to empty again.
                SpinnerData data = (SpinnerData) parent.getSelectedItem();
                sGender = data.getSl();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Letters typed into the IFSC field are upper-cased as they are entered.
        ifsc.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        ifsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup fires whenever the text becomes exactly 11 characters long. Deleting
                // one character and typing another fires it again, while typing a 12th character
                // does not.
                if(s.length() == 11){
                    getBankBranch(ifsc.getText().toString().trim());
                }
            }
        });

        pin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A request is sent each time the PIN reaches exactly six characters; the post
                // offices it returns feed the post office drop-down.
                if(s.length()==6){
                    getPostOffice(pin.getText().toString().trim());
                }
            }
        });



        // Only the placeholder is present until getPlanList returns, so no plan can be chosen
        // before the server's list arrives.
        planList.add(new SpinnerData("","Select"));

        ArrayAdapter<SpinnerData> dataAdapter2 = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, planList);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlan.setAdapter(dataAdapter2);
        spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // sPlan gets the entry's first value, which for server plans is the "sl" field;
                // the placeholder gives "", which submit rejects.
                SpinnerData data = (SpinnerData) parent.getSelectedItem();
                sPlan = data.getSl();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Called last, after spinnerPlan has an adapter, because the response replaces that
        // adapter.
        getPlanList();

    }

    /**
     * Fetches the plan list for the plan spinner. It posts no parameters. On error the spinner
     * keeps whatever it showed before, the error is shown, and the HUD is always dismissed.
     */
    private void getPlanList(){
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlConstants.URL_GET_PLAN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        // Reseeding the placeholder before parsing keeps it at index 0, and the
                        // server's plans follow in response order.
                        planList.clear();
                        planList.add(new SpinnerData("", "Select"));
                        hud.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A false "error" flag means success; when it is true, the server's
                            // "message" is shown instead.
                            if (!jsonObject.getBoolean("error")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("plan");

                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // Each plan is labelled from its "nm" and "amm" values and
                                    // selects its "sl". A record with nm "Gold" and amm "500"
                                    // shows as "Gold (500)".
                                    planList.add(new SpinnerData(obj.getString("sl"),obj.getString("nm")+ " ("+obj.getString("amm")+")"));
                                }

                                ArrayAdapter<SpinnerData> dataAdapter2 = new ArrayAdapter<>(ActivityRegistration.this,
                                        android.R.layout.simple_spinner_item, planList);
                                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Setting a new adapter resets the spinner to position 0, the
                                // placeholder, so a plan has to be picked again.
                                spinnerPlan.setAdapter(dataAdapter2);

                            } else {
                                ShowErrorDialog.showError(ActivityRegistration.this, "Oops...", jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that does not have the expected JSON shape lands here, and
                            // the parser's message is shown.
                            ShowErrorDialog.showError(ActivityRegistration.this, "Oops...", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityRegistration.this, "Oops...", error.getMessage());
                    }
                });

        // The queue sends the request asynchronously; the listeners above run later on the main
        // thread.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up police stations, districts and states for a PIN and post office pair. Each record
     * in "polist" adds one entry to each of the three lists, so the same index refers to the same
     * record. A true error flag leaves all three lists empty, so their drop-downs stay closed on
     * touch. Network and parse failures are only logged.
     */
    private void getDistPoliceState(String pin, String pOffice){
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlConstants.URL_GET_DISTRICT_POLICE_STATE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();

                        // Clearing before parsing keeps results from an earlier post office out of
                        // this reply's lists.
                        policeList.clear();
                        districtList.clear();
                        stateList.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("polist");
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    policeList.add(obj.getString("ps"));
                                    districtList.add(obj.getString("dist"));
                                    stateList.add(obj.getString("state"));
                                }

                                // New adapters bind the refilled lists and replace the ones made
                                // in initElements.
                                ArrayAdapter<String> adapterPolice = new ArrayAdapter<>
                                        (ActivityRegistration.this,android.R.layout.select_dialog_item, policeList);
                                police.setThreshold(1);
                                police.setAdapter(adapterPolice);

                                ArrayAdapter<String> adapterDist = new ArrayAdapter<>
                                        (ActivityRegistration.this,android.R.layout.select_dialog_item, districtList);
                                dist.setThreshold(1);
                                dist.setAdapter(adapterDist);

                                ArrayAdapter<String> adapterState = new ArrayAdapter<>
                                        (ActivityRegistration.this,android.R.layout.select_dialog_item, stateList);
                                state.setThreshold(1);
                                state.setAdapter(adapterState);

                                // Fields are filled only when exactly one record came back. With
                                // two records, the fields keep what was typed and the drop-downs
                                // offer both entries. All three checks see the same count, since
                                // each record adds to all three lists.
                                if(policeList.size() == 1){
                                    police.setText(policeList.get(0));
                                }
                                if(districtList.size() == 1){
                                    dist.setText(districtList.get(0));
                                }
                                if(stateList.size() == 1){
                                    state.setText(stateList.get(0));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        error.printStackTrace();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These form fields, "pin" and "po", are what Volley encodes into the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("pin", pin);
                params.put("po", pOffice);
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the post offices for a PIN into postOfficeList. A true error flag leaves the list
     * empty, so the post office drop-down stops opening on touch. Network and parse failures are
     * only logged and no dialog appears.
     */
    private void getPostOffice(String pin){
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlConstants.URL_GET_POST_OFFICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        // Clearing first means offices from a previous PIN are not offered for the
                        // new one.
                        postOfficeList.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("polist");
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // Only the "po" name of each record is kept; police station,
                                    // district and state come later from getDistPoliceState.
                                    postOfficeList.add(obj.getString("po"));
                                }

                                ArrayAdapter<String> adapterPo = new ArrayAdapter<>
                                        (ActivityRegistration.this,android.R.layout.select_dialog_item, postOfficeList);
                                postOffice.setThreshold(1);
                                postOffice.setAdapter(adapterPo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        error.printStackTrace();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("pin", pin);
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Fills the bank and branch fields from the reply's top-level "bnm" and "brnm" values. Both
     * stay editable, and submit sends whatever they hold at that time. On a true error flag or a
     * failure, the fields keep their earlier values.
     */
    private void getBankBranch(String ifsc){
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                UrlConstants.URL_GET_BANK_BRANCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                bank.setText(jsonObject.getString("bnm"));
                                branch.setText(jsonObject.getString("brnm"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        error.printStackTrace();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("ifsc", ifsc);
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Only these three views use the activity's onClick; the other fields react through the
     * listeners set in initElements.
     */
    private void onClickElements(){
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        dob.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated in this activity pass
        // through its inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Without this, a pending lookup could still run after destruction and touch this
        // activity's views and HUD.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // These are separate if blocks rather than else-if, but a click matches at most one view,
        // so only one branch runs.
        if(v == backBtn){
            onBackPressed();
        }

        if(v == dob){
            // The picker opens on today's date. Calendar.MONTH is zero-based, which is the form
            // DatePickerDialog expects.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based (January is 0) and is passed to formatDate
                            // unchanged.
                            dob.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        if(v == submitBtn){
            // Field values are read once, at click time, into final locals so the anonymous
            // getParams below can use them when Volley builds the body.
            final String sname = name.getText().toString().trim();
            final String sguardian = guardian.getText().toString().trim();
            final String sdob = dob.getText().toString().trim();
            final String smobile = mobile.getText().toString().trim();
            final String semail = email.getText().toString().trim();
            final String snominee = nominee.getText().toString().trim();
            final String snomineeRelation = nomineeRelation.getText().toString().trim();
            final String sstreet = street.getText().toString().trim();
            final String spin = pin.getText().toString().trim();
            final String spost = postOffice.getText().toString().trim();
            final String spolice = police.getText().toString().trim();
            final String sdist = dist.getText().toString().trim();
            final String sstate = state.getText().toString().trim();
            final String sifsc = ifsc.getText().toString().trim();
            final String sbank = bank.getText().toString().trim();
            final String sbranch = branch.getText().toString().trim();
            final String saccount = account.getText().toString().trim();
            final String spayee = payee.getText().toString().trim();
            final String span = pan.getText().toString().trim();




            // Only name, mobile, email, PAN and plan are required, checked in this order. The
            // first empty one shows a toast and nothing is sent. With the name filled and the
            // mobile empty, only "Enter associate mobile number" appears. Other fields may be
            // empty and are sent as empty strings, and no field's format is checked.
            if(sname.equals("")){
                Toast.makeText(this, "Enter associate name", Toast.LENGTH_SHORT).show();
            }else if(smobile.equals("")){
                Toast.makeText(this, "Enter associate mobile number", Toast.LENGTH_SHORT).show();
            }else if(semail.equals("")){
                Toast.makeText(this, "Enter associate email", Toast.LENGTH_SHORT).show();
            }else if(span.equals("")){
                Toast.makeText(this, "Enter associate pan number", Toast.LENGTH_SHORT).show();
            }else if(sPlan.equals("")){
                Toast.makeText(this, "Select associate plan", Toast.LENGTH_SHORT).show();
            }else {
                // The HUD stays up until the response listener or the error listener dismisses it.
                hud.show();
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        hud.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On success, the confirmation's Ok closes the activity with finish().
                            // On a true error flag, the server's message is shown and the form
                            // stays filled for correction.
                            if (!jsonObject.getBoolean("error")) {

                                AlertView alert = new AlertView("Submitted Successfully", "Associate registration has been submitted successfully", AlertStyle.DIALOG);

                                alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                    @Override
                                    public void onActionClick(AlertAction action) {
                                        finish();
                                    }
                                }));
                                alert.show(ActivityRegistration.this);


                            } else {
                                ShowErrorDialog.showError(ActivityRegistration.this, "Oops...", jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityRegistration.this, "Oops...", e.getMessage());
                        }
                    }
                };

                // Network failures and timeouts show Volley's error message, and the form stays as
                // entered.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityRegistration.this, "Oops...", error.getMessage());
                    }
                };

                StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_ASSOCIATE_REGISTRATION, responseListener, errorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // getParams runs when Volley builds the request, so the username, sGender
                        // and sPlan are read at that point rather than at click time.
                        params.put("eby", controller.getPersonUsername());
                        params.put("name", sname);
                        params.put("fname", sguardian);
                        params.put("nnm", snominee);
                        params.put("nrel", snomineeRelation);
                        params.put("dist", sdist);
                        params.put("state", sstate);
                        params.put("pin", spin);
                        params.put("po", spost);
                        params.put("ps", spolice);
                        params.put("vill", sstreet);
                        params.put("dob", sdob);
                        params.put("mob", smobile);
                        params.put("email", semail);
                        // This is "" while "Select" is still chosen, since gender is not among the
                        // required fields.
                        params.put("sx", sGender);
                        params.put("plansl", sPlan);
                        params.put("pan", span);
                        params.put("ifsc", sifsc);
                        params.put("bank", sbank);
                        params.put("brnch", sbranch);
                        params.put("bacc", saccount);
                        params.put("payee", spayee);
                        params.put("jpin", "");
                        return params;
                    }
                };

                // A 500000 ms (500 second) timeout with zero retries makes Volley send the
                // registration once and wait a long time for the reply, rather than posting it
                // again after a timeout.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            }
        }


    }
}
