package com.vallazo.fs.activity

import android.location.Location
import android.location.LocationManager
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.fragment.InviteFragment
import com.vallazo.fs.fragment.MineFragment
import com.vallazo.fs.model.ExistEvent
import com.vallazo.fs.model.GTClientEvent
import com.vallazo.fs.model.MParam
import com.vallazo.fs.fragment.FriendsFragment
import com.vallazo.fs.model.FriendsReqEvent
import com.vallazo.fs.model.MainFriendUnreadCntEvent
import com.vallazo.fs.result.ResultGetProfile
import com.vallazo.fs.result.ResultUnreadReqCnt
import com.vallazo.fs.F
import com.vallazo.fs.fragment.IndexFragment
import com.vallazo.fs.model.LocationEvent
import com.vallazo.fs.model.LocationFailedEvent
import com.vallazo.fs.model.LocationSuccessEvent
import com.vallazo.fs.result.Result
import de.greenrobot.event.EventBus

/**
 * The main screen after login: the host of the tab fragments, which go into main_fl_content, and of the
 * events that they post. At start it checks for a newer version of the app and loads the signed-in
 * user's profile, so that every tab sees the user the server holds.
 */
class MainActivity : CheckVersionActivity() {

    /** The tabs by the id of their button in main_rg_tab; each fragment is made when it is first shown. */
    private val tabs: Map<Int, () -> Fragment> = mapOf(
        R.id.main_tab_invite to { InviteFragment() },
        R.id.main_tab_friends to { FriendsFragment() },
        R.id.main_tab_index to { IndexFragment() },
        R.id.main_tab_mine to { MineFragment() },
    )
    private val shown = HashMap<Int, Fragment>()
    private var clientId = ""
    private var location: Location? = null
    private var locationFailed = false

    override fun getLayoutResID(): Int = R.layout.activity_main

    override fun init() {
        // Sticky: the push client id may have come before this screen opened.
        EventBus.getDefault().registerSticky(this)
        checkVersion()
        loadData(API.GET_PROFILE, false)
        val bar = findViewById<RadioGroup>(R.id.main_rg_tab)
        bar.setOnCheckedChangeListener { _, id -> showTab(id) }
        bar.check(R.id.main_tab_index.takeIf { it in tabs } ?: tabs.keys.firstOrNull() ?: return)
    }

    private fun showTab(id: Int) {
        val make = tabs[id] ?: return
        val transaction = supportFragmentManager.beginTransaction()
        shown.values.forEach { transaction.hide(it) }
        val fragment = shown[id]
        if (fragment == null) shown[id] = make().also { transaction.add(R.id.main_fl_content, it) }
        else transaction.show(fragment)
        transaction.commit()
    }

    /** "Disagree" on the complete-info dialog: the app closes. */
    fun onEventMainThread(event: ExistEvent) = finish()

    override fun initParams(param: MParam) {
        when (param.api) {
            API.UPDATE_CLIENT_ID -> param.addParam("clientId", clientId)
            API.UPDATE_LOCATION -> location?.let { param.addParam("longitude", it.longitude); param.addParam("latitude", it.latitude) }
            else -> super.initParams(param)
        }
    }

    /** The push service's client id for this install: the server sends this user's pushes to it. */
    fun onEventMainThread(event: GTClientEvent) {
        clientId = event.clientId
        loadData(API.UPDATE_CLIENT_ID, false)
    }

    /** The friends tab asks for the unread friend requests; their count goes back as FriendsReqEvent. */
    fun onEventMainThread(event: MainFriendUnreadCntEvent) = loadData(API.GET_FRIEND_UNREAD_REQ_CNT, false)

    override fun disposeResult(api: API, response: String?) {
        when (api) {
            API.GET_FRIEND_UNREAD_REQ_CNT -> fromJson(response ?: return, ResultUnreadReqCnt::class.java)
                .takeIf { it.isSuccess }?.data?.let { EventBus.getDefault().post(FriendsReqEvent(it.count)) }
            API.GET_PROFILE -> fromJson(response ?: return, ResultGetProfile::class.java)
                .takeIf { it.isSuccess }?.data?.let { F.mUser.setUserInfo(it); F.updateUserInfo() }
            API.UPDATE_LOCATION -> if (response != null && fromJson(response, Result::class.java).isSuccess) {
                F.mIsUpdateLocSuccess = true
                locationFailed = false
                EventBus.getDefault().post(LocationSuccessEvent())
            } else onLocationFailed()
            else -> super.disposeResult(api, response)
        }
    }

    /** The nearby list asks for the device's location: the latest one known goes to the server. */
    fun onEventMainThread(event: LocationEvent) {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        location = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        if (location != null) loadData(API.UPDATE_LOCATION, false) else onLocationFailed()
    }

    /** The list refreshes on a failure and so asks again: a failure right after a failure is not posted again. */
    private fun onLocationFailed() {
        if (locationFailed) return
        locationFailed = true
        EventBus.getDefault().post(LocationFailedEvent())
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
