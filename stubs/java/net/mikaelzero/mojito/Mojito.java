// Stand-in for the Mojito image viewer (not served by Maven Central): initialisation, and with() to open the viewer.
package net.mikaelzero.mojito;

import android.content.Context;
import net.mikaelzero.mojito.loader.ImageLoader;
import net.mikaelzero.mojito.loader.ImageViewLoadFactory;

public final class Mojito {
    private static volatile ImageLoader imageLoader;
    private static volatile ImageViewLoadFactory imageViewLoadFactory;

    private Mojito() {}

    public static void initialize(ImageLoader loader, ImageViewLoadFactory factory) {
        imageLoader = loader;
        imageViewLoadFactory = factory;
    }

    public static MojitoWrapper with(Context context) {
        return new MojitoWrapper(context);
    }

    static ImageLoader imageLoader() { return imageLoader; }

    static ImageViewLoadFactory imageViewLoadFactory() { return imageViewLoadFactory; }
}
