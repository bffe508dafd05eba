/*
 * Turns the new-version dialog into a download progress view. The views are looked up once, as the
 * dialog is constructed. Clicks reach onClick, which starts the download through the listener,
 * asks the listener to install, or dismisses the dialog. The owner calls updateDownloadProgress as
 * the download advances.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.model.AppVersion
import com.vallazo.fs.view.HintNewVersionDialog

/**
 * The new-version dialog with the download in it: the notes of the new version; after "update" the
 * download's progress, and once it is done a button that opens the installer again. A forced update
 * can't be put off.
 */
class VersionUpdateDialog(context: Context) : HintNewVersionDialog(context, null, F.VERSION_NAME, "") {

    private var listener: OnVersionUpdateListener? = null
    private val message = findViewById<TextView>(R.id.hint_update_message)
    private val buttons = findViewById<View>(R.id.hint_ll_buttons)
    private val progressBar = findViewById<ProgressBar>(R.id.hint_pb_download)
    private val progressText = findViewById<TextView>(R.id.hint_tv_download_progress)
    private val install = findViewById<View>(R.id.hint_btn_install)

    init {
        install.setOnClickListener(this)
    }

    fun setOnVersionUpdateListener(l: OnVersionUpdateListener) {
        listener = l
    }

    fun setAppVersion(appVersion: AppVersion) {
        message.text = "更新内容：\n" + appVersion.versionComments
    }

    fun setForceUpdate(force: Boolean) {
        // A forced update hides the cancel button and stops the back key from closing the dialog.
        findViewById<View>(R.id.hint_btn_download_cancel).visibility = if (force) View.GONE else View.VISIBLE
        setCancelable(!force)
    }

    /** progress: percent done. */
    fun updateDownloadProgress(progress: Int) {
        progressBar.progress = progress
        progressText.text = context.getString(R.string.version_download_progress, progress)
        // Once shown at 100 or more, the install button stays visible; later lower values never
        // hide it.
        if (progress >= 100) install.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        // Any clicked id other than download or install dismisses the dialog.
        when (v.id) {
            R.id.hint_btn_download -> {
                buttons.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                progressText.visibility = View.VISIBLE
                // The reset shows 0% before the listener begins the download.
                updateDownloadProgress(0)
                listener?.onVersionUpdate()
            }
            R.id.hint_btn_install -> listener?.onClickToInstall()
            else -> dismiss()
        }
    }

    interface OnVersionUpdateListener {
        fun onVersionUpdate()

        fun onClickToInstall()
    }
}
