/*
 * Shows the purchasable VIP plans and drives the purchase: the plan list is fetched on start, the
 * user picks a plan and a payment method, and the pay button starts a chain of requests. Every
 * request goes through loadData with an API value; initParams adds that API's parameters and
 * disposeResult handles its response, so each step's state (selected plan, order number, payment
 * choice) must be set before the next request is issued. A successful purchase creates an order,
 * its number is used to fetch WeChat or Alipay payment data, and after payment succeeds the user
 * profile is refreshed and the screen closes.
 */
package com.vallazo.fs.activity

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallazo.common.dialog.OnHintListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.adapter.VipPlanAdapter
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.LocationSuccessEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.VipPlan
import com.vallazo.fs.result.ResultAlipayInfo
import com.vallazo.fs.result.ResultBuyPlan
import com.vallazo.fs.result.ResultGetProfile
import com.vallazo.fs.result.ResultVipPlan
import com.vallazo.fs.result.ResultWXPayInfo
import com.vallazo.fs.util.WXPayUtil
import de.greenrobot.event.EventBus

class VIPActivity : PayBaseActivity(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, VipPlanAdapter.OnVipPlanSelectListener {

    private var mNsvContent: View? = null//会员套餐页面内容
    private var mLlVipValidTime: View? = null//会员有效期布局
    private var mTvVipValidTime: TextView? = null//会员有效期
    private var mRvVipPlan: RecyclerView? = null//会员套餐列表
    private var mVipPlanAdapter: VipPlanAdapter? = null
    private val mVipPlanList = ArrayList<VipPlan>()
    /**
     * Null until plans arrive or the user taps one; onClick ignores the pay button while it is
     * null, which is what lets initParams dereference it with !! for BUY_PLAN.
     */
    private var mSelectedPlan: VipPlan? = null//当前选中的套餐
    private var mRgPayment: RadioGroup? = null//支付方式单选按钮组
    /**
     * Defaults to WeChat and is changed only by onCheckedChanged; read once, when BUY_PLAN
     * succeeds, to pick which payment-info request follows.
     */
    private var mIsWechatPay = true
    /**
     * Empty until a BUY_PLAN response supplies the order number, which both payment-info requests
     * then send.
     */
    private var mOrderNum = ""//订单编号
    private var mPayMethod: Int = 2//支付方式

    override fun init() {
        initView()
        setListener()

        loadData(API.GET_ALL_VIP_PLAN, true)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mNsvContent = findViewById(R.id.vip_esv_content)

        mLlVipValidTime = findViewById(R.id.vip_ll_valid_time)
        // Requires a logged-in user in F.mUser; the !! throws if it is null, and the validity row
        // is shown only for current VIP users.
        mLlVipValidTime!!.visibility = if (F.mUser!!.isVip) View.VISIBLE else View.GONE

        mTvVipValidTime = findViewById(R.id.vip_tv_valid_time)
        mTvVipValidTime!!.text = F.mUser!!.getVipValidTimeTxt()

        mVipPlanAdapter = VipPlanAdapter(this, mVipPlanList)
        mVipPlanAdapter!!.setOnVipPlanSelectListener(this)
        mRvVipPlan = findViewById(R.id.vip_rv_plan)
        mRvVipPlan!!.layoutManager = LinearLayoutManager(this)
        mRvVipPlan!!.adapter = mVipPlanAdapter

        mRgPayment = findViewById(R.id.vip_rg_payment)
        mRgPayment!!.setOnCheckedChangeListener(this)
    }

    /**
     * 设置监听器
     */
    private fun setListener() {
        val viewIds = intArrayOf(R.id.btn_back, R.id.vip_btn_pay)
        for (id in viewIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_vip

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.vip_btn_pay -> {
                if (mSelectedPlan == null) return
                loadData(API.BUY_PLAN, true)
            }
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.vip_rb_wechat_pay -> {
                mIsWechatPay = true
            }
            R.id.vip_rb_alipay -> {
                mIsWechatPay = false
            }
        }
    }

    /**
     * The position comes from the adapter's selection callback and indexes mVipPlanList, so it is
     * only valid against the list the adapter was built with.
     */
    override fun onVipPlanSelect(position: Int) {
        mSelectedPlan = mVipPlanList[position]
    }

    /**
     * Parameters depend on which request is being built: BUY_PLAN needs the selected plan, while
     * both payment-info requests need the order number from the earlier BUY_PLAN response.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.BUY_PLAN -> {
                param.addParam("planId", mSelectedPlan!!.planId)
            }
            API.GET_WX_PAY_INFO -> {
                param.addParam("orderNum", mOrderNum)
                param.addParam("payMethod", mPayMethod)
            }
            API.GET_ALIPAY_INFO -> {
                param.addParam("orderNum", mOrderNum)
                param.addParam("payMethod", mPayMethod)
            }
            else -> {}
        }
    }

    /**
     * A null response is treated as a failed request; otherwise each branch parses its own result
     * type and stops with the server's message when the result is not a success or carries no
     * data.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_ALL_VIP_PLAN -> {
                val result = fromJson(response, ResultVipPlan::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                val data = result.data ?: return
                // The list is cleared before refilling, so a repeated load replaces the plans
                // instead of appending duplicates.
                mVipPlanList.clear()
                var selectedPosition = 0
                if (!data.plans.isEmpty()) {
                    mVipPlanList.addAll(data.plans)
                    // 选中最后一个默认套餐，没有则选中第一个
                    for ((index, plan) in mVipPlanList.withIndex()) {
                        if (plan.isDefaultPlan) {
                            selectedPosition = index
                        }
                    }
                    mSelectedPlan = mVipPlanList[selectedPosition]
                }
                // Called even when no plans came back, in which case position 0 is passed and
                // mSelectedPlan keeps its previous value.
                mVipPlanAdapter!!.setSelectedPos(selectedPosition)
                // The plan content is made visible only after a successful plan response has been
                // processed.
                mNsvContent!!.visibility = View.VISIBLE
            }
            API.BUY_PLAN -> {
                val result = fromJson(response, ResultBuyPlan::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                val data = result.data ?: return
                mOrderNum = data.orderNum
                // The order number must be stored before this call, because initParams reads it
                // while building the payment-info request.
                loadData(if (mIsWechatPay) API.GET_WX_PAY_INFO else API.GET_ALIPAY_INFO, true)
            }
            API.GET_WX_PAY_INFO -> {
                val result = fromJson(response, ResultWXPayInfo::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                val data = result.data ?: return
                // Payment is started only when the WeChat app is installed; otherwise this branch
                // ends without a message.
                if (WXPayUtil.isWxAppInstalled(this)) {
                    payByWechat(data)
                }
            }
            API.GET_ALIPAY_INFO -> {
                val result = fromJson(response, ResultAlipayInfo::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                val data = result.data ?: return
                payByAlipay(data.orderInfo)
            }
            API.GET_PROFILE -> {
                val getProfile = fromJson(response, ResultGetProfile::class.java)
                if (!getProfile.isSuccess) {
                    showToast(getProfile.friendlyMessage)
                    return
                }
                val data = getProfile.data ?: return
                // Copies the fresh profile into the shared user object, persists it through F,
                // then posts a LocationSuccessEvent on the default EventBus for subscribers.
                F.mUser!!.setUserInfo(data)
                F.updateUserInfo()

                EventBus.getDefault().post(LocationSuccessEvent())
            }
            else -> {}
        }
    }

    /**
     * Starts the profile refresh and at the same time shows the success dialog, whose confirmation
     * closes the activity.
     */
    override fun paySucceed() {
        loadData(API.GET_PROFILE, false)

        showNewHintDialog("支付成功", object : OnHintListener {
            override fun onHint() {
                finish()
            }
        })
    }
}
