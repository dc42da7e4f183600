/*
 * Stand-in for the AlertView library (com.irozon.alertview), which no registry here serves: only the
 * members this app calls. A dialog with the title, the message and one button per action (up to
 * three); a tap closes it and runs that action's listener.
 */
package com.irozon.alertview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.objects.AlertAction;

import java.util.ArrayList;
import java.util.List;

public class AlertView {

    private static final int[] BUTTONS = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    private final String title;
    private final String message;
    private final List<AlertAction> actions = new ArrayList<>();

    public AlertView(String title, String message, AlertStyle style) {
        this.title = title;
        this.message = message;
    }

    public void addAction(AlertAction action) {
        actions.add(action);
    }

    public void show(AppCompatActivity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
        for (int i = 0; i < actions.size() && i < BUTTONS.length; i++) {
            final AlertAction action = actions.get(i);
            dialog.setButton(BUTTONS[i], action.getTitle(), (d, which) -> action.getListener().onActionClick(action));
        }
        dialog.show();
        for (int i = 0; i < actions.size() && i < BUTTONS.length; i++) {
            AlertActionStyle style = actions.get(i).getStyle();
            if (style != AlertActionStyle.DEFAULT) {
                dialog.getButton(BUTTONS[i]).setTextColor(style == AlertActionStyle.POSITIVE ? Color.rgb(0, 128, 0) : Color.RED);
            }
        }
    }
}
