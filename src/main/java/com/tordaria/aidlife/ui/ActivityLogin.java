/*
 * Login screen and app entry point. onCreate first asks DBController whether a member record
 * exists. If it does, the screen opens ActivityHome and finishes before any layout is inflated.
 * Otherwise the login button posts the trimmed username and password to UrlConstants.URL_VERIFY
 * through the shared Volley queue. A reply whose "error" flag is false is copied into the local
 * record, along with the typed password, and home opens. Every other outcome shows an "Oops..."
 * dialog.
 */
package com.tordaria.aidlife.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.home.ActivityHome;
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
 * The launcher. A member already stored on the phone goes straight home; anyone else logs in with
 * username and password, which the server checks before the member is stored.
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {
    EditText username, password;
    TextView loginBtn;
    /**
     * Built while the activity object is constructed, so it is ready when onCreate makes the first
     * existence check.
     */
    DBController controller = new DBController(this);
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after openHome skips setContentView and initElements, so hud and the
        // views stay null on this path. onClick cannot run on that path, because no listener is
        // set.
        if (controller.isPersonExists("1")) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        initElements();
        onClickElements();
    }

    private void initElements() {
        // Because the HUD is not cancellable, it covers the screen and blocks a second tap on
        // login until one of the two Volley callbacks dismisses it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        loginBtn = findViewById(R.id.loginBtn);
    }

    private void onClickElements() {
        loginBtn.setOnClickListener(this);
    }

    private void openHome() {
        startActivity(new Intent(this, ActivityHome.class));
        // Finishing removes the login screen from the back stack, so Back from home leaves the app
        // instead of returning here.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == loginBtn) {
            final String sUsername = username.getText().toString().trim();
            final String sPassword = password.getText().toString().trim();
            // The fields are checked in order, and only the first empty one gets an error. For
            // example, a username of "  AL1001 " trims to "AL1001" and passes, while a password of
            // "   " trims to "" and shows "Enter your password".
            if (sUsername.equals("")) {
                username.setError("Enter your username");
            } else if (sPassword.equals("")) {
                password.setError("Enter your password");
            } else {
                hud.show();
                StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.URL_VERIFY,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response", response);
                                // Each callback dismisses the HUD first, so the spinner never
                                // outlives the request, whatever the reply holds.
                                hud.dismiss();
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (!obj.getBoolean("error")) {
                                        // The record takes unm, name, mob, email, lvl and stat
                                        // from the reply, but the password comes from the typed
                                        // value. The server never returns it. A missing key throws
                                        // JSONException, which lands in the catch block before
                                        // anything is stored.
                                        controller.insertPersonal(obj.getString("unm"), obj.getString("name"), obj.getString("mob"),
                                                sPassword, obj.getString("email"), obj.getString("lvl"), obj.getString("stat"));
                                        openHome();
                                    } else {
                                        ShowErrorDialog.showError(ActivityLogin.this, "Oops...", obj.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not valid JSON, or lacks "error", "message"
                                    // or a member field, is shown as the parser's exception
                                    // message.
                                    ShowErrorDialog.showError(ActivityLogin.this, "Oops...", e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        // This is a transport or HTTP failure. The dialog shows Volley's error
                        // message for it.
                        ShowErrorDialog.showError(ActivityLogin.this, "Oops...", error.getMessage());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("unm", sUsername);
                        params.put("pass", sPassword);
                        return params;
                    }
                };
                RequestHandler.getInstance(this).addToRequestQueue(request);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation for this screen through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
