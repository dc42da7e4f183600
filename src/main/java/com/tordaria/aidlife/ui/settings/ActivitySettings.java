/*
 * Acts as a menu for account settings: each of three text buttons starts its own screen on top of
 * this one (profile update, password change, picture update), and the back button behaves like the
 * system Back key. No data is passed to the started screens and no result is expected back, so
 * returning from any of them shows this menu again unchanged.
 */
package com.tordaria.aidlife.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaria.aidlife.R;
import com.tordaria.aidlife.utilhelper.DBController;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivitySettings extends AppCompatActivity implements View.OnClickListener {
    ImageButton backBtn;
    TextView updateBtn,changePassBtn,updatePicBtn;
    DBController controller = new DBController(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initElements();
        onClickElements();
    }

    private void initElements(){
        backBtn = findViewById(R.id.backBtn);
        updateBtn = findViewById(R.id.updateBtn);
        changePassBtn = findViewById(R.id.changePassBtn);
        updatePicBtn = findViewById(R.id.updatePicBtn);
    }

    /**
     * Relies on initElements having already filled the fields, which onCreate ensures by calling
     * it first.
     */
    private void onClickElements(){
        backBtn.setOnClickListener(this);
        changePassBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        updatePicBtn.setOnClickListener(this);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Each if compares the clicked view by identity with one stored reference, so exactly one
        // branch matches for each of the four registered views.
        if(v==backBtn){
            onBackPressed();
        }
        if(v==updateBtn){
            startActivity(new Intent(ActivitySettings.this,ActivityUpdateProfile.class));
        }
        if(v==changePassBtn){
            startActivity(new Intent(ActivitySettings.this,ActivityChangePassword.class));
        }
        if(v==updatePicBtn){
            startActivity(new Intent(ActivitySettings.this,ActivityUpdatePicture.class));
        }
    }
}
