/*
 * Empty template over DataLoadFragment: init runs the blank initView and setListener, no request
 * parameters are added, and disposeResult only reports failure.
 */
package com.vallazo.fs.fragment

import android.view.View

import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam

class DemoFragment : DataLoadFragment(), View.OnClickListener {

    override fun init() {
        initView()
        setListener()
    }

    override fun onClick(v: View?) {

        when (v?.id) {

        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_demo
    }

    override fun initParams(param: MParam) {

        when (param.api) {
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {

        when (api) {
            else -> {}
        }

        // A null response counts as a failed request and shows the request_failed toast; a
        // non-null response is ignored.
        response ?: showToast(R.string.request_failed)
    }

    private fun initView() {

    }

    private fun setListener() {

    }

}
