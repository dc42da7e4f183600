/*
 * Builds the home screen: the user's name and username from local storage, a profile picture,
 * downline counts, a list of CB point totals and a list of plans. fetchData posts the username to
 * the home endpoint. Only after that response parses with error false does it chain fetchMyPlan
 * for the plan list, so the two requests run one after the other. Both methods follow the same
 * visibility cycle: show a progress bar and hide the section, then reveal either the section or
 * its empty view. The adapters get the fragment's own ArrayLists, which the callbacks clear and
 * refill before notifying.
 */
package com.tordaria.aidlife.ui.home.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.home.adapter.AdapterCbPoint;
import com.tordaria.aidlife.ui.home.adapter.AdapterMyPlans;
import com.tordaria.aidlife.ui.home.pojo.CbPoint;
import com.tordaria.aidlife.ui.home.pojo.MyPlans;
import com.tordaria.aidlife.utilhelper.DBController;
import com.tordaria.aidlife.utilhelper.RecyclerViewMargin;
import com.tordaria.aidlife.utilhelper.RequestHandler;
import com.tordaria.aidlife.utilhelper.UrlConstants;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {

    TextView total_downline, direct_downline, indirect_downline;
    RecyclerView recyclerProject, recyclerPlan;
    LinearLayout content;
    ProgressBar progressBar, progressBarPlan;
    FrameLayout noData;
    TextView reloadBtn, noPlan;
    CircularImageView dp;
    TextView unm, uid;

    /**
     * Created in onCreateView, before onViewCreated and both request methods use it.
     */
    DBController controller;
    AdapterCbPoint adapter;
    AdapterMyPlans adapterMyPlans;
    /**
     * Scratch references reassigned for each JSON row. Each list entry is a new instance, so later
     * rows never overwrite earlier ones; the same holds for m below.
     */
    CbPoint p = new CbPoint();
    /**
     * Shared with AdapterCbPoint by reference; changes made here show after notifyDataSetChanged.
     */
    ArrayList<CbPoint> itemList = new ArrayList<>();
    MyPlans m = new MyPlans();
    ArrayList<MyPlans> itemListMyPlans = new ArrayList<>();
    SwipeRefreshLayout swipe_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        controller = new DBController(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        dp = view.findViewById(R.id.dp);
        unm = view.findViewById(R.id.unm);
        uid = view.findViewById(R.id.uid);
        content = view.findViewById(R.id.content);
        progressBar = view.findViewById(R.id.progressBar);
        noData = view.findViewById(R.id.noData);
        reloadBtn = view.findViewById(R.id.reloadBtn);
        noPlan = view.findViewById(R.id.noPlan);
        recyclerPlan = view.findViewById(R.id.recyclerPlan);
        progressBarPlan = view.findViewById(R.id.progressBarPlan);
        total_downline = view.findViewById(R.id.total_downline);
        direct_downline = view.findViewById(R.id.direct_downline);
        indirect_downline = view.findViewById(R.id.indirect_downline);
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        // fetchData is asynchronous, so the swipe spinner is cleared at once while progressBar
        // shows the loading state.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
                swipe_refresh.setRefreshing(false);
            }
        });


        // Name and username come from local storage and appear without waiting for the network.
        unm.setText(controller.getPersonName());
        uid.setText(controller.getPersonUsername());

        // Reruns the full home load, which also reloads plans when it succeeds.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fetchData();
            }
        });


        recyclerProject = view.findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());

        // The same margin decoration is used for both lists.
        RecyclerViewMargin decoration = new RecyclerViewMargin(0, 1);
        recyclerProject.addItemDecoration(decoration);

        adapter = new AdapterCbPoint(getActivity(), itemList);
        recyclerProject.setAdapter(adapter);


        recyclerPlan.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerPlan.setItemAnimator(new DefaultItemAnimator());

        RecyclerViewMargin decoration2 = new RecyclerViewMargin(0, 1);
        recyclerPlan.addItemDecoration(decoration2);

        adapterMyPlans = new AdapterMyPlans(getActivity(), itemListMyPlans);
        recyclerPlan.setAdapter(adapterMyPlans);

        // The first load runs only after both adapters are attached, because the response
        // callbacks notify them.
        fetchData();
    }


    private void fetchMyPlan() {

        // Cleared before the request so a refresh starts from an empty plan list; the recycler
        // stays hidden until a response arrives.
        itemListMyPlans.clear();
        progressBarPlan.setVisibility(View.VISIBLE);
        recyclerPlan.setVisibility(View.GONE);
        noPlan.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_GET_MY_PLAN_LIST,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {

                        Log.d("response", response);
                        // A malformed body, or a missing "error" key, "plan" array or row field,
                        // throws JSONException and lands in the catch, which shows noPlan.
                        try {
                            // converting response to json object
                            JSONObject obj = new JSONObject(response);

                            // if no error in response
                            if (!obj.getBoolean("error")) {

                                JSONArray jsonArray = obj.getJSONArray("plan");
                                // Cleared again right before refilling, so the list holds exactly
                                // this response's rows; for example, a plan array of 3 leaves 3
                                // rows.
                                itemListMyPlans.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject row = jsonArray.getJSONObject(i);
                                    m = new MyPlans();
                                    m.setPlan_name(row.getString("plan_name"));
                                    m.setPlan_type(row.getString("plan_type"));
                                    m.setStarting_date(row.getString("starting_date"));
                                    m.setCb_point(row.getString("cb_point"));
                                    m.setPayable_days(row.getString("payable_days"));
                                    m.setGenerated_days(row.getString("generated_days"));
                                    m.setDue_days(row.getString("due_days"));
                                    itemListMyPlans.add(m);
                                    adapterMyPlans.notifyDataSetChanged();
                                }

                                // An empty plan array still takes this branch and shows an empty
                                // recycler rather than noPlan.
                                progressBarPlan.setVisibility(View.GONE);
                                recyclerPlan.setVisibility(View.VISIBLE);
                                noPlan.setVisibility(View.GONE);

                            } else {

                                // The server reported an error, so the no-plan message replaces
                                // the list.
                                progressBarPlan.setVisibility(View.GONE);
                                recyclerPlan.setVisibility(View.GONE);
                                noPlan.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            progressBarPlan.setVisibility(View.GONE);
                            recyclerPlan.setVisibility(View.GONE);
                            noPlan.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network failure or timeout ends the same way as an error response.
                        progressBarPlan.setVisibility(View.GONE);
                        recyclerPlan.setVisibility(View.GONE);
                        noPlan.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Sent as form field "username"; the home request sends the same value as "unm".
                params.put("username", controller.getPersonUsername());

                return params;
            }
        };

        // Each attempt waits up to 500000 ms (500 s) before timing out; the retry count and
        // backoff multiplier are the library defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the request to the queue
        RequestHandler.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void fetchData() {

        // The list is cleared and the whole content section hidden while loading.
        itemList.clear();
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_HOME,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {

                        Log.d("response", response);
                        // A malformed body, or a missing key among error, the three downline
                        // counts, img or cb_point, throws JSONException and falls to the catch,
                        // which shows noData.
                        try {
                            // converting response to json object
                            JSONObject obj = new JSONObject(response);

                            // if no error in response
                            if (!obj.getBoolean("error")) {

                                total_downline.setText(obj.getString("TOTAL_DOWNLINE"));
                                direct_downline.setText(obj.getString("DIRECT_DOWNLINE"));
                                indirect_downline.setText(obj.getString("INDIRECT_DOWNLINE"));

                                String img = obj.getString("img");

                                // Loads the picture URL from the response into the circular view,
                                // scaled to 500 by 500 and center-cropped, with imgbg shown until
                                // the image arrives. centerCrop needs the resize call to have set
                                // a target size.
                                Picasso.get().load(img)
                                        .placeholder(R.drawable.imgbg)
                                        .centerCrop()
                                        .resize(500, 500)
                                        .into(dp);

                                JSONArray jsonArray = obj.getJSONArray("cb_point");
                                // Cleared again before refilling, so the list holds only this
                                // response's rows.
                                itemList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject row = jsonArray.getJSONObject(i);
                                    p = new CbPoint();
                                    p.setTitle(row.getString("title"));
                                    p.setVal(row.getString("val"));
                                    itemList.add(p);
                                    adapter.notifyDataSetChanged();
                                }

                                progressBar.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);

                                // Plans are requested only after home data succeeds, so on an
                                // error or failure the plan section keeps whatever state it had.
                                fetchMyPlan();

                            } else {

                                // If the server returns error true, the content is hidden and
                                // noData is shown.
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Ends the same way as an error response, leaving noData visible.
                        progressBar.setVisibility(View.GONE);
                        content.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Form field "unm" carries the stored username.
                params.put("unm", controller.getPersonUsername());

                return params;
            }
        };

        // Uses the same 500 s per-attempt timeout as the plan request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the request to the queue
        RequestHandler.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

}
