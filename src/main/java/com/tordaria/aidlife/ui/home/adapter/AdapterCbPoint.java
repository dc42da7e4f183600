/*
 * Shows a list of CbPoint entries as label and value rows. The adapter keeps the ArrayList it is
 * given and reads it on every bind and count, so the owner edits that same list and then calls a
 * notify method to refresh the rows.
 */
package com.tordaria.aidlife.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.home.pojo.CbPoint;

import java.util.ArrayList;

public class AdapterCbPoint extends RecyclerView.Adapter<AdapterCbPoint.HolderCbPoint> {

    Context c;
    /**
     * Held by reference, not copied, so the rows FragmentHome adds to its own list appear here
     * after it notifies the adapter.
     */
    ArrayList<CbPoint> itemList;

    public AdapterCbPoint(Context c, ArrayList<CbPoint> itemList) {
        this.c = c;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderCbPoint onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cb_point, null);
        return new HolderCbPoint(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderCbPoint holder, int position) {

      final CbPoint cbPoint = itemList.get(position);
        holder.lbl.setText(cbPoint.getTitle());
        holder.val.setText(cbPoint.getVal());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderCbPoint extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row, so binding only has to set the two texts.
         */
        TextView val, lbl;

        public HolderCbPoint(@NonNull View view) {
            super(view);

            val = view.findViewById(R.id.val);
            lbl = view.findViewById(R.id.lbl);
        }
    }

}
