/*
 * Settings screen that shows the app's cache size and sends each row tap to its own screen.
 * Clearing the cache sits behind a confirmation dialog. It makes no requests in the code shown:
 * initParams adds nothing and disposeResult only reports a null response.
 */
package com.vallazo.fs.activity

import android.view.View
import android.widget.TextView
import com.vallazo.common.dialog.OnNewClickListener
import com.vallazo.common.util.statusbar.StatusBarCompat
import com.vallazo.fs.R
import com.vallazo.fs.constants.API
import com.vallazo.fs.model.MParam
import com.vallazo.fs.util.DataCleanManager

class SettingActivity : DataLoadActivity(),View.OnClickListener{
    private lateinit var mTvCacheSize:TextView;
    override fun getLayoutResID(): Int {
       return R.layout.activity_setting;
    }

    override fun init() {
        initView();
        setListener();
    }

    private fun initView(){
        StatusBarCompat.changeToLightStatusBar(this);
        mTvCacheSize=findViewById(R.id.setting_tv_cache_size);
        // The size text is read here and again after clearing, so the label only changes at those
        // two points.
        mTvCacheSize.text=DataCleanManager.getTotalCacheSize(this@SettingActivity);
    }

    private fun setListener(){
        // Every id listed must exist in activity_setting, since the result of findViewById is used
        // without a null check.
        for(item in intArrayOf(R.id.btn_back,R.id.setting_ll_modify_pwd,R.id.setting_ll_clear_cache,R.id.setting_ll_agreement,
                R.id.setting_ll_feedback,R.id.setting_ll_user_destroy,R.id.setting_ll_about)){
            findViewById<View>(item).setOnClickListener(this);
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back->finish();
            R.id.setting_ll_modify_pwd->switchActivity(ModifyPwdActivity::class.java,null);
            R.id.setting_ll_clear_cache->showCleanCacheDialog();
            R.id.setting_ll_agreement->switchActivity(AgreementActivity::class.java,null);
            R.id.setting_ll_feedback->switchActivity(FeedbackActivity::class.java,null);
            R.id.setting_ll_user_destroy->switchActivity(UserDestroyActivity::class.java,null);
            R.id.setting_ll_about->switchActivity(AboutActivity::class.java,null);
        }
    }

    override fun initParams(param: MParam) {

    }

    private fun showCleanCacheDialog(){
        // The right button confirms and clears the cache; the left button's handler runs nothing.
        showNewAlertsDialog("确定要清理缓存吗？","取消","确认",object:OnNewClickListener{
            override fun onRightClick() {
                cleanCache();
            }

            override fun onLeftClick() {

            }
        });
    }

    /**
     * Clears through DataCleanManager and then queries the size again, so the label shows what
     * remains after clearing.
     */
    private fun cleanCache(){
        DataCleanManager.clearAllCache(this@SettingActivity);
        mTvCacheSize.text=DataCleanManager.getTotalCacheSize(this@SettingActivity);
    }

    /**
     * No reply is parsed; a null response only shows the request-failed toast.
     */
    override fun disposeResult(api: API, response: String?) {
        if(response==null){
            showToast(R.string.request_failed);
            return;
        }
    }
}
