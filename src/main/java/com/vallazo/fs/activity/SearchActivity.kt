/*
 * Runs a member search screen where the user can type a member number and pick a country,
 * province, birth-year range and height range before searching. Picks come from bottom-aligned
 * dialogs and are stored in the activity's fields. The country and province lists are fetched on
 * first use and kept for later taps. loadData sends a request, initParams supplies the filters for
 * API.SEARCH, and disposeResult handles each response by filling a list, opening a dialog, or
 * moving to a result or profile screen. A failed search shows a hint dialog instead.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.dialog.SelectCountryDialog
import com.vallazo.fs.dialog.SelectHeightSectionDialog
import com.vallazo.fs.dialog.SelectProvinceDialog
import com.vallazo.fs.dialog.SelectYearSectionDialog
import com.vallazo.fs.model.Country
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Member
import com.vallazo.fs.model.Province
import com.vallazo.fs.result.ResultGetCountry
import com.vallazo.fs.result.ResultGetMemberList
import com.vallazo.fs.result.ResultGetProvince

class SearchActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtMemberNo: EditText
    private lateinit var mLlRegion: View
    private lateinit var mTvCountry: TextView
    private lateinit var mTvProvince: TextView
    private lateinit var mTvBirthYear: TextView
    private lateinit var mTvHeight: TextView

    private var mCountryDialog: SelectCountryDialog? = null
    private var mProvinceDialog: SelectProvinceDialog? = null
    private var mYearSectionDialog: SelectYearSectionDialog? = null
    private var mHeightSectionDialog: SelectHeightSectionDialog? = null
    private var mCountry: Country? = null
    private var mProvince: Province? = null
    /**
     * An empty list means the countries are not loaded yet, so onClick requests them. Only a
     * successful GET_COUNTRY response with countries adds to this list.
     */
    private var mCountryList = ArrayList<Country>()
    /**
     * Shared by two requests: GET_PROVINCE appends to it, and GET_PROVINCE_ replaces it when it
     * returns provinces. Once it is non-empty, a province tap reuses it without another request.
     */
    private var mProvinceList = ArrayList<Province>()

    /**
     * These filters stay as empty strings until the member types a number or picks a range. They
     * are sent as they are in the search parameters and in the bundle for the result screen.
     */
    private var mMemberNo = ""
    private var mStartYear = ""
    private var mEndYear = ""
    private var mMinHeight = ""
    private var mMaxHeight = ""

    override fun getLayoutResID(): Int = R.layout.activity_search

    /**
     * The views must be bound before the listeners are attached, because setListener and the
     * dialog callbacks use those fields.
     */
    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtMemberNo = findViewById(R.id.search_et_member_no)
        mTvCountry = findViewById(R.id.search_tv_country)
        mLlRegion = findViewById(R.id.search_ll_region)
        mTvProvince = findViewById(R.id.search_tv_province)
        mTvBirthYear = findViewById(R.id.search_tv_birth_year)
        mTvHeight = findViewById(R.id.search_tv_height)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.search_et_member_no)) {
            // Turns on focus when the field is touched. Returning false lets the touch go on to
            // the field's own handling, so the cursor and keyboard still work.
            findViewById<View>(id).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                return@setOnTouchListener false
            }
        }

        // Each of these ids sends its click to onClick, which chooses the action by view id.
        for (id in intArrayOf(R.id.search_btn_cancel, R.id.search_ll_country
                , R.id.search_ll_province, R.id.search_ll_birth_year, R.id.search_ll_height
                , R.id.search_btn_search)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.search_btn_cancel -> finish()
            R.id.search_ll_country -> {
                // On the first tap, the country dialog opens from disposeResult after the list
                // arrives. If the request fails, the list stays empty and the next tap tries
                // again.
                if (mCountryList.isEmpty()) {
                    loadData(API.GET_COUNTRY, loadHint = true)
                } else {
                    showSelectCountryDialog(mCountryList)
                }
            }
            R.id.search_ll_province -> {
                if (mProvinceList.isEmpty()) {
                    loadData(API.GET_PROVINCE, loadHint = true)
                } else {
                    showSelectProvinceDialog(mProvinceList)
                }
            }
            R.id.search_ll_birth_year -> {
                showSelectYearSectionDialog()
            }
            R.id.search_ll_height -> {
                showSelectHeightSectionDialog()
            }
            R.id.search_btn_search -> doSearch()
        }
    }

    private fun showSelectCountryDialog(data: ArrayList<Country>) {
        // Each dialog is created once and reused. Its data and listener are set again every time
        // it is shown, so the callback always writes the current fields.
        if (mCountryDialog == null) {
            mCountryDialog = SelectCountryDialog(this)
        }
        mCountryDialog?.run {
            setData(data)
            setOnSelectCountryListener(object : SelectCountryDialog.OnSelectCountryListener {
                override fun onSelectCountry(country: Country?) {
                    if (country == null) return
                    mCountry = country
                    mTvCountry.text = country.country
                    // Only a country whose countryId is 0 shows the region row. Picking it loads
                    // provinces without a load hint, and the first province becomes the
                    // preselection. Any other id hides the row and clears the province.
                    mLlRegion.visibility = if (country.countryId == 0L) View.VISIBLE else View.GONE
                    if (country.countryId == 0L) {
                        loadData(API.GET_PROVINCE_, loadHint = false)
                    } else {
                        // Another country has no province row, so no province goes with the search.
                        mProvince = null
                    }
                }
            })
            // Sets the window to the full display width and pins it to the bottom before showing.
            // This repeats on every show, the same as in the other three dialogs.
            window?.run {
                val params = attributes
                params?.width = F.mDisplayWidth
                attributes = params
                setGravity(Gravity.BOTTOM)
            }
            show()
        }
    }

    private fun showSelectProvinceDialog(data: ArrayList<Province>) {
        if (mProvinceDialog == null) {
            mProvinceDialog = SelectProvinceDialog(this)
        }
        mProvinceDialog?.run {
            setData(data)
            setOnSelectProvinceListener(object : SelectProvinceDialog.OnSelectProvinceListener {
                override fun onSelectProvince(province: Province?) {
                    if (province == null) return
                    // Picking the province that is already selected leaves the field and the label
                    // unchanged.
                    if (mProvince != province) {
                        mProvince = province
                        mTvProvince.text = province.province
                    }
                }
            })
            window?.run {
                val params = attributes
                params?.width = F.mDisplayWidth
                attributes = params
                setGravity(Gravity.BOTTOM)
            }
            show()
        }
    }

    private fun showSelectYearSectionDialog() {
        if (mYearSectionDialog == null) {
            mYearSectionDialog = SelectYearSectionDialog(this)
        }
        mYearSectionDialog?.run {
            setOnSelectYearSectionListener(object : SelectYearSectionDialog.OnSelectYearSectionListener {
                override fun onSelectYearSection(startYear: Int, endYear: Int) {
                    // The years are kept as strings for the request. For example, picking 1990 and
                    // 1995 stores "1990" and "1995" and shows "1990 - 1995 年".
                    mStartYear = startYear.toString()
                    mEndYear = endYear.toString()
                    mTvBirthYear.text = "$startYear - $endYear 年"
                }
            })
            window?.run {
                val params = attributes
                params?.width = F.mDisplayWidth
                attributes = params
                setGravity(Gravity.BOTTOM)
            }
            show()
        }
    }

    private fun showSelectHeightSectionDialog() {
        if (mHeightSectionDialog == null) {
            mHeightSectionDialog = SelectHeightSectionDialog(this)
        }
        mHeightSectionDialog?.run {
            setOnSelectHeightSectionListener(object : SelectHeightSectionDialog.OnSelectHeightSectionListener {
                override fun onSelectHeightSection(minHeight: Int, maxHeight: Int) {
                    // Uses the same pattern as the year range. For example, picking 160 and 175
                    // stores "160" and "175" and shows "160 - 175 CM".
                    mMinHeight = minHeight.toString()
                    mMaxHeight = maxHeight.toString()
                    mTvHeight.text = "$minHeight - $maxHeight CM"
                }
            })
            window?.run {
                val params = attributes
                params?.width = F.mDisplayWidth
                attributes = params
                setGravity(Gravity.BOTTOM)
            }
            show()
        }
    }

    private fun doSearch() {
        // The member number is read only when the search is submitted. disposeResult later uses
        // its length to decide how to handle the result.
        mMemberNo = mEtMemberNo.text.toString()
        loadData(API.SEARCH, loadHint = true)
    }

    override fun initParams(param: MParam) {
        when(param.api) {
            API.SEARCH -> {
                // With no country or province picked, an empty name is sent.
                val country = mCountry?.country ?: ""
                val province = mProvince?.province ?: ""
                param.run {
                    addParam("country", country)
                    addParam("province", province)
                    addParam("startHeight", mMinHeight)
                    addParam("endHeight", mMaxHeight)
                    addParam("startYear", mStartYear)
                    addParam("endYear", mEndYear)
                    addParam("memberno", mMemberNo)
                    // Every search asks for 16 results.
                    addParam("takeCount", 16)
                    addParam("isnewapp", 1)
                }
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request failed. The user sees a toast and no branch for any
        // API runs.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.GET_COUNTRY -> {
                val result = fromJson(response, ResultGetCountry::class.java)
                // An unsuccessful result returns with no message, and the list stays empty. If
                // data is present, the dialog opens even when no countries came back.
                if (!result.isSuccess) return
                val data = result.data
                if (data != null) {
                    if (!data.countrys.isNullOrEmpty()) {
                        mCountryList.addAll(data.countrys!!)
                    }
                    showSelectCountryDialog(mCountryList)
                }
            }
            API.GET_PROVINCE -> {
                val result = fromJson(response, ResultGetProvince::class.java)
                if (!result.isSuccess) return
                val data = result.data ?: return
                if (!data.provinces.isNullOrEmpty()) {
                    // The list is appended to, not replaced. This branch is only requested while
                    // the list is empty, so entries are not repeated.
                    mProvinceList.addAll(data.provinces!!)
                }
                showSelectProvinceDialog(mProvinceList)
            }
            API.GET_PROVINCE_ -> {
                // Preselect the first province of the loaded list
                val result = fromJson(response, ResultGetProvince::class.java)
                if (!result.isSuccess) return
                val data = result.data ?: return
                if (!data.provinces.isNullOrEmpty()) {
                    // The list is replaced, so picking the country again lists each province once.
                    mProvinceList.clear()
                    mProvinceList.addAll(data.provinces!!)
                }
                // Reads index 0 of the shared mProvinceList, which the GET_PROVINCE branch also
                // fills. Later province taps therefore reuse this list without reloading. With no
                // province loaded, nothing is preselected.
                val first = mProvinceList.firstOrNull() ?: return
                mProvince = first
                mTvProvince.text = first.province
            }
            API.SEARCH -> {
                val result = fromJson(response, ResultGetMemberList::class.java)
                if (!result.isSuccess) {
                    // Status 300005 means no member matched. Status 500000 means the daily search
                    // limit was hit; choosing the right button opens the result screen with the
                    // current filters, and the left button does nothing. Any other status shows
                    // the server's friendly message.
                    when (result.status) {
                        300005 -> showNewHintDialog("暂无满足您的条件会员，\n请重新设置搜索条件！")
                        500000 -> showNewAlertsDialog("本着严肃慢交友的原则，\n每日限搜一次！\n是否显示上次搜索结果？", "否", "是"
                                , object : OnNewClickListener {
                            override fun onRightClick() {
                                switch2SearchResult()
                            }

                            override fun onLeftClick() {
                            }
                        })
                        else -> showNewHintDialog(result.friendlyMessage)
                    }
                    return
                }

                val data = result.data
                if (data == null) {
                    showNewHintDialog("暂无满足您的条件会员，\n请重新设置搜索条件！")
                    return
                }
                val memberList = data.friends
                if (!memberList.isNullOrEmpty()) {
                    // A member number 6 to 8 characters long is treated as a lookup for one
                    // member. Any other length, including an empty field, opens the result list.
                    // For example, "1234567" with one member returned opens that member's profile,
                    // but two members returned shows the no-match hint.
                    if (mMemberNo.length != 6 && mMemberNo.length != 7 && mMemberNo.length != 8) {
                        switch2SearchResult()
                    } else if (memberList.size == 1) {
                        val member = memberList[0]
                        val bundle = Bundle()
                        // The profile screen receives only the member's userId, under "user_id".
                        bundle.putLong("user_id", member.userId)
                        switchActivity(MemberProfileActivity::class.java, bundle)
                    } else {
                        showNewHintDialog("暂无满足您的条件会员，\n请重新设置搜索条件！", null)
                    }
                } else {
                    showNewHintDialog("暂无满足您的条件会员，\n请重新设置搜索条件！")
                }
            }
            else -> {}
        }
    }

    /**
     * Passes the same country, province, year and height filters to the result screen. The member
     * number is not passed.
     */
    private fun switch2SearchResult() {
        val bundle = Bundle()
        bundle.putString("country", mCountry?.country ?: "")
        bundle.putString("province", mProvince?.province ?: "")
        bundle.putString("search_start_year", mStartYear)
        bundle.putString("search_end_year", mEndYear)
        bundle.putString("search_min_height", mMinHeight)
        bundle.putString("search_max_height", mMaxHeight)
        switchActivity(SearchResultActivity::class.java, bundle)
    }
}
