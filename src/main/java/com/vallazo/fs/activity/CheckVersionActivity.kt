/*
 * Asks the server for the latest app version and, when it is newer than the installed one, offers
 * an update dialog that downloads and installs the package. checkVersion starts loadData, which
 * calls initParams to add the device type and debug flag; disposeResult then parses the reply and
 * opens the dialog. Choosing to update binds DownloadService through conn, and once connected,
 * startDownloadApp streams progress into the dialog and installs the finished file. The lateinit
 * fields are filled in along this path, so each must be set before a later step reads it.
 */
package com.vallazo.fs.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.view.Gravity
import com.vallazo.common.util.L
import com.vallazo.fs.F
import com.vallazo.fs.constants.API
import com.vallazo.fs.constants.DeviceType
import com.vallazo.fs.dialog.VersionUpdateDialog
import com.vallazo.fs.model.AppVersion
import com.vallazo.fs.model.MParam
import com.vallazo.fs.result.ResultAppVersion
import com.vallazo.fs.service.DownloadService
import com.vallazo.fs.util.AppUpdateUtils
import java.io.File

abstract class CheckVersionActivity : DataLoadActivity(), VersionUpdateDialog.OnVersionUpdateListener {

    private lateinit var mApkUrl: String // 软件安装包下载地址
    /**
     * Assigned only in onFinish after a successful download; reading it in onClickToInstall before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var apkFile: File // 下载到的安装包文件
    private lateinit var targetPath: String
    private lateinit var dialog: VersionUpdateDialog

    fun checkVersion() {
        loadData(API.APP_VERSION_LATEST, false)
    }

    @Override
    override fun initParams(param: MParam) {
        when (param.api) {
            API.APP_VERSION_LATEST -> run {
                param.addParam("deviceType", DeviceType.ANDROID.value)
                param.addParam("isDebug", F.isDebug)
            }
            else -> run { }
        }
    }

    @Override
    override fun disposeResult(api: API, response: String?) {
        // A null response ends the check with no dialog and no error shown.
        if (response == null) return
        when (api) {
            API.APP_VERSION_LATEST -> run {
                val result = fromJson(response, ResultAppVersion::class.java)
                if (!result.isSuccess) return
                result.data?.let{
                    L.d("${it.versionCode} > ${F.VERSION_CODE}")
                    // Only a strictly higher remote code opens the dialog, e.g. remote 12 over
                    // local 11 shows it, while equal codes do nothing.
                    if (it.versionCode > F.VERSION_CODE) {
                        mApkUrl = it.downloadUrl
                        showVersionUpdateDialog(it)
                    }
                }
            }
            else -> run { }
        }
    }

    /**
     * 显示版本更新Dialog
     * @param appVersion 最新版本信息
     */
    private fun showVersionUpdateDialog(appVersion: AppVersion) {
        dialog = VersionUpdateDialog(this)
        dialog.setOnVersionUpdateListener(this)
        dialog.setAppVersion(appVersion)
        // Update becomes forced when the installed code is below the server's minimum, e.g.
        // minVersionCode 10 with local 9.
        dialog.setForceUpdate(appVersion.minVersionCode > F.VERSION_CODE)
        val window = dialog.window
        val param = window?.attributes
        // The window attributes are widened to the full display width and written back before
        // show.
        param?.width = F.mDisplayWidth
        window?.attributes = param
        window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    @Override
    override fun onVersionUpdate() {
        targetPath = F.downloadFolder
        downloadApp()
    }

    @Override
    override fun onClickToInstall() {
        AppUpdateUtils.installApp(this, apkFile)
    }

    private fun downloadApp() {
        DownloadService.bindService(applicationContext, conn)
    }

    private fun startDownloadApp(binder: DownloadService.DownloadBinder) {
        binder.start(mApkUrl, targetPath, object : DownloadService.DownloadCallback {
            override fun onStart() {}

            /**
             * 进度更新
             */
            override fun onProgress(progress: Float, totalSize: Long) {
                // Progress is treated as a fraction and truncated to a whole percent, e.g. 0.375
                // gives 37.
                dialog.updateDownloadProgress((progress * 100f).toInt())
            }

            override fun setMax(totalSize: Long) {}

            override fun onFinish(result: File?): Boolean {
                // The download is over: the service is let go, and with it this screen.
                applicationContext.unbindService(conn)
                // A null file means the download failed, so apkFile stays unset and nothing is
                // installed.
                if (result == null) {
                    return false
                }

                dialog.updateDownloadProgress(100)
                apkFile = result
                AppUpdateUtils.installApp(this@CheckVersionActivity, result)
                return true
            }

            override fun onError(msg: String?) {
                // The error path unbinds too, so the binding does not stay open after a failed
                // download.
                applicationContext.unbindService(conn)
            }

            override fun onInstallAppAndAppOnForeground(file: File?): Boolean {
                return false
            }
        })
    }

    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The download starts only here, after bindService connects asynchronously; the cast
            // expects DownloadService to return its DownloadBinder.
            startDownloadApp(service as DownloadService.DownloadBinder)
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }
}
