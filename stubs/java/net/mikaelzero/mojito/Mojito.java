// Stand-in for the Mojito image viewer (not served by Maven Central): initialisation only, keeps loader and factory.
package net.mikaelzero.mojito;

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
}
