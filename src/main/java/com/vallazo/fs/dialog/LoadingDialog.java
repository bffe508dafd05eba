package com.vallazo.fs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.vallazo.fs.R;

/**
 * Shown while a request runs; it cannot be cancelled by the user.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        setCancelable(false);
    }
}
