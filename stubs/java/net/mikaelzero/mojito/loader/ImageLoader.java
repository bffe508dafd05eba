// Stand-in for the Mojito image viewer (not served by Maven Central): loads an image into a view, then calls back.
package net.mikaelzero.mojito.loader;

import android.widget.ImageView;

public interface ImageLoader {
    interface Callback {
        void onLoaded(boolean success);
    }

    void load(ImageView target, String url, Callback callback);
}
