package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message with one OK button; callback (or null) runs when it is pressed.
 */
public class MessageDialog {
    private final AlertDialog dialog;

    public MessageDialog(Activity activity, String title, String message, DialogInterface.OnClickListener callback) {
        // callback may be null; pressing OK then only dismisses the dialog.
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, callback).create();
    }

    public void show() {
        // Must be called on the UI thread while the activity is alive.
        dialog.show();
    }
}
