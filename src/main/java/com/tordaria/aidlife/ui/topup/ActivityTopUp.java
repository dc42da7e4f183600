/*
 * Lets the user pick a plan from a server-supplied list and submit a top-up for the stored
 * username. onCreate wires the views, fills the spinner with a "Select" placeholder and starts the
 * plan request. When that request answers, the list is rebuilt and a new adapter is attached.
 * Choosing an item stores its id in sPlan. Submit checks that sPlan is not empty, asks for
 * confirmation, and only then POSTs uid and nplan. On success the screen finishes once the user
 * presses Ok. One non-cancellable HUD is shared by both requests and covers the screen while each
 * is in flight.
 */
package com.tordaria.aidlife.ui.topup;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.ShowErrorDialog;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTopUp extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;

    private KProgressHUD hud;
    Spinner spinnerPlan;
    TextView submitBtn;

    /**
     * Created during field initialisation, before onCreate; it is read only later, when the top-up
     * parameters are built.
     */
    DBController controller = new DBController(this);
    /**
     * Backing list for the spinner; index 0 is always the placeholder with an empty id.
     */
    ArrayList<SpinnerData> planList = new ArrayList<>();

    /**
     * Id of the selected plan; it stays empty while the placeholder is selected, and that is what
     * blocks submission.
     */
    String sPlan="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);

        initElements();
        onClickElements();
    }

    private void initElements() {

        backBtn = findViewById(R.id.backBtn);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        spinnerPlan = findViewById(R.id.spinnerPlan);

        submitBtn = findViewById(R.id.submitBtn);


        // The placeholder keeps the spinner usable before the server replies, and its empty id
        // doubles as the "nothing chosen" value.
        planList.add(new SpinnerData("","Select"));
        ArrayAdapter<SpinnerData> planAdapter = new ArrayAdapter<SpinnerData>(this, android.R.layout.simple_spinner_item,planList);
        planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlan.setAdapter(planAdapter);
        spinnerPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                SpinnerData data = (SpinnerData) adapterView.getSelectedItem();
                // The spinner's label text is never used later; only the id from getSl() is stored
                // and sent.
                sPlan = data.getSl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Asynchronous: the spinner holds only the placeholder until onResponse repopulates it.
        getPlanList();


    }




    /**
     * POSTs to the plan endpoint with no parameters and expects {"error": false, "plan": [{"sl",
     * "nm", "amm"}, ...]}. Each entry becomes a SpinnerData whose id is sl and whose label is nm
     * followed by amm in brackets, e.g. nm "Gold" and amm "500" give "Gold (500)".
     */
    private void getPlanList(){

        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_GET_PLAN,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("Response",response);
                        // Clearing and re-adding the placeholder keeps it at index 0 and prevents
                        // duplicate entries if the list is loaded again.
                        planList.clear();
                        planList.add(new SpinnerData("","Select"));

                        // Dismissed before parsing so that any following error dialog is not
                        // hidden behind the HUD.
                        hud.dismiss();
                        try {
                            JSONObject jb = new JSONObject(response);
                            if (!jb.getBoolean("error")){
                                JSONArray respArray = jb.getJSONArray("plan");
                                for (int x=0 ; x<respArray.length() ; x++){
                                    JSONObject obj = respArray.getJSONObject(x);
                                    planList.add(new SpinnerData(obj.getString("sl"),obj.getString("nm")+
                                            " ("+obj.getString("amm")+")"));

                                }
                                // A fresh adapter over the same list makes the spinner show the
                                // newly added plans.
                                ArrayAdapter<SpinnerData> categoryAdapter = new ArrayAdapter<SpinnerData>(ActivityTopUp.this, android.R.layout.simple_spinner_item, planList);
                                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerPlan.setAdapter(categoryAdapter);


                            }else{
                                // When the server reports error true, its "message" field is shown
                                // instead of the list being filled.
                                ShowErrorDialog.showError(ActivityTopUp.this,"Oops...",jb.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowErrorDialog.showError(ActivityTopUp.this,"Oops...",e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                // Network or HTTP failures leave the spinner with only the placeholder, so submit
                // keeps asking for a plan.
                ShowErrorDialog.showError(ActivityTopUp.this,"Oops...",error.getMessage());
            }
        });

        // Goes through the shared RequestHandler queue rather than a queue owned by this activity.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }


    /**
     * Wraps the base context with ViewPump so that view inflation on this screen passes through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The two checks are independent identity comparisons against the stored views; clicks on
     * other views do nothing.
     */
    @Override
    public void onClick(View view) {

        if (view == backBtn){
            onBackPressed();
        }

        if (view == submitBtn){
            // An empty sPlan means the placeholder is still selected or no plans have loaded.
            if (sPlan.equals("")){
                Toast.makeText(this,"Please select a plan to continue",Toast.LENGTH_SHORT).show();
            }else{

                // Only the YES action sends the request; dismissing the dialog sends nothing.
                AlertView alert = new AlertView("Submit Topup", "Are sure you want to submit this topup?", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("YES", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                        // Shown here rather than before the dialog, so the HUD appears only once a
                        // request is actually made.
                        hud.show();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_TOPUP,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {

                                        Log.d("Response",response);
                                        hud.dismiss();
                                        try {
                                            JSONObject jb = new JSONObject(response);
                                            if (!jb.getBoolean("error")){

                                                AlertView alert = new AlertView("Success", "Your topup has been successfully submitted", AlertStyle.DIALOG);
                                                alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                                    @Override
                                                    public void onActionClick(AlertAction action) {
                                                        // Finishing returns to the previous screen after the
                                                        // user acknowledges success.
                                                        ActivityTopUp.this.finish();
                                                    }
                                                }));
                                                alert.show(ActivityTopUp.this);


                                            }else{
                                                ShowErrorDialog.showError(ActivityTopUp.this,"Oops...",jb.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ShowErrorDialog.showError(ActivityTopUp.this,"Oops...",e.getMessage());
                                        }

                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                ShowErrorDialog.showError(ActivityTopUp.this,"Oops...",error.getMessage());
                            }
                        }){

                            // Volley calls this when it builds the request body, so sPlan is read
                            // at send time; uid is the username from the local database.
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("uid", controller.getPersonUsername() );
                                params.put("nplan", sPlan );
                                return params;
                            }
                        };

                        // Uses a 500000 ms (500 second) socket timeout and 0 retries, so the
                        // top-up is sent once and a slow server is waited on rather than hit
                        // again.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        RequestHandler.getInstance(ActivityTopUp.this).addToRequestQueue(stringRequest);


                    }
                }));
                // NO only closes the dialog and leaves the selection as it was.
                alert.addAction(new AlertAction("NO", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                alert.show(this);


            }
        }

    }
}
