// Stand-in for the Mojito image viewer's Glide loader (not served by Maven Central): hands each load on to Glide.
package net.mikaelzero.mojito.loader.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import net.mikaelzero.mojito.loader.ImageLoader;

/**
 * Loads each url into the target view through Glide, using the application context, and reports
 * success or failure to the callback.
 */
public class GlideImageLoader implements ImageLoader {
    private final Context context;

    private GlideImageLoader(Context context) { this.context = context; }

    public static GlideImageLoader with(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        return new GlideImageLoader(app != null ? app : context);
    }

    @Override
    public void load(ImageView target, String url, Callback callback) {
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t, boolean first) {
                callback.onLoaded(false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource source, boolean first) {
                callback.onLoaded(true);
                return false;
            }
        }).into(target);
    }
}
