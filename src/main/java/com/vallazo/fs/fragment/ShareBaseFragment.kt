/*
 * Base for screens that share content through ShareSDK to WeChat chat, WeChat Moments, QQ and Sina
 * Weibo, either as a titled link with a picture or as a single local image. The WeChat and Moments
 * link shares first fetch the picture with Universal Image Loader and show a loading dialog while
 * it loads; they send the bitmap itself, and if the fetch fails they send the text and link
 * without it. QQ and Weibo pass the image URL straight to ShareSDK. Every share registers this
 * fragment as the platform listener, and its callbacks pass the outcome as a Message through
 * UIHandler to handleMessage, which shows a toast on error or cancel.
 */
package com.vallazo.fs.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.mob.MobSDK
import com.mob.tools.utils.UIHandler
import com.vallazo.fs.R
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import java.util.HashMap

abstract class ShareBaseFragment : DataLoadFragment(), PlatformActionListener, Handler.Callback {

    /**
     * Message.what codes for handleMessage. The three platform callbacks below send only
     * MSG_ACTION_CALLBACK.
     */
    private val MSG_ACTION_CALLBACK = 1
    private val MSG_CANCEL_NOTIFY = 2

    /**
     * Registers the app with MobSDK when the fragment is created, ahead of the
     * ShareSDK.getPlatform calls in the share methods.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobSDK.init(mContext, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET")
    }

    /**
     * The share happens inside the loader callback, so this method returns before anything is
     * sent, and the loading dialog covers the wait.
     */
    protected fun shareViaWeChat(title: String, text: String, imageUrl: String, url: String) {
        val imageLoader = ImageLoader.getInstance()
        imageLoader.loadImage(imageUrl, object : ImageLoadingListener {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                dismissLoadingDialog()
                // shareType is assigned three times in a row. The final assignment, SHARE_WEBPAGE,
                // is the one in place when share runs, with title, text, bitmap and url all
                // filled.
                val sp = Platform.ShareParams().apply {
                    this.title = title
                    shareType = Platform.SHARE_TEXT
                    this.text = text
                    shareType = Platform.SHARE_IMAGE
                    this.imageData = loadedImage
                    shareType = Platform.SHARE_WEBPAGE
                    this.url = url
                }
                val wechat = ShareSDK.getPlatform(Wechat.NAME)
                wechat.platformActionListener = this@ShareBaseFragment
                wechat.share(sp)
            }

            override fun onLoadingStarted(imageUri: String?, view: View?) {
                showLoadingDialog()
            }

            // A cancelled load only closes the dialog, and nothing is shared.
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                dismissLoadingDialog()
            }

            // Without the picture the share still goes out as a webpage with title, text and url,
            // so a bad image URL does not stop the share.
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                dismissLoadingDialog()
                val sp = Platform.ShareParams().apply {
                    this.title = title
                    shareType = Platform.SHARE_TEXT
                    this.text = text
                    shareType = Platform.SHARE_WEBPAGE
                    this.url = url
                }
                val wechat = ShareSDK.getPlatform(Wechat.NAME)
                wechat.platformActionListener = this@ShareBaseFragment
                wechat.share(sp)
            }
        })
    }

    /**
     * Shares only a local image file. Title and text are nulled, and the last shareType assigned
     * is SHARE_IMAGE.
     */
    protected fun shareViaWeChat(imgPath: String) {
        val sp = Platform.ShareParams().apply {
            title = null
            shareType = Platform.SHARE_TEXT
            text = null
            shareType = Platform.SHARE_IMAGE
            imagePath = imgPath
        }
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        wechat.platformActionListener = this
        wechat.share(sp)
    }

    /**
     * Same flow as the link variant of shareViaWeChat, but it sends to the WechatMoments platform.
     */
    protected fun shareViaMoments(title: String, text: String, imageUrl: String, url: String) {
        val imageLoader = ImageLoader.getInstance()
        imageLoader.loadImage(imageUrl, object : ImageLoadingListener {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                dismissLoadingDialog()
                val sp = Platform.ShareParams().apply {
                    this.title = title
                    shareType = Platform.SHARE_TEXT
                    this.text = text
                    shareType = Platform.SHARE_IMAGE
                    this.imageData = loadedImage
                    shareType = Platform.SHARE_WEBPAGE
                    this.url = url
                }
                val moments = ShareSDK.getPlatform(WechatMoments.NAME)
                moments.platformActionListener = this@ShareBaseFragment
                moments.share(sp)
            }

            override fun onLoadingStarted(imageUri: String?, view: View?) {
                showLoadingDialog()
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                dismissLoadingDialog()
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                dismissLoadingDialog()
                val sp = Platform.ShareParams().apply {
                    this.title = title
                    shareType = Platform.SHARE_TEXT
                    this.text = text
                    shareType = Platform.SHARE_WEBPAGE
                    this.url = url
                }
                val moments = ShareSDK.getPlatform(WechatMoments.NAME)
                moments.platformActionListener = this@ShareBaseFragment
                moments.share(sp)
            }
        })
    }

    /**
     * Image-only Moments share from a local file path, built the same way as the WeChat image
     * share.
     */
    protected fun shareViaMoments(imgPath: String) {
        val sp = Platform.ShareParams().apply {
            title = null
            shareType = Platform.SHARE_TEXT
            text = null
            shareType = Platform.SHARE_IMAGE
            imagePath = imgPath
        }
        val moments = ShareSDK.getPlatform(WechatMoments.NAME)
        moments.platformActionListener = this
        moments.share(sp)
    }

    /**
     * QQ gets the image as a URL, so nothing is fetched here and no loading dialog is shown. The
     * link goes in titleUrl instead of url.
     */
    protected fun shareViaQQ(title: String, text: String, imageUrl: String, url: String) {
        val sp = Platform.ShareParams().apply {
            this.title = title
            shareType = Platform.SHARE_TEXT
            this.text = text
            shareType = Platform.SHARE_IMAGE
            this.imageUrl = imageUrl
            titleUrl = url
            shareType = Platform.SHARE_WEBPAGE
        }
        val qq = ShareSDK.getPlatform(QQ.NAME)
        qq.platformActionListener = this
        qq.share(sp)
    }

    /**
     * Image-only QQ share from a local file path, with title and text nulled.
     */
    protected fun shareViaQQ(imgPath: String) {
        val sp = Platform.ShareParams().apply {
            title = null
            shareType = Platform.SHARE_TEXT
            text = null
            shareType = Platform.SHARE_IMAGE
            imagePath = imgPath
        }
        val qq = ShareSDK.getPlatform(QQ.NAME)
        qq.platformActionListener = this
        qq.share(sp)
    }

    /**
     * Weibo shares never set shareType. The link is given as both titleUrl and siteUrl, and the
     * title is also used as the site name. Any open loading dialog is closed first.
     */
    protected fun shareViaSinaWeibo(title: String, text: String, imageUrl: String, url: String) {
        dismissLoadingDialog()
        val sp = Platform.ShareParams().apply {
            this.title = title
            this.text = text
            titleUrl = url
            this.imageUrl = imageUrl
            siteUrl = url
            site = title
        }
        val weibo = ShareSDK.getPlatform(SinaWeibo.NAME)
        weibo.platformActionListener = this
        weibo.share(sp)
    }

    /**
     * Image-only Weibo share from a local file, with title, text and titleUrl cleared.
     */
    protected fun shareViaSinaWeibo(imgPath: String) {
        val sp = Platform.ShareParams().apply {
            title = null
            text = null
            titleUrl = null
            imagePath = imgPath
        }
        val weibo = ShareSDK.getPlatform(SinaWeibo.NAME)
        weibo.platformActionListener = this
        weibo.share(sp)
    }

    // arg1: 1 = complete, 2 = error, 3 = cancel
    override fun handleMessage(msg: Message): Boolean {
        // Returns false in every case, which tells the dispatching Handler the message was not
        // fully consumed by this callback.
        when (msg.what) {
            MSG_ACTION_CALLBACK -> when (msg.arg1) {
                // A completed share shows nothing.
                1 -> {
                }
                2 -> {
                    // For errors, obj is the Throwable set by onError. Its class name tells a
                    // missing or unsupported WeChat client apart from other failures.
                    val className = msg.obj.javaClass.simpleName
                    if ("WechatClientNotExistException" == className ||
                        "WechatTimelineNotSupportedException" == className ||
                        "WechatFavoriteNotSupportedException" == className
                    ) {
                        showToast(R.string.wechat_client_unavailable)
                    } else {
                        showToast(R.string.share_failed)
                    }
                }
                3 -> {
                    showToast(R.string.share_canceled)
                }
            }
            MSG_CANCEL_NOTIFY -> {

            }
        }
        return false
    }

    /**
     * None of the platform callbacks touch the UI. Each packs the outcome code into arg1, the
     * action into arg2 and the platform or error into obj, then posts the message through
     * UIHandler with this fragment as its callback.
     */
    override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
        val message = Message()
        message.what = MSG_ACTION_CALLBACK
        message.arg1 = 1
        message.arg2 = action
        message.obj = platform
        UIHandler.sendMessage(message, this)
    }

    /**
     * obj carries the Throwable rather than the platform, and handleMessage relies on that for its
     * class-name check.
     */
    override fun onError(platform: Platform, action: Int, t: Throwable) {
        t.printStackTrace()
        val message = Message()
        message.what = MSG_ACTION_CALLBACK
        message.arg1 = 2
        message.arg2 = action
        message.obj = t
        UIHandler.sendMessage(message, this)
        ShareSDK.logDemoEvent(4, platform)
    }

    /**
     * A cancel is reported with arg1 = 3, which handleMessage turns into the share-cancelled
     * toast.
     */
    override fun onCancel(platform: Platform, action: Int) {
        val message = Message()
        message.what = MSG_ACTION_CALLBACK
        message.arg1 = 3
        message.arg2 = action
        message.obj = platform
        UIHandler.sendMessage(message, this)
    }
}
