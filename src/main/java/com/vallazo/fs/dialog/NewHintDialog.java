/*
 * A title-less hint dialog with a single confirm button. The constructor inflates the layout,
 * keeps the text view that setTitleTxt writes to, and sends the confirm button to onClick. onClick
 * calls the listener's onHint and then dismisses. Touching outside the dialog also closes it,
 * without calling the listener.
 */
package com.vallazo.fs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallazo.common.dialog.OnHintListener;
import com.vallazo.fs.R;

public class NewHintDialog extends Dialog implements View.OnClickListener {

    private OnHintListener mListener;
    private TextView message;

    public NewHintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hint_dialog);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        message = getWindow().getDecorView().findViewById(R.id.hint_message);
        setCanceledOnTouchOutside(true);
        setListener();
    }

    private void setListener() {
        findViewById(R.id.hint_btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.hint_btn_confirm:
                mListener.onHint();
                // Dismissal sits inside this case, so only the confirm button both notifies and
                // closes; it is the only view wired to this listener.
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnHintListener(OnHintListener listener) {
        mListener = listener;
    }

    /**
     * Writes into the view cached from R.id.hint_message, since the dialog has no separate title
     * view.
     */
    public void setTitleTxt(String text) {
        message.setText(text);
    }

    public void setTitleTxt(int resid) {
        message.setText(resid);
    }
}
