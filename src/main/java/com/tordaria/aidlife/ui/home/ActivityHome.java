/*
 * Home screen. onCreate builds a fixed list of GetSetMenu entries and shows them through
 * AdapterMenu in a four-column grid. It places FragmentHome in R.id.container only on a fresh
 * start. On a recreated activity the fragment manager restores the fragment it already holds.
 */
package com.tordaria.aidlife.ui.home;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.home.adapter.AdapterMenu;
import com.tordaria.aidlife.ui.home.fragments.FragmentHome;
import com.tordaria.aidlife.ui.home.pojo.GetSetMenu;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * The home screen: the menu above the dashboard of FragmentHome.
 */
public class ActivityHome extends AppCompatActivity {
    RecyclerView recyclerMenu;
    /**
     * Each instance starts with an empty list, so initElements fills it exactly once per activity
     * and recreation never duplicates entries.
     */
    ArrayList<GetSetMenu> menuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initElements();
        // If the fragment were added again after a rotation, it would replace the restored
        // FragmentHome with a new, blank instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentHome()).commit();
        }
    }

    private void initElements() {
        // The sl keys run "1" to "9" with "5" left out. The keys are carried as given and do not
        // follow the list positions, which run 0 to 7.
        menuList.add(new GetSetMenu("1", "My Profile", R.drawable.ic_menu_profile));
        menuList.add(new GetSetMenu("2", "Associate Registration", R.drawable.ic_menu_registration));
        menuList.add(new GetSetMenu("3", "My Wallet", R.drawable.ic_menu_wallet));
        menuList.add(new GetSetMenu("4", "Top Up", R.drawable.ic_menu_topup));
        menuList.add(new GetSetMenu("6", "Settings", R.drawable.ic_menu_settings));
        menuList.add(new GetSetMenu("7", "Logout", R.drawable.ic_menu_logout));
        menuList.add(new GetSetMenu("8", "Voucher", R.drawable.ic_menu_voucher));
        menuList.add(new GetSetMenu("9", "Tree View", R.drawable.ic_menu_tree));

        recyclerMenu = findViewById(R.id.recyclerMenu);
        // With four columns, the eight entries fill exactly two rows.
        recyclerMenu.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerMenu.setAdapter(new AdapterMenu(this, menuList));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
