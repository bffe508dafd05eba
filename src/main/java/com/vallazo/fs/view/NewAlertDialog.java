package com.vallazo.fs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallazo.fs.R;

public class NewAlertDialog extends Dialog implements View.OnClickListener {

    private OnNewAlertDialogListener l;
    private TextView message;

    public NewAlertDialog(Context context, String str, OnNewAlertDialogListener l) {
        super(context);
        this.l = l;
        // This call must come before setContentView, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_alert_dialog);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        message = (TextView) getWindow().getDecorView().findViewById(R.id.new_alert_message);
        setMessage(str);
        setCanceledOnTouchOutside(true);
        setListener();
    }

    /**
     * Both buttons share one onClick and are told apart by their view id.
     */
    private void setListener() {
        int[] ids = new int[]{
                R.id.new_alert_ok, R.id.new_alert_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener means clicks only close the dialog.
        if (l == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.new_alert_ok:
                l.onConfirm();
                break;
            case R.id.new_alert_cancel:
                l.onCancel();
                break;
            default:
                break;
        }
        // This runs for every click, so both onConfirm and onCancel are followed by the dialog
        // closing.
        dismiss();
    }

    public interface OnNewAlertDialogListener {
        void onConfirm();
        void onCancel();
    }

    public void setMessage(String str) {
        message.setText(str);
    }

    public void setMessage(int resid) {
        message.setText(resid);
    }
}
