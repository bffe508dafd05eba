/*
 * Gives activities that extend it sharing to WeChat chats, WeChat Moments, QQ and Sina Weibo
 * through ShareSDK, each in two forms: a link card built from title, text, image URL and link, or
 * a bare local image file. Every share method fills a Platform.ShareParams, looks up the platform
 * by name, registers this activity as its PlatformActionListener and calls share. The listener
 * callbacks turn the outcome into a Message sent through UIHandler back to handleMessage, where
 * errors and cancels become toasts. MobSDK is set up in onCreate, so shares must start after it,
 * and images in the share folder are deleted when the activity is destroyed.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.mob.MobSDK
import com.mob.tools.utils.UIHandler
import com.vallazo.common.util.ImageTools
import com.vallazo.fs.F
import com.vallazo.fs.R
import java.util.HashMap

/**
 * 与分享功能相关的基类
 */
abstract class ShareBaseActivity: DataLoadActivity(), PlatformActionListener, Handler.Callback{
    private var mImgPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation of a subclass, before any share method can ask ShareSDK for a
        // platform.
        MobSDK.init(this, "YOUR_MOBSDK_APP_KEY", "YOUR_MOBSDK_APP_SECRET")
    }

    /**
     * 通过微信、微聊分享
     *
     * @param title 标题
     * @param text 正文
     * @param imageUrl 图片链接
     * @param url 分享的链接（带shareUrl）
     */
    protected fun shareViaWeChat(title: String, text: String, imageUrl: String, url: String) {
        // The link card for a chat uses title and text as the caption, imageUrl as the thumbnail
        // fetched from the web, and url as the page opened on tap.
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(title)
        sp.setShareType(Platform.SHARE_TEXT)
        sp.setText(text)
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImageUrl(imageUrl)
        sp.setShareType(Platform.SHARE_WEBPAGE)
        sp.setUrl(url)
        // Registering this activity as listener on each call routes the result into onComplete,
        // onError or onCancel below.
        var weChat: Platform = ShareSDK.getPlatform(Wechat.NAME)
        weChat.setPlatformActionListener(this)
        weChat.share(sp)
    }

    /**
     * Shares a local image file only; title and text are cleared so nothing but the picture is
     * sent.
     */
    protected fun shareViaWeChat(imgPath: String) {
        mImgPath = imgPath
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(null)
        sp.setShareType(Platform.SHARE_TEXT)
        sp.setText(null)
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImagePath(imgPath)
        var weChat: Platform = ShareSDK.getPlatform(Wechat.NAME)
        weChat.setPlatformActionListener(this)
        weChat.share(sp)
    }

    /**
     * 分享到微信、微聊朋友圈
     *
     * @param title 标题
     * @param text 正文
     * @param imageUrl 图片链接
     * @param url 分享的链接（带shareUrl）
     */
    protected fun shareViaMoments(title: String, text: String, imageUrl: String, url: String) {
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(title)
        sp.setShareType(Platform.SHARE_TEXT)
        sp.setText(text)
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImageUrl(imageUrl)
        sp.setShareType(Platform.SHARE_WEBPAGE)
        sp.setUrl(url)
        // Same parameters as the chat version; only the platform looked up by name differs, which
        // sends the card to Moments instead.
        var weChat: Platform = ShareSDK.getPlatform(WechatMoments.NAME)
        weChat.setPlatformActionListener(this)
        weChat.share(sp)
    }

    /**
     * 分享到微信、微聊朋友圈
     */
    protected fun shareViaMoments(imgPath: String) {
        mImgPath = imgPath
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(null)
        sp.setShareType(Platform.SHARE_TEXT)
        sp.setText(null)
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImagePath(imgPath)
        var weChat: Platform = ShareSDK.getPlatform(WechatMoments.NAME)
        weChat.setPlatformActionListener(this)
        weChat.share(sp)
    }

    /**
     * 通过即时通信QQ分享
     *
     * @param title 标题
     * @param text 正文
     * @param imageUrl 图片链接
     * @param url 分享的链接（带shareUrl）
     */
    protected fun shareViaQQ(title: String, text: String, imageUrl: String, url: String) {
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(title)
        sp.setShareType(Platform.SHARE_TEXT)
        sp.setText(text)
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImageUrl(imageUrl)
        // QQ takes the link through setTitleUrl, so tapping the title opens url; setUrl is not
        // called here.
        sp.setTitleUrl(url)
        sp.setShareType(Platform.SHARE_WEBPAGE)
        var qq: Platform = ShareSDK.getPlatform(QQ.NAME)
        qq.setPlatformActionListener(this)
        qq.share(sp)
    }

    protected fun shareViaQQ(imgPath: String) {
        mImgPath = imgPath
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(null)
        sp.setShareType(Platform.SHARE_TEXT)
        sp.setText(null)
        sp.setShareType(Platform.SHARE_IMAGE)
        sp.setImagePath(imgPath)
        var qq: Platform = ShareSDK.getPlatform(QQ.NAME)
        qq.setPlatformActionListener(this)
        qq.share(sp)
    }

    /**
     * 通过新浪微博分享
     *
     * @param title 标题
     * @param text 正文
     * @param imageUrl 图片链接
     * @param url 分享的链接（带shareUrl）
     */
    protected fun shareViaSinaWeibo(title: String, text: String, imageUrl: String, url: String) {
        // Weibo gets url twice, as title link and as site link, and title doubles as the site name
        // shown with it.
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(title)
        sp.setText(text)
        sp.setTitleUrl(url)
        sp.setImageUrl(imageUrl)
        sp.setSiteUrl(url)
        sp.setSite(title)
        var sinaWeibo: Platform = ShareSDK.getPlatform(SinaWeibo.NAME)
        sinaWeibo.setPlatformActionListener(this)
        sinaWeibo.share(sp)
    }

    protected fun shareViaSinaWeibo(imgPath: String) {
        mImgPath = imgPath
        val sp: Platform.ShareParams = Platform.ShareParams()
        sp.setTitle(null)
        sp.setText(null)
        // The title link is cleared as well, so the post carries only the image read from imgPath.
        sp.setTitleUrl(null)
        sp.setImagePath(imgPath)
        var sinaWeibo: Platform = ShareSDK.getPlatform(SinaWeibo.NAME)
        sinaWeibo.setPlatformActionListener(this)
        sinaWeibo.share(sp)
    }

    /**
     * One message kind serves all listener outcomes; arg1 then tells them apart: 1 done, 2 error,
     * 3 cancelled.
     */
    private val MSG_ACTION_CALLBACK: Int = 0x01
    private val MSG_CANCEL_NOTIFY: Int = 0x02

    /**
     * Handles the Message built by the listener callbacks: a finished share shows nothing, an
     * error picks a toast by exception type, and a cancel shows its own toast. Returning false
     * leaves the message open to further handling.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_ACTION_CALLBACK ->

                when (msg.arg1) {
                    1 -> {
                    }

                    2 -> {
                        // For arg1 2, obj holds the Throwable, so its simple class name decides
                        // the toast; for example a WechatClientNotExistException gives the
                        // client-unavailable toast, while any other error gives the generic
                        // failure toast.
                        val name: String = msg.obj.javaClass.simpleName
                        if (name == "WechatClientNotExistException" || name == "WechatTimelineNotSupportedException" || name == "WechatFavoriteNotSupportedException") {
                            showToast(R.string.wechat_client_unavailable)
                        } else {
                            showToast(R.string.share_failed)
                        }
                    }

                    3 -> showToast(R.string.share_canceled)
                }
        }
        return false
    }

    override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
        val msg: Message = Message()
        msg.what = MSG_ACTION_CALLBACK
        msg.arg1 = 1
        msg.arg2 = action
        msg.obj = platform
        // Sent through UIHandler with this activity as callback, so all toast logic lives in
        // handleMessage rather than in the listener methods.
        UIHandler.sendMessage(msg, this)
    }

    override fun onError(platform: Platform, action: Int, t: Throwable) {
        t.printStackTrace()
        val msg: Message = Message()
        msg.what = MSG_ACTION_CALLBACK
        msg.arg1 = 2
        msg.arg2 = action
        // Here obj is the Throwable, not the platform, which handleMessage relies on for its class
        // name check.
        msg.obj = t
        UIHandler.sendMessage(msg, this)
        ShareSDK.logDemoEvent(4, platform)
    }

    override fun onCancel(platform: Platform, action: Int) {
        val msg: Message = Message()
        msg.what = MSG_ACTION_CALLBACK
        msg.arg1 = 3
        msg.arg2 = action
        msg.obj = platform
        UIHandler.sendMessage(msg, this)
    }

    /**
     * 清除分享用到的图片
     */
    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy of a subclass, so files that must outlive the activity cannot be
        // kept in F.shareFolder.
        ImageTools.deleteAllPhoto(F.shareFolder)
    }
}
