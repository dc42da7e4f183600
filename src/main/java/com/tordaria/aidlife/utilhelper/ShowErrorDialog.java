/*
 * Shows a titled message in an AlertView dialog with a single Ok action whose listener does
 * nothing extra. When the dialog cannot be shown, it falls back to a long toast.
 */
package com.tordaria.aidlife.utilhelper;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;

public class ShowErrorDialog {

    public static void showError(Context context, String title, String message) {
        try {
            AlertView alert = new AlertView(title, message, AlertStyle.DIALOG);
            alert.addAction(new AlertAction("Ok", AlertActionStyle.DEFAULT, new AlertActionListener() {
                @Override
                public void onActionClick(AlertAction action) {
                }
            }));
            // context must be an AppCompatActivity; any other context throws here, and the catch
            // shows the toast instead.
            alert.show((AppCompatActivity) context);
        } catch (Exception e) {
            Toast.makeText(context, "Something Wrong Happened!", Toast.LENGTH_LONG).show();
        }
    }
}
