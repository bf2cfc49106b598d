package com.drabevia.sdk.mduisdk.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.R;

/**
 * The download guide: a title, a subtitle and the download address, shown as soon as it is made;
 * each button shows once its listener is set and closes the dialog when pressed.
 */
public class TipDialog extends Dialog {

    public interface DialogCallback {
        void onClick();
    }

    public TipDialog(Activity activity, String title, String address) {
        super(activity);
        // The layout must hold tv_title, tv_address, tv_sub_title and the three buttons; the sub
        // title and buttons stay as the layout has them until set.
        setContentView(R.layout.mdtec_dialog_tip);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_address)).setText(address);
        // Shown here, so the setters below change a dialog already on screen.
        show();
    }

    public void setSubTitle(String subTitle) {
        TextView view = (TextView) findViewById(R.id.tv_sub_title);
        view.setText(subTitle);
        view.setVisibility(View.VISIBLE);
    }

    public void setOnCancelListener(DialogCallback callback) {
        setButton(R.id.btn_cancel, callback);
    }

    public void setOnConfirmListener(DialogCallback callback) {
        setButton(R.id.btn_confirm, callback);
    }

    public void setOnFinishListener(DialogCallback callback) {
        setButton(R.id.btn_finish, callback);
    }

    /**
     * callback must be non-null. The dialog is dismissed before the callback runs, so the callback
     * can open the next dialog.
     */
    private void setButton(int id, final DialogCallback callback) {
        View button = findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onClick();
            }
        });
    }
}
