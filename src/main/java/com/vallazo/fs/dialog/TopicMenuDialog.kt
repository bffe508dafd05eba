/*
 * A bottom menu for a topic with delete, report-user, shield-user and cancel buttons. setCanRemove
 * chooses which of the two button groups is visible. onClick sends the pressed action to
 * OnTopicMenuSelectListener and then closes the dialog. The views are found in initView, and the
 * click handlers are attached in setListener.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.view.View
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.fs.R

class TopicMenuDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mLlSelf: View? = null
    private var mLlOther: View? = null
    private var mListener: OnTopicMenuSelectListener? = null

    override fun initView() {
        mainView = findViewById(R.id.main)

        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)

        mLlSelf = findViewById(R.id.topic_menu_ll_self)
        mLlOther = findViewById(R.id.topic_menu_ll_other)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(
            R.id.topic_menu_btn_delete_topic,
            R.id.topic_menu_btn_report_user,
            R.id.topic_menu_btn_shield_user,
            R.id.topic_menu_btn_cancel
        )
        for (id in ids) findViewById<View>(id).setOnClickListener(this)
    }

    /**
     * Each of the three action ids calls one listener method. The cancel id matches no branch, so
     * it only reaches dismiss. Every press closes the menu, whether or not a listener is set.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.topic_menu_btn_delete_topic -> {
                mListener?.let {  if(null != it) mListener!!.deleteTopic() }
            }
            R.id.topic_menu_btn_report_user -> {
                mListener?.let {  if(null != it) mListener!!.reportUser() }
            }
            R.id.topic_menu_btn_shield_user -> {
                mListener?.let {  if(null != it) mListener!!.shieldUser() }
            }
        }

        dismiss()
    }

    /**
     * Shows exactly one of the two groups, once initView has found them (call it after show()).
     */
    fun setCanRemove(canRemove: Boolean) {
        // The two lines always set opposite visibilities. If initView has not run yet, both fields
        // are null and neither line has any effect.
        mLlSelf?.visibility = if (canRemove) View.VISIBLE else View.GONE
        mLlOther?.visibility = if (canRemove) View.GONE else View.VISIBLE
    }

    /**
     * Setting a listener replaces the previous one; only one is kept at a time.
     */
    fun setOnTopicMenuSelectListener(listener: OnTopicMenuSelectListener) {
        mListener = listener
    }

    override fun getLayoutResID(): Int {
        return R.layout.topic_menu_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }
}
