/*
 * Sets up a screen whose top bar sits under a light, translucent status bar, closes the screen
 * from its back button, and, through the DataLoadActivity hooks, gives its layout and shows a
 * failure toast when a response is null.
 */
package com.vallazo.fs.activity

import android.view.View
import android.widget.LinearLayout
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam

/**
 *    示例类
 */
class DemoActivity : DataLoadActivity(),View.OnClickListener {

    private lateinit var mLlAb:LinearLayout

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this,true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.demo_ll_ab)
        // The bar's height is statusBarHeight plus the y100 dimension. The matching top padding
        // moves its content out from under the status bar, so the visible part keeps the y100
        // height.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )

        mLlAb.setPadding(0,statusBarHeight,0,0)
    }

    private fun setListener() {
        intArrayOf(
            R.id.btn_back
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.btn_back ->{
                finish()
            }
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_demo
    }

    override fun initParams(param: MParam){
        param.api
    }

    override fun disposeResult(api: API, response: String?) {
        if (response==null){
            showToast(R.string.request_failed)
        }
    }

}
