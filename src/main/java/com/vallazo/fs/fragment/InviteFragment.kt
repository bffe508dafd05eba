/*
 * Shows the invite-friends screen. Tapping the invite button requests API.GET_INVITATION_SHARE
 * through the inherited loadData. disposeResult then parses the reply and opens an
 * InviteShareDialog with the share data. The dialog calls back into this fragment as its listener:
 * each share channel is passed to a ShareBaseFragment helper, and saving first asks for storage
 * permissions, then writes the bitmap as a PNG into F.saveFolder and asks the media scanner to
 * index it.
 */
package com.vallazo.fs.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.View
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.dialog.InviteShareDialog
import com.vallazo.fs.model.InviteShare
import com.vallazo.fs.result.ResultInviteShare
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

/**
 * @explain 邀请好友页面
 */
class InviteFragment : ShareBaseFragment(), View.OnClickListener, InviteShareDialog.OnShareActionListener {
    override fun getLayoutResID(): Int {
        return R.layout.fragment_invite
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(activity!!, true)
        StatusBarCompat.changeToLightStatusBar(activity!!)
    }

    private fun setListener() {
        intArrayOf(R.id.invite_btn_invite).forEach {
            findViewById(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        if (null != v) {
            when (v.id) {
                R.id.invite_btn_invite -> {
                    // The reply arrives asynchronously in disposeResult, and the dialog is opened
                    // only from there.
                    loadData(API.GET_INVITATION_SHARE, true)
                }
            }
        }
    }

    private fun showInviteShareDialog(data: InviteShare) {
        val dialog = InviteShareDialog(mContext!!)
        dialog.setOnShareActionListener(this)
        val params = dialog.window?.attributes
        dialog.window?.attributes = params
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.show()
        dialog.setShareData(data)
    }

    /**
     * Each of the four share callbacks passes the image path from the dialog unchanged to the
     * matching ShareBaseFragment method.
     */
    override fun shareByWechat(imgPath: String) {
        shareViaWeChat(imgPath)
    }

    override fun shareByMoment(imgPath: String) {
        shareViaMoments(imgPath)
    }

    override fun shareByQQ(imgPath: String) {
        shareViaQQ(imgPath)
    }

    override fun shareBySinaWeibo(imgPath: String) {
        shareViaSinaWeibo(imgPath)
    }

    override fun savePic(bitmap: Bitmap) {
        //创建权限请求，判断权限是否开启
        val rxPermission = RxPermissions(activity!!)
        // RxPermissions emits true only when both permissions are granted. If either is denied,
        // nothing is saved and no toast is shown.
        rxPermission
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        //申请的权限全部允许
                        savePicture(bitmap)
                    }
                }
    }

    /**
     * 保存分享的图片到本地，并显示toast提示
     */
    private fun savePicture(bitmap: Bitmap) {
        // The file name is the local time to the second in yyyyMMddHHmmss form plus .png. Two
        // saves within the same second therefore target the same file, and FileOutputStream
        // replaces its contents.
        val createTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(GregorianCalendar().time)
        val fileName = "$createTime.png"
        try {
            val fileFolder = File(F.saveFolder)
            if (!fileFolder.exists()) {
                fileFolder.mkdirs()
            }
            val file = File(F.saveFolder, fileName)
            // With the folder made just above, the file can be created directly under
            // F.saveFolder.
            if (!file.exists()) {
                file.createNewFile()
            }
            // Closed whether or not the write succeeds.
            FileOutputStream(file).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
            //使图片在相册中可见
            val uri = Uri.fromFile(file)
            // The scan broadcast names only this one file URI, so only the new picture is indexed.
            mContext?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            //显示toast提示保存成功
            showToast("图片保存成功")
        } catch (e: Exception) {
            // Any exception from making the folder, creating the file or writing the PNG is
            // printed, reported through Bugly's postCatchedException and shown as a failure toast
            // instead of crashing the screen.
            e.printStackTrace()
            CrashReport.postCatchedException(e)
            //显示toast保存失败
            showToast("图片保存失败")
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request failed, and only the failure toast is shown.
        if (null == response) {
            //接口调用失败
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_INVITATION_SHARE -> {
                val resultInviteShare = fromJson(response, ResultInviteShare::class.java)
                // A parsed result that is not successful, or that carries no data, is dropped
                // without any message.
                if (!resultInviteShare.isSuccess()) {
                    return
                }
                val inviteShare = resultInviteShare.data
                if (null != inviteShare) {
                    showInviteShareDialog(inviteShare)
                }
            }
            else -> {}
        }
    }
}
