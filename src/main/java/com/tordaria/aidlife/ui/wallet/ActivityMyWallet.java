/*
 * Shows the wallet balance and transaction history for the stored username, and opens the transfer
 * screen. Every time the screen resumes, it clears the shared item list and posts the username to
 * the wallet endpoint. On a non-error JSON reply it writes the balance into the text view and
 * rebuilds the list from the "trans" array, which the adapter created in initElements renders. The
 * progress bar, list and no-data view form three display states: loading, list shown, or the
 * no-data message after an error flag, an unparsable reply or a network failure.
 */
package com.tordaria.aidlife.ui.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.wallet.adapter.AdapterTransaction;
import com.tordaria.aidlife.ui.wallet.pojo.Transaction;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.RecyclerViewMargin;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyWallet extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    TextView transferBtn;
    TextView bal;
    RecyclerView recyclerView;
    AdapterTransaction adapter;
    ProgressBar progressBar;
    TextView noData;
    /**
     * Created when the field is initialized, with this activity as its context. It is only read
     * later, when the request builds its parameters.
     */
    DBController controller = new DBController(this);

    /**
     * Reassigned to a new Transaction for every parsed entry, so each list element is a distinct
     * object.
     */
    Transaction transaction = new Transaction();
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place. If
     * it were replaced by a new list, the adapter would keep showing the old one.
     */
    ArrayList<Transaction> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        // initElements must run first, because onClickElements sets listeners on the views it
        // looks up.
        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        transferBtn = findViewById(R.id.transferBtn);
        bal = findViewById(R.id.bal);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        noData = findViewById(R.id.noData);


        recyclerView.setLayoutManager(new LinearLayoutManager(ActivityMyWallet.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerView.addItemDecoration(decoration);

        adapter = new AdapterTransaction(this, itemList);
        recyclerView.setAdapter(adapter);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        transferBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that view inflation in this activity goes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackPressed();
        }
        if (view == transferBtn) {
            startActivity(new Intent(this, ActivityTransferBalance.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate reloads the balance and list when returning
        // from the transfer screen.
        fetchWalletInfo();
    }

    private void fetchWalletInfo() {
        // Clearing first stops repeated resumes from appending copies of entries already shown.
        itemList.clear();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.URL_MY_WALLET, new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                // Volley delivers this callback on the main thread, which is why the views can be
                // changed directly here.
                Log.d("response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The expected reply is a boolean "error" and, when it is false, a "bal"
                    // string plus a "trans" array of objects with date, transaction_typ, amm,
                    // amm_typ and ref_user. A missing key throws JSONException and ends in the
                    // no-data view below. For example, {"error":false,"bal":"120","trans":[]}
                    // shows 120 and a visible but empty list, not the no-data message.
                    if (!object.getBoolean("error")) {
                        bal.setText(object.getString("bal"));
                        JSONArray array = object.getJSONArray("trans");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            transaction = new Transaction();
                            transaction.setDate(obj.getString("date"));
                            transaction.setTransaction_typ(obj.getString("transaction_typ"));
                            transaction.setAmm(obj.getString("amm"));
                            transaction.setAmm_typ(obj.getString("amm_typ"));
                            transaction.setRef_user(obj.getString("ref_user"));
                            itemList.add(transaction);
                            // The adapter is notified after each appended entry. An empty array
                            // never reaches this line, so the list cleared above is still redrawn
                            // only on a later notify.
                            adapter.notifyDataSetChanged();
                        }

                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // "user" is the only POST field. Volley calls getParams when it builds the request
                // body.
                params.put("user", controller.getPersonUsername());
                return params;
            }
        };
        // The timeout is 500000 ms, which is 500 seconds per attempt, and Volley's default retry
        // count and backoff multiplier are used.
        request.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestHandler.getInstance(ActivityMyWallet.this).addToRequestQueue(request);
    }
}
