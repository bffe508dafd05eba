/*
 * A title-less update prompt. The constructor stores the listener, fills the version and
 * update-text views from its varargs behind fixed label prefixes, and wires the download and
 * cancel buttons to onClick. onClick calls onConfirm or onCancel for the pressed button and closes
 * the dialog either way. The listener can only be supplied at construction; if it is null, both
 * buttons just close the dialog.
 */
package com.vallazo.fs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.vallazo.fs.R;

public class HintNewVersionDialog extends Dialog implements View.OnClickListener {

    private OnHint2Listener listener;
    private TextView versionName;
    private TextView message;

    /**
     * texts needs at least two entries: texts[0] is the version name and texts[1] is the update text.
     * Passing fewer throws ArrayIndexOutOfBoundsException.
     */
    public HintNewVersionDialog(Context context, HintNewVersionDialog.OnHint2Listener listener, String... texts) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hint_new_version_dialog);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        versionName = getWindow().getDecorView().findViewById(R.id.hint_version_name);
        message = getWindow().getDecorView().findViewById(R.id.hint_update_message);
        versionName.setText("当前版本：" + texts[0]);
        // The update text starts on a new line under its label, so a multi-line texts[1] keeps its
        // own line breaks below the label.
        message.setText("更新内容：\n" + texts[1]);
        setCanceledOnTouchOutside(true);
        setListener();
    }

    private void setListener() {
        int[] ids = new int[]{
                R.id.hint_btn_download, R.id.hint_btn_download_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.hint_btn_download:
                listener.onConfirm();
                break;
            case R.id.hint_btn_download_cancel:
                listener.onCancel();
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Callbacks for the two buttons. Touching outside the dialog dismisses it without calling
     * either one.
     */
    public interface OnHint2Listener {
        void onConfirm();

        void onCancel();
    }
}
