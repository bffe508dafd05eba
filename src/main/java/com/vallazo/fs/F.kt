/*
 * Holds process-wide app state in one singleton: server domains, API keys, storage folder paths,
 * screen size, version info, the current user and two mutable header maps, one for the main API
 * and one for the SNS API. init runs a fixed sequence of setup steps that fill these fields. The
 * preference and JSON helpers rely on lateinit fields that init sets, so they can't be used before
 * it runs. login and logout change the token headers and store the user in SharedPreferences as
 * Gson JSON, which loadUserInfo reads back on the next start.
 */
package com.vallazo.fs

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import com.google.gson.Gson
import com.vallazo.common.util.L
import com.vallazo.common.util.ScreenUtil
import com.vallazo.common.util.VersionUtil
import com.vallazo.fs.model.User
import com.vallazo.fs.util.TelephoneUtil
import java.io.File
import java.lang.reflect.Type

object F {

    val isDebug = false

    /***
     * init sharepreferen and gson
     */
    private lateinit var mPrefs: SharedPreferences
    /**
     * One editor is shared by every put helper, and each put commits at once, so pending edits
     * never pile up across calls.
     */
    private lateinit var mEditor: SharedPreferences.Editor
    private lateinit var mGson: Gson

    private const val PREFS_NAME = "FashionSingles_Pref"
    private const val APP_DATA_FOLDER = "FashionSingles"

    var mDisplayWidth = 0
    var mDisplayHeight = 0

    var VERSION_CODE = 0
    var VERSION_NAME = ""

    /**
     * Replaced only by loadUserInfo during init; after that login and logout change it in place
     * through update, so callers holding this reference see the same object.
     */
    var mUser = User()
    var domain = ""
    var snsDomain = ""
    private var apiKey = ""
    private var snsApiKey = ""
    private var appOwnerId = ""

    var imageFolder = ""
    var saveFolder = ""
    var shareFolder = ""
    var downloadFolder = ""

    /**
     * After init this holds ApiKey, AppOwnerId and DeviceId, plus AuthToken while logged in.
     * mSnsHeaders also carries ClientVersion and, when logged in, AuthToken and FsToken.
     */
    var mHeaders: MutableMap<String, String> = mutableMapOf()
    var mSnsHeaders: MutableMap<String, String> = mutableMapOf()

    var mIsUpdateLocSuccess = false

    /***
     * call this in application
     */
    fun init(context: Context) {
        // isDebug is never reassigned, so logging stays off and the production domains are chosen.
        if (isDebug) {
            L.enableLogging()
        } else {
            L.disableLogging()
        }
        // Order matters: initDomain must precede initHttpHeader because the headers copy apiKey,
        // snsApiKey and appOwnerId. initPrefAndGson must precede loadUserInfo, whose getString,
        // toJson and fromJson use the lateinit mPrefs and mGson.
        initDomain(context)
        initAppDataFolderPath(context)
        initHttpHeader(context)
        initDisplayInfo(context)
        initPrefAndGson(context)
        initDeviceId(context)
        initVersionInfo(context)
        loadUserInfo(context)
    }

    private fun initDomain(context: Context) {
        domain = context.getString(if (isDebug) R.string.test_domain else R.string.domain)
        L.d("domain->", domain)

        snsDomain = context.getString(if (isDebug) R.string.test_sns_domain else R.string.sns_domain)
        L.d("snsDomain->", snsDomain)
        apiKey = context.getString(R.string.api_key)
        L.d("apiKey->", apiKey)
        snsApiKey = context.getString(R.string.sns_api_key)
        L.d("snsAapiKey->", snsApiKey)
        appOwnerId = context.getString(R.string.app_owner_id)
        L.d("appOwnerId->", appOwnerId)
    }

    private fun initAppDataFolderPath(context: Context) {
        // Each app-specific external directory is created if missing. saveFolder is only built as
        // a path under the shared external storage root.
        imageFolder = context.getExternalFilesDir("image")!!.absolutePath
        val imageDir = File(imageFolder)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }
        saveFolder = Environment.getExternalStorageDirectory().absolutePath + "/" + APP_DATA_FOLDER + "/" + "save"
        shareFolder = context.getExternalFilesDir("share")!!.absolutePath
        val shareDir = File(shareFolder)
        if (!shareDir.exists()) {
            shareDir.mkdirs()
        }
        downloadFolder = context.getExternalFilesDir("download")!!.absolutePath
        val downloadDir = File(downloadFolder)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
    }

    /***
     * 初始化http header
     */
    private fun initHttpHeader(context: Context) {
        putHeader("ApiKey", apiKey)
        putHeader("AppOwnerId", appOwnerId)
        putSnsHeader("ApiKey", snsApiKey)
        putSnsHeader("AppOwnerId", appOwnerId)
    }

    /***
     * 初始化屏幕信息
     */
    private fun initDisplayInfo(context: Context) {
        mDisplayWidth = ScreenUtil.getDisplayWidth(context)
        mDisplayHeight = ScreenUtil.getDisplayHeight(context)

        L.d("initDisplayInfo", "Width:" + mDisplayWidth + ",Height:" + mDisplayHeight)
    }

    /***
     * 初始化shareprefer，gson
     */
    private fun initPrefAndGson(context: Context) {
        // The editor and Gson instance created here back every put, get and JSON helper below.
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        mEditor = mPrefs.edit()
        mGson = Gson()
    }

    private fun initDeviceId(context: Context) {
        var deviceId = TelephoneUtil.getLocalDeviceId(context, "")
        putHeader("DeviceId", deviceId)
        putSnsHeader("DeviceId", deviceId)
    }

    private fun initVersionInfo(context: Context) {
        VERSION_CODE = VersionUtil.getVersionCode(context)
        VERSION_NAME = VersionUtil.getVersionName(context)

        putSnsHeader("ClientVersion", VERSION_NAME)
    }

    private fun loadUserInfo(context: Context) {
        // The default is the JSON of a fresh User, and the elvis guards a null return, so a
        // missing key parses to a new User rather than null.
        L.json(getString("sp_user_info", toJson(User())) ?: "")
        mUser = fromJson(getString("sp_user_info", toJson(User())) ?: "", User::class.java)
        if (isLogin()) {
            setAccessToken(mUser.token, mUser.snsToken)
        }
    }

    fun isLogin(): Boolean {
        return mUser.isLogin
    }

    fun login(context: Context, user: User) {
        // The incoming user is marked logged in before it is passed to mUser.update and persisted.
        user.isLogin = true
        setAccessToken(user.token, user.snsToken)
        mUser.update(user)
        updateUserInfo()
    }


    fun logout(context: Context) {
        // Tokens leave the headers first. mUser is then updated from a fresh User and written back
        // over the stored login.
        removeAccessToken()
        mUser.update(User())
        updateUserInfo()
    }

    fun updateUserInfo() {
        putString("sp_user_info", toJson(mUser))
    }

    /**
     * Example: token "a" and snsToken "b" give mHeaders AuthToken=a, and mSnsHeaders AuthToken=b
     * and FsToken=a.
     */
    private fun setAccessToken(token: String, snsToken: String) {
        putHeader("AuthToken", token)
        putSnsHeader("AuthToken", snsToken)
        putSnsHeader("FsToken", token)
    }

    private fun removeAccessToken() {
        removeHeader("AuthToken")
        removeSnsHeader("AuthToken")
        removeSnsHeader("FsToken")
    }

    private fun putHeader(k: String, v: String) {
        mHeaders[k] = v
    }

    private fun removeHeader(k: String) {
        mHeaders.remove(k)
    }

    private fun putSnsHeader(k: String, v: String) {
        mSnsHeaders[k] = v
    }

    private fun removeSnsHeader(k: String) {
        mSnsHeaders.remove(k)
    }

    @Suppress("unused")
    fun putString(key: String, value: String) {
        // commit writes synchronously on the calling thread, and every put helper ignores its
        // boolean result.
        mEditor.putString(key, value).commit()
    }

    @Suppress("unused")
    fun getString(key: String, defValue: String): String? {
        return mPrefs.getString(key, defValue)
    }

    @Suppress("unused")
    fun putBoolean(key: String, value: Boolean) {
        mEditor.putBoolean(key, value).commit()
    }

    @Suppress("unused")
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mPrefs.getBoolean(key, defValue)
    }

    @Suppress("unused")
    fun putLong(key: String, value: Long) {
        mEditor.putLong(key, value).commit()
    }

    @Suppress("unused")
    fun getLong(key: String, defValue: Long): Long {
        return mPrefs.getLong(key, defValue)
    }

    @Suppress("unused")
    fun putInt(key: String, value: Int) {
        mEditor.putInt(key, value).commit()
    }

    @Suppress("unused")
    fun getInt(key: String, defValue: Int): Int {
        return mPrefs.getInt(key, defValue)
    }

    fun toJson(src: Any) = mGson.toJson(src)

    fun <T> fromJson(json: String, clazz: Class<T>) = mGson.fromJson(json, clazz)

    /**
     * This overload serves generic targets. The caller must state T explicitly, because it can't
     * be inferred from the Type argument.
     */
    fun <T> fromJson(json: String, typeOfT: Type) = mGson.fromJson<T>(json, typeOfT)

}
