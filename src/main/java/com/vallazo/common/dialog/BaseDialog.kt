package com.vallazo.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import com.vallazo.common.dialog.effects.EffectsType

/**
 * Base of the app's dialogs. The layout is set, and initView and setListener run, in onCreate,
 * that is on the first show.
 */
abstract class BaseDialog : Dialog {
    protected val mContext: Context
    var mainView: View? = null

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutResID())
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        setListener()
    }

    abstract fun getLayoutResID(): Int

    abstract fun initEffectsType(): EffectsType?

    abstract fun initView()

    open fun setListener() {}
}
