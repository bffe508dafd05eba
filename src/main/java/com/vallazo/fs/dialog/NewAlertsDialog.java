/*
 * A title-less two-button confirmation dialog on a transparent window. The constructor inflates
 * the layout, caches the message view and sends both buttons to onClick. onClick forwards the
 * press to the registered OnNewClickListener and then closes the dialog. The text setters can run
 * any time after construction, because they write into views of the already inflated layout.
 * Without a listener, either button only closes the dialog.
 */
package com.vallazo.fs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallazo.common.dialog.OnNewClickListener;
import com.vallazo.fs.R;

public class NewAlertsDialog extends Dialog implements View.OnClickListener {

    private OnNewClickListener mListener;
    private TextView message;

    public NewAlertsDialog(Context context) {
        super(context);
        // Must be requested before setContentView, since the platform refuses window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_alert_dialog);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Looked up once here so that both setMessage overloads can write to it directly.
        message = getWindow().getDecorView().findViewById(R.id.new_alert_message);
        setCanceledOnTouchOutside(true);
        setListener();
    }

    private void setListener() {
        int[] ids = new int[]{
                R.id.new_alert_ok, R.id.new_alert_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener turns both buttons into plain close buttons; setOnNewClickListener may
        // be called before or after show.
        if (mListener == null) {
            dismiss();
            return;
        }
        // The ok button maps to onRightClick and cancel to onLeftClick, matching setRightButton
        // and setLeftButton, which label those same two buttons.
        switch (v.getId()) {
            case R.id.new_alert_ok:
                mListener.onRightClick();
                break;
            case R.id.new_alert_cancel:
                mListener.onLeftClick();
                break;
            default:
                break;
        }
        // This runs for every click, so both onRightClick and onLeftClick are followed by the dialog
        // closing.
        dismiss();
    }

    public void setOnNewClickListener(OnNewClickListener listener) {
        mListener = listener;
    }

    public void setLeftButton(String text) {
        ((TextView) findViewById(R.id.new_alert_cancel)).setText(text);
    }

    public void setLeftButton(int resid) {
        ((TextView) findViewById(R.id.new_alert_cancel)).setText(resid);
    }

    public void setRightButton(String text) {
        ((TextView) findViewById(R.id.new_alert_ok)).setText(text);
    }

    public void setRightButton(int resid) {
        ((TextView) findViewById(R.id.new_alert_ok)).setText(resid);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setMessage(int resid) {
        message.setText(resid);
    }
}
