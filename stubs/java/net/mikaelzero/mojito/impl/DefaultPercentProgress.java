// Stand-in for the Mojito image viewer (not served by Maven Central): a page's load shown as a percentage.
package net.mikaelzero.mojito.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import net.mikaelzero.mojito.interfaces.IProgress;

public class DefaultPercentProgress implements IProgress {
    private TextView view;

    @Override
    public View attach(Context context) {
        view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setText("0%");
        return view;
    }

    @Override
    public void onLoaded(boolean success) {
        if (view == null) return;
        view.setText(success ? "100%" : "加载失败");
        if (success) view.setVisibility(View.GONE);
    }
}
