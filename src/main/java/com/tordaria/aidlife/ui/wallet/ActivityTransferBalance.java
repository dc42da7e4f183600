/*
 * Sends part of the user's balance to another user in two steps. Check looks up the typed user ID
 * on the server; if the user is found, it shows the returned name and records that ID in
 * checkedUid. Submit proceeds only when an amount is entered and the ID field still equals the
 * checked value. After YES in a confirmation dialog, it posts the recipient ID, remark, amount and
 * stored username to the transfer endpoint, and the success dialog's Ok button closes the screen.
 * One KProgressHUD is shown for each request and dismissed in both its success and error
 * callbacks.
 */
package com.tordaria.aidlife.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.ShowErrorDialog;
import com.tordaria.aidlife.utilhelper.UrlConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransferBalance extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    /**
     * Built once in initElements as a non-cancellable indeterminate spinner with 0.5 dim. This
     * keeps it on screen until a callback dismisses it.
     */
    private KProgressHUD hud;
    EditText uid, amount, remark, selectUser;
    TextView checkBtn, submitBtn;
    LinearLayout userContent;
    /**
     * The user ID last confirmed by the server. It is null until a check succeeds and is reset at
     * the start of every new check.
     */
    String checkedUid;
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_balance);
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(ActivityTransferBalance.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        uid = findViewById(R.id.uid);
        checkBtn = findViewById(R.id.checkBtn);
        amount = findViewById(R.id.amount);

        userContent = findViewById(R.id.userContent);
        selectUser = findViewById(R.id.selectUser);
        remark = findViewById(R.id.remark);
        submitBtn = findViewById(R.id.submitBtn);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            onBackPressed();
        }
        if (view == checkBtn) {
            // Hiding the user details and clearing checkedUid before the request means an earlier
            // check cannot be used while this one is pending or if it fails.
            userContent.setVisibility(View.GONE);
            checkedUid = null;
            // The ID is captured when Check is pressed, so the request and the stored checkedUid
            // use that text even if the field is edited during the wait. For example, checking
            // "A12" and then typing "A13" before the reply leaves checkedUid as "A12", and Submit
            // then asks for a new check.
            final String sCheck = uid.getText().toString().trim();
            hud.show();
            StringRequest userRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_GET_USER_NAME, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    hud.dismiss();

                    // This endpoint replies with plain text, not JSON. The exact string "Wrong
                    // Username..." marks an unknown ID, and any other body, including an empty
                    // one, is taken as the user's name.
                    if (!response.equals("Wrong Username...")) {
                        selectUser.setText(response);
                        checkedUid = sCheck;
                        userContent.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(ActivityTransferBalance.this, "Invalid User ID", Toast.LENGTH_SHORT).show();
                        userContent.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hud.dismiss();
                    Toast.makeText(ActivityTransferBalance.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    userContent.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The check sends the typed ID under "user". The transfer request below uses
                    // "user" for the sender's own username instead.
                    params.put("user", sCheck);
                    return params;
                }
            };
            RequestHandler.getInstance(ActivityTransferBalance.this).addToRequestQueue(userRequest);
        }
        if (view == submitBtn) {
            final String sUid = uid.getText().toString().trim();
            final String sAmount = amount.getText().toString().trim();
            final String sRemark = remark.getText().toString().trim();

            // The rules are checked in order: empty ID, then empty amount, then a mismatch with
            // checkedUid. Only the first rule that fails is reported. The amount is sent as typed
            // text.
            if (sUid.equals("")) {
                Toast.makeText(this, "Please enter user id", Toast.LENGTH_SHORT).show();
            } else if (sAmount.equals("")) {
                Toast.makeText(this, "Please enter transfer amount", Toast.LENGTH_SHORT).show();
            } else if (!sUid.equals(checkedUid)) {
                Toast.makeText(this, "Please check the user id", Toast.LENGTH_SHORT).show();
            } else {

                // The transfer request is built only inside the YES action, so nothing is sent
                // unless the user confirms. The NO action has an empty listener.
                final AlertView alertView = new AlertView("Transfer Cash Balance", "Are sure you want to transfer balance?", AlertStyle.DIALOG);
                alertView.addAction(new AlertAction("YES", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        hud.show();
                        StringRequest request = new StringRequest(Request.Method.POST, UrlConstants.URL_TRANSFER_AMOUNT, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response", response);
                                hud.dismiss();
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // The transfer reply is JSON with a boolean "error". When it
                                    // is true, its "message" string is shown in the error dialog.
                                    if (!object.getBoolean("error")) {
                                        final AlertView alertView1 = new AlertView("Success", "Amount has been successfully transferred", AlertStyle.DIALOG);
                                        alertView1.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                                            @Override
                                            public void onActionClick(AlertAction action) {
                                                // The screen is finished only from Ok. If it was
                                                // opened from ActivityMyWallet, that screen's
                                                // onResume then fetches the new balance and list.
                                                finish();
                                            }
                                        }));
                                        alertView1.show(ActivityTransferBalance.this);
                                    } else {
                                        ShowErrorDialog.showError(ActivityTransferBalance.this, "Oops...", object.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that is not JSON, or that lacks "error" or "message",
                                    // shows the parse exception's message instead.
                                    ShowErrorDialog.showError(ActivityTransferBalance.this, "Oops...", e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                ShowErrorDialog.showError(ActivityTransferBalance.this, "Oops...", error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // "aid" carries the checked recipient ID, "amm" the amount and
                                // "rem" the remark, which may be an empty string. "user" holds the
                                // sender's stored username.
                                params.put("aid", sUid);
                                params.put("rem", sRemark);
                                params.put("amm", sAmount);
                                params.put("user", controller.getPersonUsername());
                                return params;
                            }
                        };
                        // maxRetries is 0, so a timed-out transfer is not posted again
                        // automatically. The wallet fetch, by contrast, keeps the default retry
                        // count.
                        request.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        RequestHandler.getInstance(ActivityTransferBalance.this).addToRequestQueue(request);
                    }
                }));
                alertView.addAction(new AlertAction("NO", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {

                    }
                }));
                alertView.show(ActivityTransferBalance.this);
            }
        }
    }
}
