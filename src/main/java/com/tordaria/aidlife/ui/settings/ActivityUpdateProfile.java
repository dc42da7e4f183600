/*
 * Edit screen for the member's name, mobile and email. initElements fills the three fields from
 * the local DBController record. The update button checks them in order, then posts the trimmed
 * values with the stored username to UrlConstants.URL_UPDATE_PROFILE through the shared Volley
 * queue. The local record is rewritten only after the server replies with "error" false. A success
 * dialog then closes the screen when its Ok is pressed. Server, parse and network failures show an
 * "Oops..." dialog and leave the stored record as it was.
 */
package com.tordaria.aidlife.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.ShowErrorDialog;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that edits the member's name, mobile and email, posts them and, once the server accepts
 * them, keeps them in the local record.
 */
public class ActivityUpdateProfile extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    TextView updateBtn;
    EditText name, mobile, email;
    /**
     * Built during construction. It supplies the initial field values, the username sent with the
     * request, and the stored fields carried over on success.
     */
    DBController controller = new DBController(this);
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        backBtn = findViewById(R.id.backBtn);
        updateBtn = findViewById(R.id.updateBtn);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        email = findViewById(R.id.email);

        // The fields are prefilled from the stored record, so an untouched field sends back its
        // current value.
        name.setText(controller.getPersonName());
        mobile.setText(controller.getPersonMobile());
        email.setText(controller.getPersonEmail());
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, not if/else. They test different views, so at most one
        // branch runs per click.
        if (v == backBtn) {
            onBackPressed();
        }

        if (v == updateBtn) {
            final String sname = name.getText().toString().trim();
            final String smobile = mobile.getText().toString().trim();
            final String semail = email.getText().toString().trim();
            // Only the first empty field gets an error, and no request is sent. Clearing the name
            // shows "Enter your name" even if the mobile field is also empty.
            if (sname.equals("")) {
                name.setError("Enter your name");
            } else if (smobile.equals("")) {
                mobile.setError("Enter your mobile number");
            } else if (semail.equals("")) {
                email.setError("Enter your email");
            } else {
                // The non-cancellable HUD blocks further taps until one of the callbacks dismisses
                // it.
                hud.show();
                StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.URL_UPDATE_PROFILE,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response", response);
                                // The HUD is dismissed before parsing, so every reply path,
                                // including malformed JSON, clears the spinner.
                                hud.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (!jsonObject.getBoolean("error")) {
                                        // Only name, mobile and email are replaced. The username,
                                        // password, level and status are read back from the
                                        // current record and written unchanged, so a stored
                                        // password such as "secret1" survives the update.
                                        controller.updatePersonal(controller.getPersonUsername(), sname, smobile,
                                                controller.getPersonPass(), semail, controller.getPersonLvl(), controller.getPersonStat());
                                        AlertView alert = new AlertView("Success", "Your profile has been updated.", AlertStyle.DIALOG);
                                        alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                            @Override
                                            public void onActionClick(AlertAction action) {
                                                // The screen closes only after the member
                                                // acknowledges the success dialog, not when the
                                                // reply arrives.
                                                finish();
                                            }
                                        }));
                                        alert.show(ActivityUpdateProfile.this);
                                    } else {
                                        ShowErrorDialog.showError(ActivityUpdateProfile.this, "Oops...", jsonObject.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not JSON, or lacks "error" or "message", is
                                    // reported with the parser's exception text. In that case the
                                    // local record stays untouched.
                                    ShowErrorDialog.showError(ActivityUpdateProfile.this, "Oops...", e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        ShowErrorDialog.showError(ActivityUpdateProfile.this, "Oops...", error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The username comes from the local record, not from any field on this
                        // screen, so it cannot be edited here.
                        params.put("unm", controller.getPersonUsername());
                        params.put("name", sname);
                        params.put("mob", smobile);
                        params.put("email", semail);
                        return params;
                    }
                };
                // The request goes through the app-wide queue, which lives on the application
                // context beyond this activity.
                RequestHandler.getInstance(this).addToRequestQueue(request);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
