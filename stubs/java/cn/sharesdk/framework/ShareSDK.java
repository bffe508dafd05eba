/* Stand-in for ShareSDK's entry point: the platforms by name (see Platform). */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        switch (name) {
            case Wechat.NAME: return new Wechat();
            case WechatMoments.NAME: return new WechatMoments();
            case QQ.NAME: return new QQ();
            case SinaWeibo.NAME: return new SinaWeibo();
            default: throw new IllegalArgumentException("unknown platform " + name);
        }
    }

    /** Statistics event; the statistics service is out of reach, so nothing is sent. */
    public static void logDemoEvent(int type, Platform platform) {
    }
}
