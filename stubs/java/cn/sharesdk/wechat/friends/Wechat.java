/* Stand-in (ShareSDK): sharing to WeChat friends through the WeChat client. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() { super(NAME, "com.tencent.mm"); }

    @Override
    protected Throwable clientMissing() { return new WechatClientNotExistException(); }
}
