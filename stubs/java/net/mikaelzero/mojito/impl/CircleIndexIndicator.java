// Stand-in for the Mojito image viewer (not served by Maven Central): one circle per image, the open one filled.
package net.mikaelzero.mojito.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import net.mikaelzero.mojito.interfaces.IIndicator;

public class CircleIndexIndicator implements IIndicator {
    private TextView view;

    @Override
    public View attach(Context context) {
        view = new TextView(context);
        view.setTextColor(Color.WHITE);
        return view;
    }

    @Override
    public void onShow(int position, int count) {
        if (view == null) return;
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < count; i++) dots.append(i == position ? '●' : '○');
        view.setText(dots);
        view.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }
}
