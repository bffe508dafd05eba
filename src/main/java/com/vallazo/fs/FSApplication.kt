/*
 * Sets up crash reporting, Baidu statistics, push, the image viewer and finally the F singleton
 * each time a process starts. On Android P and later, every process other than the main one gets
 * its own WebView data directory suffix, since WebView can't share one data directory between
 * processes.
 */
package com.vallazo.fs

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.baidu.mobstat.StatService
import com.igexin.sdk.PushManager
import com.vallazo.common.CMApplication
import com.tencent.bugly.crashreport.CrashReport
import net.mikaelzero.mojito.Mojito
import net.mikaelzero.mojito.loader.glide.GlideImageLoader
import net.mikaelzero.mojito.view.sketch.SketchImageLoadFactory

class FSApplication : CMApplication() {

    override fun onCreate() {
        super.onCreate()

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)

        StatService.autoTrace(this, true, false)

        PushManager.getInstance().initialize(this)

        webViewSetPath(this)

        Mojito.initialize(GlideImageLoader.with(this@FSApplication), SketchImageLoadFactory())

        // Runs last, after the third-party SDKs, and runs in every process that creates this
        // Application.
        F.init(this)
    }

    private fun webViewSetPath(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //判断是否为主进程消息
            val mainProcessName = packageName
            val processName = getProcessName(context)
            if (mainProcessName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches the current pid against the running app processes. Returns null when context is
        // null or no entry matches.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

}
