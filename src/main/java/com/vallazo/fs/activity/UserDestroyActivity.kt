/*
 * Shows the account-cancellation screen. Back closes it, and the destroy button asks for
 * confirmation before sending API.USER_DESTROY through loadData. disposeResult handles the reply:
 * on success it logs out and restarts at the login screen in a cleared task, otherwise it shows
 * the server's message.
 */
package com.vallazo.fs.activity

import android.content.Intent
import android.view.View
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.result.Result

class UserDestroyActivity : DataLoadActivity(), View.OnClickListener {
    override fun getLayoutResID(): Int = R.layout.activity_user_destroy

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        val viewIds = intArrayOf(R.id.btn_back, R.id.user_destroy_btn_destroy)
        for (id in viewIds)
            findViewById<View>(id).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> finish()
            R.id.user_destroy_btn_destroy -> showUserDestroyDialog()
        }
    }

    private fun showUserDestroyDialog() {
        // Only the right-hand confirm button sends the request; cancel just closes the dialog.
        showNewAlertsDialog("你确认要注销此账号？", "取消", "确认", object : OnNewClickListener {
            override fun onRightClick() {
                loadData(API.USER_DESTROY, true)
            }

            override fun onLeftClick() {
            }
        })
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request and leaves the account as it was.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.USER_DESTROY -> {
                val result = fromJson(response, Result::class.java)
                if (result.isSuccess) {
                    F.logout(this)
                    // The flags clear the back stack, so Back cannot return to screens of the
                    // cancelled account.
                    switchActivity(LoginActivity::class.java, null, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                } else
                    showToast(result.friendlyMessage)
            }
            else -> {
            }
        }
    }
}
