package com.vallazo.fs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallazo.fs.R;

public class HintDialog extends Dialog implements View.OnClickListener {

    private OnHintListener l;
    private TextView message;

    /**
     * Looks up the string resource through the given context, then hands it to the String
     * constructor.
     */
    public HintDialog(Context context, int resId, OnHintListener l) {
        this(context, context.getString(resId), l);
    }

    public HintDialog(Context context, String str, OnHintListener l) {
        super(context);
        this.l = l;
        // This call must come before setContentView, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hint_dialog);
        // A transparent decor lets the layout's own background show in place of the default dialog
        // frame.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        message = (TextView) getWindow().getDecorView().findViewById(R.id.hint_message);
        setMessage(str);
        setCanceledOnTouchOutside(true);
        setListener();
    }

    private void setListener() {
        findViewById(R.id.hint_btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, any click just closes the dialog. With one, only the confirm button
        // calls onHint and then closes it.
        if (l == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.hint_btn_confirm:
                l.onHint();
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnHintListener {
        void onHint();
    }

    public void setMessage(String str) {
        message.setText(str);
    }

    public void setMessage(int resid) {
        message.setText(resid);
    }
}
