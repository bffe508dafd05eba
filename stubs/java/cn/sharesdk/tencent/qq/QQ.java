/* Stand-in (ShareSDK): sharing to QQ through the QQ client. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() { super(NAME, "com.tencent.mobileqq"); }
}
