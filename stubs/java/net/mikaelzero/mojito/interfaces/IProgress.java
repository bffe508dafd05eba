// Stand-in for the Mojito image viewer (not served by Maven Central): a page's loading display.
package net.mikaelzero.mojito.interfaces;

import android.content.Context;
import android.view.View;

public interface IProgress {
    View attach(Context context);

    void onLoaded(boolean success);
}
