/*
 * Binds a list of Voucher objects to RecyclerView rows, one row per list element, each inflated
 * from the item_voucher layout. The holder looks up its six TextViews once per inflated row.
 * Binding then fills them from the voucher at that position: the ID and the three amounts get a
 * text label in front, while the date and status are shown as they are.
 */
package com.tordaria.aidlife.ui.voucher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.voucher.pojo.Voucher;

import java.util.ArrayList;

public class AdapterVoucher extends RecyclerView.Adapter<AdapterVoucher.HolderVoucher> {
    Context context;
    /**
     * Only the reference is stored, not a copy, so changes the caller makes to this list appear
     * once the adapter is notified. getItemCount reads its size directly.
     */
    ArrayList<Voucher> itemList;

    public AdapterVoucher(Context context, ArrayList<Voucher> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public AdapterVoucher.HolderVoucher onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView. The parent is
        // still passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher, parent, false);
        return new HolderVoucher(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull AdapterVoucher.HolderVoucher holder, int i) {
        // i is the adapter position, in the range 0 to itemList.size() - 1.
        Voucher voucher = itemList.get(i);

        holder.id.setText("Voucher ID: " + voucher.getVoucher_id());
        holder.date.setText(voucher.getVoucher_date());
        holder.v_amount.setText("Voucher Amount: " + voucher.getVoucher_amm());
        holder.p_amount.setText("Payable Amount: " + voucher.getPayable_amm());
        holder.f_amount.setText("Flash Amount: " + voucher.getFlash_amm());
        holder.stat.setText(voucher.getStatus());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class HolderVoucher extends RecyclerView.ViewHolder {
        TextView id, date, v_amount, p_amount, f_amount, stat;

        public HolderVoucher(@NonNull View v) {
            super(v);

            id = v.findViewById(R.id.id);
            date = v.findViewById(R.id.date);
            v_amount = v.findViewById(R.id.v_amount);
            p_amount = v.findViewById(R.id.p_amount);
            f_amount = v.findViewById(R.id.f_amount);
            stat = v.findViewById(R.id.stat);
        }
    }
}
