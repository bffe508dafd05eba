// Stand-in for the Mojito image viewer's Sketch view factory (not served by Maven Central).
package net.mikaelzero.mojito.view.sketch;

import net.mikaelzero.mojito.loader.ImageViewLoadFactory;

public class SketchImageLoadFactory implements ImageViewLoadFactory {
    public SketchImageLoadFactory() {}
}
