// Stand-in for the Mojito image viewer (not served by Maven Central): full-screen pages of images; a tap closes it.
package net.mikaelzero.mojito.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.util.List;
import net.mikaelzero.mojito.interfaces.IIndicator;
import net.mikaelzero.mojito.interfaces.IProgress;
import net.mikaelzero.mojito.loader.ImageLoader;
import net.mikaelzero.mojito.loader.ImageViewLoadFactory;
import net.mikaelzero.mojito.loader.InstanceLoader;

public class ImageMojitoDialog extends Dialog {
    private final ViewPager pager;

    public ImageMojitoDialog(Context context, List<String> urls, int position, ImageLoader loader,
                             ImageViewLoadFactory factory, InstanceLoader<IProgress> progressLoader,
                             IIndicator indicator) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return urls.size(); }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                FrameLayout page = new FrameLayout(container.getContext());
                ImageView image = factory != null ? factory.createImageView(page.getContext()) : new ImageView(page.getContext());
                image.setTag(urls.get(i));
                image.setOnClickListener(v -> dismiss());
                page.addView(image, new FrameLayout.LayoutParams(-1, -1));
                IProgress progress = progressLoader != null ? progressLoader.providerInstance() : null;
                if (progress != null) page.addView(progress.attach(page.getContext()), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
                if (loader != null) loader.load(image, urls.get(i), success -> { if (progress != null) progress.onLoaded(success); });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) { container.removeView((View) object); }
        });
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        if (indicator != null) {
            root.addView(indicator.attach(context), new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) { indicator.onShow(i, urls.size()); }
            });
        }
        int start = Math.max(0, Math.min(position, urls.size() - 1));
        pager.setCurrentItem(start, false);
        if (indicator != null) indicator.onShow(start, urls.size());
        setContentView(root);
    }

    /** The pages: each page's image view carries its url as its tag. */
    public ViewPager getPager() { return pager; }
}
