// Stand-in for the Mojito image viewer (not served by Maven Central): shows which image of how many is open.
package net.mikaelzero.mojito.interfaces;

import android.content.Context;
import android.view.View;

public interface IIndicator {
    View attach(Context context);

    void onShow(int position, int count);
}
