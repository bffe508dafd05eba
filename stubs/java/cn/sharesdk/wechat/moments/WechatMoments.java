/* Stand-in (ShareSDK): sharing to WeChat Moments through the WeChat client. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() { super(NAME, "com.tencent.mm"); }

    @Override
    protected Throwable clientMissing() { return new WechatClientNotExistException(); }
}
