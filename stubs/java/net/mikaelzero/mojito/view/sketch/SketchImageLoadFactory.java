// Stand-in for the Mojito image viewer's Sketch view factory (not served by Maven Central): a plain fitted ImageView.
package net.mikaelzero.mojito.view.sketch;

import android.content.Context;
import android.widget.ImageView;
import net.mikaelzero.mojito.loader.ImageViewLoadFactory;

public class SketchImageLoadFactory implements ImageViewLoadFactory {
    public SketchImageLoadFactory() {}

    @Override
    public ImageView createImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }
}
