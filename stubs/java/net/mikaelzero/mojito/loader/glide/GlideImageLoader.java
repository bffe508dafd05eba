// Stand-in for the Mojito image viewer's Glide loader (not served by Maven Central): keeps the context for now.
package net.mikaelzero.mojito.loader.glide;

import android.content.Context;
import net.mikaelzero.mojito.loader.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    private final Context context;

    private GlideImageLoader(Context context) { this.context = context; }

    public static GlideImageLoader with(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        return new GlideImageLoader(app != null ? app : context);
    }
}
