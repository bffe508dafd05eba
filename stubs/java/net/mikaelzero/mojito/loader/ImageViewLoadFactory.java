// Stand-in for the Mojito image viewer (not served by Maven Central): makes the view a page shows its image in.
package net.mikaelzero.mojito.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageViewLoadFactory {
    ImageView createImageView(Context context);
}
