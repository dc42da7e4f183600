/*
 * Shows a list of Transaction records in a RecyclerView, one item_transaction row per entry. The
 * constructor keeps the given context and list. getItemCount takes its size from that list, and
 * onCreateViewHolder inflates a row whose HolderTransaction caches its four views.
 * onBindViewHolder fills those views from the transaction at the bound position and picks the icon
 * and amount color from the amount type.
 */
package com.tordaria.aidlife.ui.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.aidlife.R;
import com.tordaria.aidlife.ui.wallet.pojo.Transaction;

import java.util.ArrayList;

public class AdapterTransaction extends RecyclerView.Adapter<AdapterTransaction.HolderTransaction> {
    Context c;
    /**
     * Stored by reference, not copied, so changes made to the caller's list show up here once the
     * adapter is notified.
     */
    ArrayList<Transaction> itemList;

    public AdapterTransaction(Context c, ArrayList<Transaction> itemList) {
        this.c = c;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public HolderTransaction onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transaction, null);
        return new HolderTransaction(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HolderTransaction holderTransaction, int i) {
        Transaction transaction = itemList.get(i);
        String transaction_typ, amm, date, ref_user;
        transaction_typ = transaction.getTransaction_typ();
        amm = transaction.getAmm();
        date = transaction.getDate();
        ref_user = transaction.getRef_user();
        // ref_user must be non-null here. An empty value adds nothing to the title; any other
        // value becomes a suffix, e.g. type "Top-up" with ref_user "U12" shows "Top-up (Ref. User:
        // U12)".
        if (ref_user.equals("")) {
            ref_user = "";
        } else {
            ref_user = " (" + "Ref. User: " + transaction.getRef_user() + ")";
        }
        holderTransaction.title.setText(transaction_typ + ref_user);
        holderTransaction.date.setText(date);
        holderTransaction.amount.setText(amm);
        // Only the exact string "Cr." gets the ic_debit icon and a green amount; any other
        // non-null type gets ic_credit and red. A null amm_typ throws here.
        if (transaction.getAmm_typ().equals("Cr.")) {
            holderTransaction.icon.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_debit));
            holderTransaction.amount.setTextColor(c.getResources().getColor(R.color.green));
        } else {
            holderTransaction.icon.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_credit));
            holderTransaction.amount.setTextColor(c.getResources().getColor(R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public class HolderTransaction extends RecyclerView.ViewHolder {
        TextView title, date, amount;
        ImageView icon;

        public HolderTransaction(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            amount = itemView.findViewById(R.id.amount);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
