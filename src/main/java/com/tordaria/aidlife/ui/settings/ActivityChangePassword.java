/*
 * Lets a signed-in user change their password. The three fields are checked locally, then a
 * confirmation dialog appears, and only on "Yes" is a form POST sent through the shared Volley
 * queue to the change-password URL, carrying the stored username and the old and new passwords. A
 * non-cancellable progress HUD covers the screen while the request runs, and whichever listener
 * fires dismisses it. A JSON reply with error false calls controller.logout() and restarts at the
 * login screen; anything else shows an error dialog and leaves the user here.
 */
package com.tordaria.aidlife.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.tordaria.aidlife.ui.ActivityLogin;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.ShowErrorDialog;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangePassword extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    TextView updateBtn;
    EditText oldpass,newpass,renewpass;
    /**
     * Built when the field is initialised, with the activity as its context. It supplies the
     * username for the request body and handles logout after a successful change.
     */
    DBController controller = new DBController(this);
    /**
     * setCancellable(false) means the user cannot tap the HUD away, so every request outcome has
     * to dismiss it in code.
     */
    private KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initElements();
        onClickElements();
    }

    /**
     * Must run before onClickElements, because the listeners are attached to the views looked up
     * here.
     */
    private void initElements(){
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        updateBtn = findViewById(R.id.updateBtn);
        oldpass = findViewById(R.id.oldpass);
        newpass = findViewById(R.id.newpass);
        renewpass = findViewById(R.id.renewpass);

    }

    private void onClickElements(){
        backBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and update are tested with separate ifs, but a view can equal only one stored
        // reference, so at most one branch runs.
        if(v==backBtn){
            onBackPressed();
        }

        if(v==updateBtn){
            // Values are trimmed before every check, so surrounding spaces neither count toward
            // the six-character minimum nor get sent. For example, "  abcde " becomes "abcde",
            // which has length 5 and is rejected.
            String oldpassword = oldpass.getText().toString().trim();
            String newpassword = newpass.getText().toString().trim();
            String renewpassword = renewpass.getText().toString().trim();
            // Checks run in order and stop at the first failure, so each tap shows only one field
            // error. A mismatch is reported only after both new fields are non-empty and at least
            // six characters long.
            if(oldpassword.equals("")){
                oldpass.setError("Enter your old password");
            }else if(newpassword.equals("")){
                newpass.setError("Enter your new password");
            }else if(newpassword.length()<6){
                newpass.setError("Minimum 6 Characters");
            }
            else if(renewpassword.equals("")){
                renewpass.setError("Re enter your new password");
            }else if(renewpassword.length()<6){
                renewpass.setError("Minimum 6 Characters");
            }else if(!newpassword.equals(renewpassword)){
                renewpass.setError("Password Mismatched");
            }else{
                // Nothing is sent from here; the request starts only when the user picks the first
                // action, and "No" just closes the dialog.
                AlertView alert = new AlertView("Want to change the password?","We are going to log you out after successful submission", AlertStyle.DIALOG);
                alert.addAction(new AlertAction("Yes! Change Password", AlertActionStyle.NEGATIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        //Change Password
                        hud.show();
                        // Volley calls getParams when it builds the POST body. The username is
                        // therefore read from the controller at send time, while the passwords are
                        // the trimmed values captured when the button was tapped.
                        StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.URL_CHANGE_PASSWORD,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.d("Response", response);
                                        // Dismissed before parsing, so the HUD goes away even when
                                        // the body is not valid JSON.
                                        hud.dismiss();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // The reply must be a JSON object with a boolean
                                            // "error"; when it is true, its string "message" is
                                            // shown. A missing key or a non-JSON body throws
                                            // JSONException, which the catch below handles.
                                            if (!jsonObject.getBoolean("error")) {
                                                //success
                                                controller.logout();
                                                // NEW_TASK together with CLEAR_TASK replaces the
                                                // current task with a fresh login screen, so Back
                                                // cannot return to screens opened before the change.
                                                startActivity(new Intent(ActivityChangePassword.this, ActivityLogin.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                Toast.makeText(ActivityChangePassword.this,"Password Changed Successfully, please login again.",Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else {
                                                //error
                                                ShowErrorDialog.showError(ActivityChangePassword.this, "Oops...", jsonObject.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // The parse exception's own message is the text shown
                                            // in the dialog.
                                            ShowErrorDialog.showError(ActivityChangePassword.this, "Oops...", e.getMessage());
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                // Volley routes network failures, timeouts and error HTTP statuses
                                // here, and the HUD is dismissed before the dialog appears.
                                ShowErrorDialog.showError(ActivityChangePassword.this, "Oops...", error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("unm", controller.getPersonUsername());
                                params.put("opw", oldpassword);
                                params.put("npw", newpassword);
                                return params;
                            }
                        };
                        // Uses a 500000 ms timeout with zero retries, so a slow server is waited
                        // on for a long time and the change is never resubmitted by Volley.
                        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // Queued on the RequestHandler singleton. The call returns at once, and
                        // the listeners above run later on the main thread.
                        RequestHandler.getInstance(ActivityChangePassword.this).addToRequestQueue(request);

                    }
                }));
                alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                alert.show(ActivityChangePassword.this);

            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so views inflated for
        // this screen pass through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
