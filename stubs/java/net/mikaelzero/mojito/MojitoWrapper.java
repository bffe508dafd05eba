// Stand-in for the Mojito image viewer (not served by Maven Central): collects the images and options, start() shows them.
package net.mikaelzero.mojito;

import android.content.Context;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.mikaelzero.mojito.interfaces.IIndicator;
import net.mikaelzero.mojito.interfaces.IProgress;
import net.mikaelzero.mojito.loader.InstanceLoader;
import net.mikaelzero.mojito.ui.ImageMojitoDialog;

public class MojitoWrapper {
    private final Context context;
    private List<String> urls = Collections.emptyList();
    private int position;
    private InstanceLoader<IProgress> progressLoader;
    private IIndicator indicator;

    MojitoWrapper(Context context) { this.context = context; }

    public MojitoWrapper urls(String url) {
        return urls(Collections.singletonList(url));
    }

    public MojitoWrapper urls(List<String> urls) {
        this.urls = urls == null ? Collections.<String>emptyList() : new ArrayList<>(urls);
        return this;
    }

    public MojitoWrapper position(int position) {
        this.position = position;
        return this;
    }

    /** The library animates the opening from these views; this viewer opens without that animation. */
    public MojitoWrapper views(View view) { return this; }

    public MojitoWrapper views(RecyclerView recyclerView, int imageViewId) { return this; }

    /** The library may load the image into the source view too; this viewer loads only its own pages. */
    public MojitoWrapper autoLoadTarget(boolean autoLoadTarget) { return this; }

    public MojitoWrapper setProgressLoader(InstanceLoader<IProgress> loader) {
        this.progressLoader = loader;
        return this;
    }

    public MojitoWrapper setIndicator(IIndicator indicator) {
        this.indicator = indicator;
        return this;
    }

    public void start() {
        if (context == null || urls.isEmpty()) return;
        new ImageMojitoDialog(context, urls, position, Mojito.imageLoader(), Mojito.imageViewLoadFactory(),
                progressLoader, indicator).show();
    }
}
