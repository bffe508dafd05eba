/* Stand-in (ShareSDK): sharing to Sina Weibo through the Weibo client. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() { super(NAME, "com.sina.weibo"); }
}
