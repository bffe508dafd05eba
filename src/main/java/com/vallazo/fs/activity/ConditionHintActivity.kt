/*
 * Shows a terms dialog as soon as this screen starts and routes the user's choice. Viewing the
 * agreement opens AgreementActivity on top, accepting stores a flag and moves to login, and
 * declining closes the app.
 */
package com.vallazo.fs.activity

import android.os.Handler
import android.view.Gravity
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.dialog.ConditionHintDialog
import kotlin.system.exitProcess

class ConditionHintActivity : DataLoadActivity(), ConditionHintDialog.OnConditionHintActionListener {
    @Override
    override fun getLayoutResID(): Int {
        return R.layout.activity_condition_hint
    }

    @Override
    override fun init() {
        StatusBarCompat.translucentStatusBar(this, true)
        showConditionHintDialog()
    }

    private fun showConditionHintDialog() {
        val dialog = ConditionHintDialog(this)
        dialog.setOnConditionHintActionListener(this)
        val window = dialog.window
        val param = window?.attributes
        param?.width = F.mDisplayWidth
        window?.attributes = param
        window?.setGravity(Gravity.CENTER)
        dialog.show()
    }

    @Override
    override fun onConditionAgreement() {
        // This screen is not finished, so returning from the agreement brings the dialog back.
        switchActivity(AgreementActivity::class.java, null)
    }

    @Override
    override fun onConditionConfirm() {
        // The flag is written under "has_read_agreement" before this screen is replaced by the
        // login screen.
        putBoolean("has_read_agreement", true)
        switchActivityAndFinish(LoginActivity::class.java, null)
    }

    @Override
    override fun onConditionDisagree() {
        exit()
    }

    private fun exit() {
        finish()
        // finish runs first, and the process exits with status 0 one second later.
        Handler().postDelayed({ exitProcess(0) }, 1000)
    }
}
