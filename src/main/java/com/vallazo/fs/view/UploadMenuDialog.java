/*
 * A title-less bottom menu offering take picture, pick from gallery and cancel. The constructor
 * inflates the layout, applies a slide animation and wires all three buttons to onClick. onClick
 * calls the matching OnUploadMenuSelectListener method when a listener is set and then always
 * dismisses. The null check is made per button, so without a listener every button simply closes
 * the menu.
 */
package com.vallazo.fs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.vallazo.fs.R;

public class UploadMenuDialog extends Dialog implements View.OnClickListener {

    private OnUploadMenuSelectListener listener;

    public UploadMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_menu_dialog);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        // Set on the window attributes before the dialog is shown, so its enter and exit
        // transitions use this style.
        getWindow().getAttributes().windowAnimations = R.style.DialogSlideBottomAnimation;
        setListener();
    }

    private void setListener() {
        int[] ids = new int[]{
                R.id.upload_menu_btn_take_picture,
                R.id.upload_menu_btn_from_gallery,
                R.id.upload_menu_btn_cancel};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnUploadMenuSelectListener(OnUploadMenuSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_menu_btn_take_picture:
                if (listener != null) listener.takePicture();
                break;
            case R.id.upload_menu_btn_from_gallery:
                if (listener != null) listener.fromGallery();
                break;
            case R.id.upload_menu_btn_cancel:
                // Cancel is reported to the listener as well, but touching outside dismisses
                // without calling cancelUpload.
                if (listener != null) listener.cancelUpload();
                break;
            default:
                break;
        }
        dismiss();
    }

    public interface OnUploadMenuSelectListener {
        void takePicture();

        void fromGallery();

        void cancelUpload();
    }
}
