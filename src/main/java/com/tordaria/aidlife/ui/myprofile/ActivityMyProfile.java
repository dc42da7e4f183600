/*
 * Shows the signed-in person's profile as fetched from a server. onCreate sets the layout and
 * calls initElements, which finds every view and ends by calling fetchData; onCreate then wires
 * the back and reload buttons. fetchData posts the username held by the DBController to the
 * profile URL through the request queue. Its reply fills the text views, loads the picture with
 * Picasso and switches the screen between three states: a spinner, the content layout and a
 * no-data panel. The reload button reruns fetchData, so a failed load can be retried without
 * leaving the screen.
 */
package com.tordaria.aidlife.ui.myprofile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.UrlConstants;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyProfile extends AppCompatActivity implements View.OnClickListener {
    //Variables
    DBController controller = new DBController(this);

    //Views
    ProgressBar progressBar, imgprogress;
    FrameLayout noData;
    LinearLayout content;
    TextView reloadBtn, uname, uinfo;
    TextView name, uid, gender, father, dob, mob;
    TextView email, addr, dist, state, pin;
    TextView account, bank, branch, ifsc, pan;
    CircularImageView dpImage;
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        initElements();
        // Listeners are attached after initElements has found backBtn and reloadBtn; by then the
        // first fetch is already queued.
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        imgprogress = findViewById(R.id.imgprogress);
        dpImage = findViewById(R.id.dpImage);
        progressBar = findViewById(R.id.progressBar);
        content = findViewById(R.id.content);
        noData = findViewById(R.id.noData);

        reloadBtn = findViewById(R.id.reloadBtn);

        uname = findViewById(R.id.uname);
        uinfo = findViewById(R.id.uinfo);

        name = findViewById(R.id.name);
        uid = findViewById(R.id.uid);
        gender = findViewById(R.id.gender);
        father = findViewById(R.id.father);
        dob = findViewById(R.id.dob);
        mob = findViewById(R.id.mob);

        email = findViewById(R.id.email);
        addr = findViewById(R.id.addr);
        dist = findViewById(R.id.dist);
        state = findViewById(R.id.state);
        pin = findViewById(R.id.pin);

        account = findViewById(R.id.account);
        bank = findViewById(R.id.bank);
        branch = findViewById(R.id.branch);
        ifsc = findViewById(R.id.ifsc);
        pan = findViewById(R.id.pan);
        // Called last, so every view the response listener writes to has been found before the
        // request can complete.
        fetchData();
    }

    private void fetchData() {
        // Only the spinner shows while the request is in flight. Every branch below sets all three
        // views, so exactly one of progressBar, content and noData is visible at a time.
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_PROFILE, new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                Log.d("response", "profile received");
                try {
                    JSONObject obj = new JSONObject(response);
                    // The reply must be a JSON object with a boolean error flag. A true flag shows
                    // the no-data panel, and a missing flag or a non-JSON body throws into the
                    // catch.
                    if (!obj.getBoolean("error")) {

                        // getString throws on any missing key. A reply lacking pan, for example,
                        // fills every field before it and then falls into the catch, which shows
                        // the no-data panel.
                        uname.setText(obj.getString("nm"));
                        uinfo.setText(obj.getString("id"));

                        name.setText(obj.getString("nm"));
                        uid.setText(obj.getString("id"));
                        gender.setText(obj.getString("sx"));
                        father.setText(obj.getString("fname"));
                        dob.setText(obj.getString("dob"));
                        mob.setText(obj.getString("mob"));

                        email.setText(obj.getString("email"));
                        addr.setText(obj.getString("addr"));
                        dist.setText(obj.getString("dist"));
                        state.setText(obj.getString("state"));
                        pin.setText(obj.getString("pin"));

                        account.setText(obj.getString("acc"));
                        bank.setText(obj.getString("bname"));
                        branch.setText(obj.getString("brnch"));
                        ifsc.setText(obj.getString("ifsc"));
                        pan.setText(obj.getString("pan"));

                        String imgUrl = obj.getString("img");

                        imgprogress.setVisibility(View.VISIBLE);
                        // The picture is cropped to fill and resized to 500 by 500 pixels, with
                        // imgbg standing in while it loads.
                        Picasso.get().load(imgUrl)
                                .placeholder(R.drawable.imgbg)
                                .centerCrop().resize(500, 500)
                                .into(dpImage, new Callback() {
                                    // Both outcomes hide imgprogress, so the small spinner does
                                    // not stay up after a failed download.
                                    @Override
                                    public void onSuccess() {
                                        imgprogress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        imgprogress.setVisibility(View.GONE);
                                    }
                                });

                        // Content is revealed at once, without waiting for the picture callback.
                        progressBar.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        content.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP errors that remain after the retries end in the same
                // no-data state, and reloadBtn can retry from there.
                progressBar.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("eby", controller.getPersonUsername());
                return params;
            }
        };
        // The socket timeout is 500000 ms (500 s), with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, which is why they can change views directly.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, and the two ifs are independent; only one can match
        // because the buttons are different views.
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == reloadBtn) {
            // Reload returns the screen to the spinner state and sends a fresh request.
            fetchData();
        }
    }
}
