/*
 * Shows the current user's vouchers for a date range, fetched from the server, with voucher,
 * payable and flash totals above the list. initElements fills the two date fields with defaults
 * and calls fetchDataFromServer once; after that, the reload button repeats the fetch with
 * whatever dates the pickers have set. fetchDataFromServer checks the range, then binds a new
 * adapter to the shared itemList that getData returns, which Volley fills later from the response.
 * Four views are switched together to show the loading, result or no-data state: the progress bar,
 * the list, the no-data frame and the summary content.
 */
package com.tordaria.aidlife.ui.voucher;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.voucher.adapter.AdapterVoucher;
import com.tordaria.aidlife.ui.voucher.pojo.Voucher;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.HelperFunctions;
import com.tordaria.aidlife.utilhelper.RecyclerViewMargin;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVoucher extends AppCompatActivity implements View.OnClickListener {
    DBController controller = new DBController(this);
    /**
     * Shared between the adapter and the Volley callback. getData returns this same list before
     * the request finishes, and onResponse clears and refills it.
     */
    ArrayList<Voucher> itemList = new ArrayList<>();
    /**
     * Reassigned to a fresh Voucher for each JSON row, so each list entry is a separate object.
     */
    Voucher p = new Voucher();
    AdapterVoucher adapter;
    RecyclerView recyclerProject;
    ProgressBar progressBar;
    FrameLayout noData;
    TextView reloadBtn, v_m, p_m, f_m;
    ImageButton backBtn;
    /**
     * Only hold today's date as the starting values for the date pickers.
     */
    private int mYear, mMonth, mDay;
    EditText fdt, tdt;
    LinearLayout content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        fdt = findViewById(R.id.fdt);
        tdt = findViewById(R.id.tdt);
        recyclerProject = findViewById(R.id.recyclerProject);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);
        reloadBtn = findViewById(R.id.reloadBtn);
        v_m = findViewById(R.id.v_m);
        p_m = findViewById(R.id.p_m);
        f_m = findViewById(R.id.f_m);
        content = findViewById(R.id.content);

        // Digits are not pattern letters in SimpleDateFormat, so the 1 is copied as is. The
        // from-date therefore defaults to the first day of the current month, while the to-date
        // defaults to today.
        fdt.setText(new SimpleDateFormat("1-MMM-yyyy", Locale.getDefault()).format(new Date()));
        tdt.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration=new RecyclerViewMargin(0,1);
        recyclerProject.addItemDecoration(decoration);

        fetchDataFromServer();


    }

    /**
     * The range is sent only after isDateRangeValid accepts both strings. A failed parse or a
     * start after the end gives the Invalid Date Range toast and leaves the previous adapter on
     * screen.
     */
    private void fetchDataFromServer() {
        String sFdt = fdt.getText().toString().trim();
        String sTdt = tdt.getText().toString().trim();
        if (!sFdt.equals("") || !sTdt.equals("")){
            if (isDateRangeValid(sFdt, sTdt)) {
                // The new adapter wraps the list object getData returns, which still holds the
                // previous results. New items appear only once onResponse refills it and notifies
                // the adapter.
                adapter = new AdapterVoucher(this, getData(sFdt, sTdt));
                recyclerProject.setAdapter(adapter);
            } else {
                Toast.makeText(this, "Invalid Date Range", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "Please Select Date Range", Toast.LENGTH_SHORT).show();
        }



    }
    private ArrayList<Voucher> getData(String sFdt, String sTdt) {
        // Loading state: only the progress bar stays visible until one of the callbacks below
        // chooses the result or no-data state.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        content.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_VOUCHER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The list is cleared only once a response arrives, so the previous
                        // results stay in it until then.
                        itemList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The body must be a JSON object with a boolean error flag. When the
                            // flag is false, the three totals and the voucher array are read; a
                            // missing key or a wrong type throws JSONException and ends in the
                            // no-data state.
                            if (!jsonObject.getBoolean("error")) {
                                v_m.setText("Voucher Amount: "+jsonObject.getString("voucher_amount"));
                                p_m.setText("Payable Amount: "+jsonObject.getString("payable_amount"));
                                f_m.setText("Flash Amount: "+jsonObject.getString("flash_amount"));

                                JSONArray jsonArray = jsonObject.getJSONArray("voucher");
                                // An empty voucher array still takes the success path, which shows
                                // the totals above an empty list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    p = new Voucher();
                                    p.setVoucher_id(obj.getString("voucher_id"));
                                    p.setVoucher_date(obj.getString("voucher_date"));
                                    p.setVoucher_amm(obj.getString("voucher_amm"));
                                    p.setPayable_amm(obj.getString("payable_amm"));
                                    p.setFlash_amm(obj.getString("flash_amm"));
                                    p.setStatus(obj.getString("status"));
                                    itemList.add(p);
                                    // The adapter is notified after each row is added, so it has
                                    // seen every item by the end of the loop.
                                    adapter.notifyDataSetChanged();
                                }
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);

                            } else {
                                progressBar.setVisibility(View.GONE);
                                recyclerProject.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                                content.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or that lacks a key read above, ends
                            // here in the same no-data state as an error flag.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            recyclerProject.setVisibility(View.GONE);
                            noData.setVisibility(View.VISIBLE);
                            content.setVisibility(View.GONE);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and HTTP error statuses arrive here and show the
                // no-data frame.
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: both dates exactly as the trimmed field text, plus the
                // user name from DBController's getPersonUsername.
                Map<String, String> map = new HashMap<>();
                map.put("fdt", sFdt);
                map.put("tdt", sTdt);
                map.put("user", controller.getPersonUsername());
                return map;
            }
        };
        // The first argument is the per-attempt timeout in milliseconds. Each try may therefore
        // wait up to 500000 ms, about 8 minutes 20 seconds, before Volley retries or gives up.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        return itemList;
    }


    /**
     * Returns true when the start is on or before the end. With a start on day 5 and an end on day
     * 3 of the same month, after() is true and the result is false; equal dates reach the last
     * branch, where equals gives true. Parsing uses the default locale for month names and accepts
     * the one-digit day that the from-field default produces. Text it cannot parse returns false.
     */
    private boolean isDateRangeValid(String startDateStr, String endDateStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Date startDate = sdf.parse(startDateStr);
            Date endDate = sdf.parse(endDateStr);

            if (startDate.after(endDate)) {
                // Start date is after end date, invalid range
                return false;
            } else if (startDate.before(endDate)) {
                // Start date is before end date, valid range
                return true;
            } else {
                // Start date is the same as end date, which is also valid range
                return startDate.equals(endDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Return false if there was an error parsing the date strings
            return false;
        }
    }


    /**
     * Clicks on the two date fields open pickers, and reloadBtn repeats the fetch with their
     * current text.
     */
    private void onClickElements() {
        backBtn.setOnClickListener(this);
        fdt.setOnClickListener(this);
        tdt.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    /**
     * Wraps the base context so views inflated by this activity pass through ViewPump's inflation
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Each picker opens at today's date, not at the field's current value. Picking a date only
     * rewrites the field; the list changes only after reloadBtn triggers fetchDataFromServer.
     */
    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackPressed();
        }

        if (view == fdt) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear from the picker is zero-based, like Calendar.MONTH, and
                            // is passed to HelperFunctions.formatDate unchanged.
                            fdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));


                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (view == tdt) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            tdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));


                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

        if (view == reloadBtn) {
            fetchDataFromServer();
        }

    }
}
