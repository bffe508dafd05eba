package com.vallazo.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of every screen: onCreate sets the layout of getLayoutResID() and then calls init().
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        init();
    }

    protected abstract int getLayoutResID();

    protected abstract void init();

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Opens cls; this screen stays open. */
    public void switchActivity(Class<? extends Activity> cls, Bundle extras) {
        switchActivity(cls, extras, 0);
    }

    public void switchActivity(Class<? extends Activity> cls, Bundle extras, int flags) {
        Intent intent = new Intent(this, cls);
        if (extras != null) intent.putExtras(extras);
        intent.addFlags(flags);
        startActivity(intent);
    }

    /** Opens cls, then finishes this screen so back does not return to it. */
    public void switchActivityAndFinish(Class<? extends Activity> cls, Bundle extras) {
        switchActivity(cls, extras);
        finish();
    }

    /** Closes the soft keyboard of this screen's focused view, if it is open. */
    public void hideSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Opens the soft keyboard for view. */
    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Height of the system status bar in pixels (0 where the system has none). */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
