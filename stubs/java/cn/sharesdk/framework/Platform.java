/*
 * Stand-in for ShareSDK's Platform (sharing to another app), which isn't served by Maven Central.
 * A share hands the content to the platform's client app when it is installed; without it, the
 * listener gets onError with the platform's "client missing" exception. Callbacks come on a worker
 * thread, as the SDK's do.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() { return name; }

    public PlatformActionListener getPlatformActionListener() { return listener; }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    /** What onError reports when the client app is not installed. */
    protected Throwable clientMissing() {
        return new ClientNotExistException(name);
    }

    /**
     * This stub never reads the share type, image data, site or site url set on the params. It
     * joins the set texts into one ACTION_SEND intent aimed at the client package. ShareSDK's own
     * platforms use the share type to decide what kind of content is sent.
     */
    public void share(final ShareParams sp) {
        final Context context = MobSDK.getContext();
        new Thread(() -> {
            PlatformActionListener l = listener;
            try {
                context.getPackageManager().getPackageInfo(clientPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (l != null) l.onError(this, ACTION_SHARE, clientMissing());
                return;
            }
            try {
                Intent send = new Intent(Intent.ACTION_SEND).setPackage(clientPackage)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StringBuilder text = new StringBuilder();
                for (String s : new String[]{sp.getTitle(), sp.getText(), sp.getUrl(), sp.getTitleUrl(), sp.getImageUrl()}) {
                    if (s != null && !s.isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(s);
                }
                if (sp.getImagePath() != null && !sp.getImagePath().isEmpty()) {
                    send.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sp.getImagePath())));
                } else {
                    send.setType("text/plain");
                }
                send.putExtra(Intent.EXTRA_TEXT, text.toString());
                context.startActivity(send);
                if (l != null) l.onComplete(this, ACTION_SHARE, new HashMap<>());
            } catch (RuntimeException e) {
                if (l != null) l.onError(this, ACTION_SHARE, e);
            }
        }, "ShareSDK").start();
    }

    /** What is shared: a link card (title, text, image, url) or a local image. */
    public static class ShareParams {
        private String title, text, url, titleUrl, imageUrl, imagePath, siteUrl, site;
        private int shareType;
        private android.graphics.Bitmap imageData;

        public String getTitle() { return title; }
        public void setTitle(String v) { title = v; }
        public String getText() { return text; }
        public void setText(String v) { text = v; }
        public String getUrl() { return url; }
        public void setUrl(String v) { url = v; }
        public String getTitleUrl() { return titleUrl; }
        public void setTitleUrl(String v) { titleUrl = v; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String v) { imageUrl = v; }
        public String getImagePath() { return imagePath; }
        public void setImagePath(String v) { imagePath = v; }
        public String getSiteUrl() { return siteUrl; }
        public void setSiteUrl(String v) { siteUrl = v; }
        public String getSite() { return site; }
        public void setSite(String v) { site = v; }
        public int getShareType() { return shareType; }
        public void setShareType(int v) { shareType = v; }
        public android.graphics.Bitmap getImageData() { return imageData; }
        public void setImageData(android.graphics.Bitmap v) { imageData = v; }
    }
}
