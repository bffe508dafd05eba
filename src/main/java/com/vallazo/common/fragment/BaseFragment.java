package com.vallazo.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of every fragment: onCreateView inflates getLayoutResID(), and init() runs once the view exists.
 * mContext is the host activity, set from onAttach to onDetach.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResID(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    protected abstract int getLayoutResID();

    protected abstract void init();

    /** A view of this fragment's layout. */
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /** Opens cls; the host screen stays open. */
    public void switchActivity(Class<? extends Activity> cls, Bundle extras) {
        switchActivity(cls, extras, 0);
    }

    public void switchActivity(Class<? extends Activity> cls, Bundle extras, int flags) {
        Intent intent = new Intent(mContext, cls);
        if (extras != null) intent.putExtras(extras);
        intent.addFlags(flags);
        startActivity(intent);
    }

    /** The status bar's height in px, for a header drawn beneath a translucent status bar. */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
