/*
 * Shows the user's plans as rows of four formatted text lines. It reads the caller's ArrayList
 * directly, so the fragment refreshes it by editing that list and notifying.
 */
package com.tordaria.aidlife.ui.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.home.pojo.MyPlans;

import java.util.ArrayList;

public class AdapterMyPlans extends RecyclerView.Adapter<AdapterMyPlans.HolderMyPlans> {

    Context c;
    ArrayList<MyPlans> itemList;

    public AdapterMyPlans(Context c, ArrayList<MyPlans> itemList) {
        this.c = c;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderMyPlans onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_plans, null);
        return new HolderMyPlans(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HolderMyPlans holder, int position) {

        final MyPlans item = itemList.get(position);

        // Builds each row from the plan fields. For example, name "Gold", type "Monthly", points
        // "120", due "30" and date "2020-01-05" give "Gold (Monthly)", "CB Point: 120",
        // "Remaining: 30 Days" and "Added On: 2020-01-05".
        holder.name.setText(item.getPlan_name()+" ("+item.getPlan_type()+")");
        holder.cb.setText("CB Point: "+item.getCb_point());
        holder.due.setText("Remaining: "+item.getDue_days()+" Days");
        holder.date.setText("Added On: "+item.getStarting_date());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderMyPlans extends RecyclerView.ViewHolder {

        /**
         * Found once per inflated row so binding only sets text.
         */
        TextView name, cb, due, date;

        public HolderMyPlans(@NonNull View view) {
            super(view);

            name = view.findViewById(R.id.name);
            cb = view.findViewById(R.id.cb);
            due = view.findViewById(R.id.due);
            date = view.findViewById(R.id.date);
        }
    }
}
