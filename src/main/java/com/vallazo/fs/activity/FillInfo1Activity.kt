/*
 * Collects the first page of a user's profile. It prefills the form from F.mUser, lets the user
 * pick birth year, sex, constellation, country, province, city and education from bottom-anchored
 * dialogs, checks every field, and hands the values to FillInfo2Activity in a Bundle. Picker
 * options load lazily: a click on an empty cached list starts loadData, and disposeResult fills
 * that list and opens the dialog when the response arrives. initParams builds request parameters
 * from the current selection fields, so those fields must be set before the matching request
 * starts. For a new user, moving on sends UPDATE_INFO, then GET_PROFILE, then switch2Next; an
 * AuditSubmitSuccess event received through EventBus closes the screen.
 */
package com.vallazo.fs.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.dialog.SelectBirthYearDialog
import com.vallazo.fs.dialog.SelectCityDialog
import com.vallazo.fs.dialog.SelectConstellationDialog
import com.vallazo.fs.dialog.SelectCountryDialog
import com.vallazo.fs.dialog.SelectEducationDialog
import com.vallazo.fs.dialog.SelectProvinceDialog
import com.vallazo.fs.dialog.SelectSexDialog
import com.vallazo.fs.model.AuditSubmitSuccess
import com.vallazo.fs.model.City
import com.vallazo.fs.model.Constellation
import com.vallazo.fs.model.Country
import com.vallazo.fs.model.Education
import com.vallazo.fs.model.MParam
import com.vallazo.fs.model.Province
import com.vallazo.fs.model.Sex
import com.vallazo.fs.result.Result
import com.vallazo.fs.result.ResultConstellationList
import com.vallazo.fs.result.ResultEducationList
import com.vallazo.fs.result.ResultGetCity
import com.vallazo.fs.result.ResultGetCountry
import com.vallazo.fs.result.ResultGetProfile
import com.vallazo.fs.result.ResultGetProvince

import de.greenrobot.event.EventBus

/**
 * Acts as its own click listener for the back button, every picker row and the next button.
 * Network responses come back through the disposeResult override.
 */
class FillInfo1Activity : DataLoadActivity(), View.OnClickListener {

    //基本信息
    private lateinit var mEtName: EditText
    /**
     * Picker-backed fields are TextViews rather than EditTexts, because their values come only
     * from the dialogs. The matching m* selection fields hold the actual values.
     */
    private lateinit var mTvBirthYear: TextView
    private lateinit var mTvSex: TextView
    private lateinit var mTvConstellation: TextView
    private lateinit var mEtHeight: EditText
    private lateinit var mEtWeight: EditText

    //地区
    private lateinit var mLlRegion: View
    private lateinit var mTvCountry: TextView
    private lateinit var mTvProvince: TextView
    private lateinit var mTvCity: TextView

    //学历
    private lateinit var mEtGraduateSchool: EditText
    private lateinit var mTvEducation: TextView
    private lateinit var mEtProfessional: EditText

    //个人信息
    private lateinit var mEtWechatId: EditText
    private lateinit var mEtCharacterization: EditText
    private lateinit var mEtPersonalRequired: EditText

    //弹窗
    private var mBirthYearDialog: SelectBirthYearDialog? = null
    private var mSexDialog: SelectSexDialog? = null
    private var mConstellationDialog: SelectConstellationDialog? = null
    private var mCountryDialog: SelectCountryDialog? = null
    private var mProvinceDialog: SelectProvinceDialog? = null
    private var mCityDialog: SelectCityDialog? = null
    private var mEducationDialog: SelectEducationDialog? = null

    //数据
    private val mSexList: MutableList<Sex> = mutableListOf(Sex("男", 1), Sex("女", 2))
    /**
     * Cached picker options, filled by disposeResult. A list stays cached once it is non-empty, so
     * its request is not repeated. mCityList is the exception: it is replaced on every city
     * response.
     */
    private val mConstellationList: ArrayList<Constellation> = ArrayList()
    private val mCountryList: ArrayList<Country> = ArrayList()
    private val mProvinceList: ArrayList<Province> = ArrayList()
    private val mCityList: ArrayList<City> = ArrayList()
    private val mEducationList: ArrayList<Education> = ArrayList()

    /**
     * Current form state. Text fields are copied from their EditTexts only in checkBeforeNext,
     * while picker fields are updated right away by the dialog callbacks. Both switch2Next and
     * initParams read these fields rather than the views.
     */
    private var mName: String = ""
    private var mBirthYear: String = ""
    private var mSex: Sex? = null
    private var mConstellation: Constellation? = null
    private var mHeight: String = ""
    private var mWeight: String = ""
    private var mCountry: Country? = null
    private var mProvince: Province? = null
    private var mCity: City? = null
    private var mGraduateSchool: String = ""
    private var mEducation: Education? = null
    private var mProfessional: String = ""
    private var mWechatId: String = ""
    private var mCharacterization: String = ""
    private var mPersonalRequired: String = ""

    /**
     * Views must be bound in initView before setListener runs, because both work on the same
     * inflated layout.
     */
    override fun init() {
        initView()

        //设置监听
        setListener()
    }

    /**
     * Binds every view, then copies the saved profile from F.mUser into both the fields and the
     * views. Zero, -1 and empty values count as not set and leave the view blank.
     */
    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mEtName = findViewById<EditText>(R.id.fill_info_et_name)
        mTvBirthYear = findViewById<TextView>(R.id.fill_info_tv_birth_year)
        mTvSex = findViewById<TextView>(R.id.fill_info_tv_sex)
        mTvConstellation = findViewById<TextView>(R.id.fill_info_tv_constellation)
        mEtHeight = findViewById<EditText>(R.id.fill_info_et_height)
        mEtWeight = findViewById<EditText>(R.id.fill_info_et_weight)

        mLlRegion = findViewById(R.id.fill_info_ll_region)
        mTvCountry = findViewById<TextView>(R.id.fill_info_tv_country)
        mTvProvince = findViewById<TextView>(R.id.fill_info_tv_province)
        mTvCity = findViewById<TextView>(R.id.fill_info_tv_city)

        mEtGraduateSchool = findViewById<EditText>(R.id.fill_info_et_graduate_school)
        mTvEducation = findViewById<TextView>(R.id.fill_info_tv_education)
        mEtProfessional = findViewById<EditText>(R.id.fill_info_et_professional)

        mEtWechatId = findViewById<EditText>(R.id.fill_info_et_wechat_id)
        mEtCharacterization = findViewById<EditText>(R.id.fill_info_et_characterization)
        mEtPersonalRequired = findViewById<EditText>(R.id.fill_info_et_personal_required)

        // When F.mUser is null, nothing is prefilled, and every field keeps its empty string or
        // null default.
        val user = F.mUser
        if (user != null) {
            mName = user?.name ?: ""
            if (!TextUtils.isEmpty(mName)) {
                mEtName.setText(mName)
            }

            mBirthYear = user?.birthdayYear?.toString() ?: ""
            if (!TextUtils.isEmpty(mBirthYear)) {
                mTvBirthYear.text = mBirthYear + "年"
            }

            // The elvis operator binds tighter than !=, so this reads (sex ?: 0) != 0. For
            // example, sex 1 selects mSexList[0], while 2, or any other non-zero code, selects
            // mSexList[1].
            if (user?.sex ?: 0 != 0) {
                mSex = if (user?.sex == 1) {
                    mSexList[0]
                } else {
                    mSexList[1]
                }
                mTvSex.text = mSex?.sex
            }

            // A code of -1 means no constellation. The display name comes from the user object
            // rather than from mConstellationList, which may not be loaded yet.
            if (user?.constellation ?: -1 != -1) {
                mConstellation = Constellation(user?.constellation ?: -1, user?.getConstellationTxt())
                mTvConstellation.text = mConstellation?.name
            }

            // A height of 0 is treated as empty, so the EditText stays blank and mHeight stays "".
            // The same rule applies to weight below.
            if (user?.height ?: 0 != 0) {
                mHeight = user?.height?.toString() ?: ""
                mEtHeight.setText(mHeight)
            }

            if (user?.weight ?: 0 != 0) {
                mWeight = user?.weight?.toString() ?: ""
                mEtWeight.setText(mWeight)
            }

            //国
            val country = user?.country ?: ""
            if (!TextUtils.isEmpty(country)) {
                // The restored country gets id 0. The region rows are shown by comparing the
                // country name here, while the country dialog compares the countryId instead.
                mCountry = Country(0, country)
                mTvCountry.text = country

                mLlRegion.visibility = if (country == "中国") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            val province = user?.province ?: ""
            if (!TextUtils.isEmpty(province)) {
                // Province and city are rebuilt with zero ids, keeping only the names. initParams
                // sends only the names, so the city request still works after a restore.
                mProvince = Province(0, province)
                mTvProvince.text = province
            }

            val city = user?.city ?: ""
            if (!TextUtils.isEmpty(city)) {
                mCity = City(0, 0, city, 0)
                mTvCity.text = city
            }

            mGraduateSchool = user?.graduateSchool ?: ""
            if (!TextUtils.isEmpty(mGraduateSchool)) {
                mEtGraduateSchool.setText(mGraduateSchool)
            }

            if (user?.educationBackground ?: -1 != -1) {
                mEducation = Education(user?.educationBackground ?: -1, user?.getEducationBackgroundTxt())
                mTvEducation.text = mEducation?.name
            }

            // Unlike the fields above, these four are written to their EditTexts even when empty.
            mProfessional = user?.professional ?: ""
            mEtProfessional.setText(mProfessional)

            mWechatId = user?.weChatId ?: ""
            mEtWechatId.setText(mWechatId)

            mCharacterization = user?.characterization ?: ""
            mEtCharacterization.setText(mCharacterization)

            mPersonalRequired = user?.personalRequired ?: ""
            mEtPersonalRequired.setText(mPersonalRequired)
        }
    }

    /**
     * Registers touch and click handlers for the form's views.
     */
    private fun setListener() {
        intArrayOf(
            R.id.fill_info_et_name,
            R.id.fill_info_et_height,
            R.id.fill_info_et_weight,
            R.id.fill_info_et_graduate_school,
            R.id.fill_info_et_professional,
            R.id.fill_info_et_wechat_id,
            R.id.fill_info_et_characterization,
            R.id.fill_info_et_personal_required
        ).forEach {
            // On touch, the field becomes focusable before it handles the event. Returning false
            // leaves the touch unconsumed, so the EditText still places the cursor and opens the
            // keyboard.
            findViewById<View>(it).setOnTouchListener { view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                false
            }
        }

        // Every id listed here must have a branch in onClick, or clicks on it do nothing.
        intArrayOf(
            R.id.btn_back,
            R.id.fill_info_ll_birth_year,
            R.id.fill_info_ll_sex,
            R.id.fill_info_ll_constellation,
            R.id.fill_info_ll_country,
            R.id.fill_info_ll_province,
            R.id.fill_info_ll_city,
            R.id.fill_info_ll_education_bg,
            R.id.fill_info_btn_next
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    /**
     * A null view or an unknown id matches no branch and is ignored. Each list picker either opens
     * its dialog from the cache or loads first, and disposeResult opens the dialog once data
     * arrives.
     */
    override fun onClick(p0: View?) {
        when(p0?.id) {
            R.id.btn_back -> {
               finish()
            }
            R.id.fill_info_ll_birth_year -> {
                showSelectBirthYearDialog()
            }
            R.id.fill_info_ll_sex -> {
                showSelectSexDialog(mSexList)
            }
            R.id.fill_info_ll_constellation -> {
                if (mConstellationList.isEmpty()) {
                    loadData(API.CONSTELLATION_LIST, true)
                } else {
                    showSelectConstellationDialog(mConstellationList)
                }
            }
            R.id.fill_info_ll_country -> {
                if (mCountryList.isEmpty()) {
                    loadData(API.GET_COUNTRY, true)
                } else {
                    showSelectCountryDialog(mCountryList)
                }
            }
            R.id.fill_info_ll_province -> {
                if (mProvinceList.isEmpty()) {
                    loadData(API.GET_PROVINCE, true)
                } else {
                    showSelectProvinceDialog(mProvinceList)
                }
            }
            R.id.fill_info_ll_city -> {
                // initParams dereferences mProvince with !! for GET_CITY, so this guard must run
                // before any city request.
                if (mProvince == null) {
                    showToast("请选择省份")
                    return
                }

                if (mCityList.isEmpty()) {
                    loadData(API.GET_CITY, true)
                } else {
                    showSelectCityDialog(mCityList)
                }
            }
            R.id.fill_info_ll_education_bg -> {
                if (mEducationList.isEmpty()) {
                    loadData(API.EDUCATION_LIST, true)
                } else {
                    showSelectEducationDialog(mEducationList)
                }
            }
            R.id.fill_info_btn_next -> {
                checkBeforeNext()
            }
        }
    }

    /**
     * The listener is set again on every open because the dialog is reused. The window is
     * stretched to F.mDisplayWidth and pinned to the bottom, a pattern every picker below repeats.
     */
    private fun showSelectBirthYearDialog() {
        if (mBirthYearDialog == null) {
            mBirthYearDialog = SelectBirthYearDialog(this)
        }
        mBirthYearDialog?.setOnSelectBirthYearListener(object : SelectBirthYearDialog.OnSelectBirthYearListener{
            override fun onSelectBirthYear(year: Int) {
                mBirthYear = year.toString()
                // Only the year is stored. The view appends the 年 suffix, while mBirthYear keeps
                // the plain number, for example "1995", for the Bundle and the request.
                mTvBirthYear.text = "${year}年"
            }
        })
        val attributes = mBirthYearDialog?.window?.attributes
        attributes?.width = F.mDisplayWidth
        mBirthYearDialog?.window?.attributes = attributes
        mBirthYearDialog?.window?.setGravity(Gravity.BOTTOM)
        mBirthYearDialog?.show()
    }

    private fun showSelectSexDialog(data: List<Sex>) {
        if (mSexDialog == null) {
            mSexDialog = SelectSexDialog(this)
        }
        // The same two-entry mSexList is passed on every open, since the sex options never come
        // from the network.
        mSexDialog?.setData(data)
        mSexDialog?.setOnSelectSexListener(object : SelectSexDialog.OnSelectSexListener{
            override fun onSelectSex(sex: Sex?) {
                if (sex == null) {
                    return
                }

                mSex = sex
                mTvSex.text = mSex?.sex
            }
        })
        val attributes = mSexDialog?.window?.attributes
        attributes?.width = F.mDisplayWidth
        mSexDialog?.window?.attributes = attributes
        mSexDialog?.window?.setGravity(Gravity.BOTTOM)
        mSexDialog?.show()
    }

    private fun showSelectConstellationDialog(data: ArrayList<Constellation>) {
        if (mConstellationDialog == null) {
            mConstellationDialog = SelectConstellationDialog(this)
        }
        mConstellationDialog?.setData(data)
        mConstellationDialog?.setOnSelectConstellationListener(object : SelectConstellationDialog.OnSelectConstellationListener{
            override fun onSelectConstellation(constellation: Constellation?) {
                if (constellation == null) {
                    return
                }

                mConstellation = constellation
                mTvConstellation.text = constellation.name
            }
        })
        val attributes = mConstellationDialog?.window?.attributes
        attributes?.width = F.mDisplayWidth
        mConstellationDialog?.window?.attributes = attributes
        mConstellationDialog?.window?.setGravity(Gravity.BOTTOM)
        mConstellationDialog?.show()
    }

    private fun showSelectCountryDialog(data: ArrayList<Country>) {
        if (mCountryDialog == null) {
            mCountryDialog = SelectCountryDialog(this)
        }
        mCountryDialog?.setData(data)
        mCountryDialog?.setOnSelectCountryListener(object : SelectCountryDialog.OnSelectCountryListener{
            override fun onSelectCountry(country: Country?) {
                if (country == null) {
                    return
                }

                mCountry = country
                mTvCountry.text = country.country

                // A countryId of 0 shows the province and city rows, and any other id hides them.
                // The previous province and city selections stay in place either way.
                mLlRegion.visibility = if (country.countryId == 0L) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })
        val attributes = mCountryDialog?.window?.attributes
        attributes?.width = F.mDisplayWidth
        mCountryDialog?.window?.attributes = attributes
        mCountryDialog?.window?.setGravity(Gravity.BOTTOM)
        mCountryDialog?.show()
    }

    private fun showSelectProvinceDialog(data: ArrayList<Province>) {
        if (mProvinceDialog == null) {
            mProvinceDialog = SelectProvinceDialog(this)
        }
        mProvinceDialog?.setData(data)
        mProvinceDialog?.setOnSelectProvinceListener(object : SelectProvinceDialog.OnSelectProvinceListener{
            override fun onSelectProvince(province: Province?) {
                if (province == null) {
                    return
                }

                // The != test uses Province's equality. Choosing the same province again does
                // nothing, so the city list and the selected city survive.
                if (mProvince != province) { //刷新城市列表
                    mProvince = province
                    mTvProvince.text = province.province

                    // The old city is cleared before the silent GET_CITY_ request. When that
                    // response arrives, disposeResult selects the first city of the new province.
                    mCity = null
                    mTvCity.text = ""

                    // The false flag separates this background refresh from the user-triggered
                    // GET_CITY load, which opens the city dialog when its response arrives.
                    loadData(API.GET_CITY_, false)
                }
            }
        })
        val attributes = mProvinceDialog?.window?.attributes
        attributes?.width = F.mDisplayWidth
        mProvinceDialog?.window?.attributes = attributes
        mProvinceDialog?.window?.setGravity(Gravity.BOTTOM)
        mProvinceDialog?.show()
    }

    private fun showSelectCityDialog(data: ArrayList<City>) {
        if (mCityDialog == null) {
            mCityDialog = SelectCityDialog(this)
        }
        mCityDialog?.setData(data)
        mCityDialog?.setOnSelectCityListener(object : SelectCityDialog.OnSelectCityListener{
            override fun onSelectCity(city: City?) {
                if (city == null) {
                    return
                }

                mCity = city
                mTvCity.text = city.city
            }
        })
        val attributes = mCityDialog?.window?.attributes
        attributes?.width = F.mDisplayWidth
        mCityDialog?.window?.attributes = attributes
        mCityDialog?.window?.setGravity(Gravity.BOTTOM)
        mCityDialog?.show()
    }

    private fun showSelectEducationDialog(data: ArrayList<Education>) {
        if (mEducationDialog == null) {
            mEducationDialog = SelectEducationDialog(this)
        }
        mEducationDialog?.setData(data)
        mEducationDialog?.setOnSelectEducationListener(object : SelectEducationDialog.OnSelectEducationListener{
            override fun onSelectEducation(education: Education?) {
                if (education == null) {
                    return
                }

                mEducation = education
                mTvEducation.text = education.name
            }
        })
        val attributes = mEducationDialog?.window?.attributes
        attributes?.width = F.mDisplayWidth
        mEducationDialog?.window?.attributes = attributes
        mEducationDialog?.window?.setGravity(Gravity.BOTTOM)
        mEducationDialog?.show()
    }

    /**
     * Copies every EditText into its field first, because the checks and the later Bundle read
     * only the fields. The checks then run in screen order, and only the first failure shows a
     * toast.
     */
    private fun checkBeforeNext() {
        mName = mEtName.text.toString()
        mHeight = mEtHeight.text.toString()
        mWeight = mEtWeight.text.toString()
        mGraduateSchool = mEtGraduateSchool.text.toString()
        mProfessional = mEtProfessional.text.toString()
        mWechatId = mEtWechatId.text.toString()
        mCharacterization = mEtCharacterization.text.toString()
        mPersonalRequired = mEtPersonalRequired.text.toString()

        if (TextUtils.isEmpty(mName)) {
            showToast("请输入姓名")
            return
        }

        if (TextUtils.isEmpty(mBirthYear)) {
            showToast("请选择出生年月")
            return
        }

        if (mSex == null) {
            showToast("请选择性别")
            return
        }

        if (mConstellation == null) {
            showToast("请选择星座")
            return
        }

        if (TextUtils.isEmpty(mHeight)) {
            showToast("请输入身高")
            return
        }

        if (TextUtils.isEmpty(mWeight)) {
            showToast("请输入体重")
            return
        }

        if (mCountry == null) {
            showToast("请选择地区")
            return
        }
        // Province and city are required only when the country name equals 中国. For other countries
        // they may stay null and are sent as empty strings.
        if (mCountry?.country == "中国") {
            if (mProvince == null) {
                showToast("请选择省份")
                return
            }
            if (mCity == null) {
                showToast("请选择城市")
                return
            }
        }

        if (TextUtils.isEmpty(mGraduateSchool)) {
            showToast("请输入毕业院校")
            return
        }

        if (mEducation == null) {
            showToast("请选择学历")
            return
        }

        if (TextUtils.isEmpty(mProfessional)) {
            showToast("请输入单位职业")
            return
        }

        if (TextUtils.isEmpty(mWechatId)) {
            showToast("请输入微信号")
            return
        }

        if (TextUtils.isEmpty(mCharacterization)) {
            showToast("请输入自我描述")
            return
        }

        // The length counts UTF-16 chars. For example, 你好世界 has length 4 and is rejected, while
        // 你好世界你好 has length 6 and passes.
        if (mCharacterization.length < 6) {
            showToast("自我描述不少于6个字")
            return
        }

        if (TextUtils.isEmpty(mPersonalRequired)) {
            showToast("请输入征友要求")
            return
        }

        if (mPersonalRequired.length < 6) {
            showToast("征友要求不少于6个字")
            return
        }

        // A new user's data is first sent with UPDATE_INFO. Its response chains into GET_PROFILE,
        // which ends in switch2Next. Any other user moves on right away.
        if (F.mUser.isNewUser()) {
            loadData(API.UPDATE_INFO, true)
        } else {
            switch2Next()
        }
    }

    /**
     * The !! dereferences depend on checkBeforeNext having rejected a null sex, constellation or
     * education. The receiving activity must read these same keys, including the upper-case
     * BIRTH_YEAR and SEX.
     */
    private fun switch2Next() {
        val bundle = Bundle()
        bundle.putString("name", mName)
        bundle.putString("BIRTH_YEAR", mBirthYear)
        bundle.putInt("SEX", mSex!!.value)
        bundle.putInt("constellation", mConstellation!!.constellationValue)
        bundle.putString("height", mHeight)
        bundle.putString("weight", mWeight)
        bundle.putString("country", mCountry?.country)
        // A missing province or city is sent as "" rather than null, which matches what initParams
        // sends to the server.
        bundle.putString("province", mProvince?.province ?: "")
        bundle.putString("city", mCity?.city ?: "")
        bundle.putString("graduate_school", mGraduateSchool)
        bundle.putInt("education", mEducation!!.educationValue)
        bundle.putString("professional", mProfessional)
        bundle.putString("wechat_id", mWechatId)
        bundle.putString("characterization", mCharacterization)
        bundle.putString("personal_required", mPersonalRequired)
        switchActivity(FillInfo2Activity::class.java, bundle)
    }

    /**
     * Adds parameters only for the city requests and UPDATE_INFO. Every other API is sent without
     * extra parameters from this screen.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.GET_CITY, API.GET_CITY_ -> {
                // Both city requests filter by province name rather than id, so a province
                // restored as Province(0, name) still works.
                param.addParam("provincename", mProvince!!.province)
            }

            API.UPDATE_INFO -> {
                param.addParam("name", mName)
                param.addParam("birthday_year", mBirthYear)
                param.addParam("sex", mSex!!.value)
                param.addParam("constellation", mConstellation!!.constellationValue)
                // The key hight is used as written. The server-side parameter name has to match it
                // exactly.
                param.addParam("hight", mHeight)
                param.addParam("weight", mWeight)
                param.addParam("country", mCountry?.country ?: "")
                param.addParam("province", mProvince?.province ?: "")
                param.addParam("city", mCity?.city ?: "")
                param.addParam("graduate_school", mGraduateSchool)
                param.addParam("education_background", mEducation!!.educationValue)
                param.addParam("professional", mProfessional)
                param.addParam("weixin_id", mWechatId)
                param.addParam("characterization", mCharacterization)
                param.addParam("personal_required", mPersonalRequired)
                param.addParam("needUpdateStatus", false)
            }
            else -> {}
        }
    }

    /**
     * A null response shows only the generic failure toast. List requests that report failure
     * return silently, while UPDATE_INFO and GET_PROFILE show the server's friendlyMessage.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.CONSTELLATION_LIST -> {
                val result: ResultConstellationList = fromJson(response, ResultConstellationList::class.java)
                if (!result.isSuccess) {
                    return
                }
                val data: ResultConstellationList.Data? = result.data
                if (data != null) {
                    val constellations = data.constellation
                    // An empty list is not appended, yet the dialog still opens with no entries.
                    // The cache then stays empty, so the next click tries the request again.
                    if (constellations.isNotEmpty()) {
                        mConstellationList.addAll(constellations)
                    }
                    showSelectConstellationDialog(mConstellationList)
                }
            }
            API.GET_COUNTRY -> {
                val result = fromJson(response, ResultGetCountry::class.java)
                if (!result.isSuccess) {
                    return
                }
                val data = result.data
                if (data != null) {
                    val countryList = data.countrys
                    if (!countryList.isEmpty()) {
                        mCountryList.addAll(countryList)
                    }
                    showSelectCountryDialog(mCountryList)
                }
            }
            API.GET_PROVINCE -> {
                val result = fromJson(response, ResultGetProvince::class.java)
                if (!result.isSuccess) {
                    return
                }
                val data = result.data
                if (data != null) {
                    val provinceList = data.provinces
                    if (!provinceList.isEmpty()) {
                        mProvinceList.addAll(provinceList)
                    }
                    showSelectProvinceDialog(mProvinceList)
                }
            }
            API.GET_CITY -> {
                val result = fromJson(response, ResultGetCity::class.java)
                if (!result.isSuccess) {
                    return
                }

                val data = result.data
                if (data != null) {
                    // The list is cleared before new data is added, because the city options
                    // depend on the current province and must not mix with those of an earlier
                    // one.
                    mCityList.clear()
                    val cityList = data.citys
                    if (!cityList.isEmpty()) {
                        mCityList.addAll(cityList)
                    }
                    showSelectCityDialog(mCityList)
                }
            }
            API.GET_CITY_ -> {
                val result = fromJson(response, ResultGetCity::class.java)
                if (!result.isSuccess) {
                    return
                }

                val data = result.data
                if (data != null) {
                    mCityList.clear()
                    val cityList = data.citys
                    if (!cityList.isEmpty()) {
                        mCityList.addAll(cityList)
                    }
                    // This is the background refresh after a province change. It picks the first
                    // city, or null when the province has none, and never opens the dialog. For
                    // example, a list [A, B] selects A and shows A.
                    mCity = mCityList.getOrNull(0)
                    mTvCity.text = mCity?.city
                }
            }
            API.EDUCATION_LIST -> {
                val result = fromJson(response, ResultEducationList::class.java)
                if (!result.isSuccess) {
                    return
                }

                val data = result.data
                if (data != null) {
                    val educationList = data.education
                    if (!educationList.isEmpty()) {
                        mEducationList.addAll(educationList)
                    }
                    showSelectEducationDialog(mEducationList)
                }
            }
            API.UPDATE_INFO -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                // After a successful save, the profile is fetched again so the stored user matches
                // the server before the screen moves on.
                loadData(API.GET_PROFILE, true)
            }
            API.GET_PROFILE -> {
                val result = fromJson(response, ResultGetProfile::class.java)
                if (!result.isSuccess) {
                    showToast(result.friendlyMessage)
                    return
                }
                val data = result.data
                if (data != null) {
                    // The user object is refreshed from the profile data, but switch2Next still
                    // takes its values from this screen's fields.
                    F.mUser.setUserInfo(data)
                    F.updateUserInfo()
                    switch2Next()
                }
            }
            else -> {}
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_fill_info_1

    /**
     * EventBus is registered here and unregistered in onDestroy, so events reach the activity only
     * while it exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers this on the main thread, chosen by the method name. When an
     * AuditSubmitSuccess event arrives, this screen finishes so it is no longer in the back stack.
     */
    fun onEventMainThread(event: AuditSubmitSuccess) {
        finish()
    }
}
