/*
 * Hosts the main screen: a bottom tab bar whose tabs switch between fragments in one container,
 * plus startup jobs for login, links, popups and ads. The tab count is two or three, set by the
 * build flag and the read channel. The fragment list and the title list are built by the same
 * test, so index i of each refers to the same tab. Switching tabs hides the last fragment and
 * shows or adds the chosen one, so every visited fragment stays alive. The presenter is attached
 * in initView and detached in onDestroy, and in between it handles file clearing, cipher results
 * and activity results.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.fragment.app.Fragment
import com.common.component.base.BaseActivity
import com.common.component.base.BaseFragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.leon.channel.helper.ChannelReaderUtil
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.bean.TabItem
import com.peltator.gif.mvp.contract.MainContract
import com.peltator.gif.mvp.presenter.MainPresenter
import com.peltator.gif.ui.fragment.DynamicEffectFragment
import com.peltator.gif.ui.fragment.MyRoomFragment
import com.peltator.gif.ui.fragment.NewHomeFragment
import com.peltator.gif.utils.ChildrenActivityHelper
import com.peltator.gif.utils.GiveMemberActivityHelper
import kotlinx.android.synthetic.main.activity_bottom_tab.*

/**
 * 底部 Tab
 *
 */
class BottomTabActivity : BaseActivity(), MainContract.View {

    //页卡视图集合
    private val mFragments: ArrayList<BaseFragment> by lazy {
        // onTabSelect indexes this list by tab position, so its length and order must match
        // mTitles; in the two-tab branch, position 1 is MyRoomFragment.
        if (BuildConfig.GOOGLE_MARKET || ChannelReaderUtil.getChannel(GifApplication.context) == "xiaomi") {
            arrayListOf<BaseFragment>(
                NewHomeFragment(),
                MyRoomFragment()
            )
        } else {
            arrayListOf<BaseFragment>(
                NewHomeFragment(),
                DynamicEffectFragment(),
                MyRoomFragment()
            )
        }
    }
    // Both are set in initView before any tab selection reads them; lateinit would throw if a tab
    // were selected first.
    private lateinit var mLastFragment: Fragment
    private lateinit var mCurrentFragment: Fragment
    //标题
    private val mTitles by lazy {
        //Google 市场版本或小米渠道，底部tab只有2个
        if (BuildConfig.GOOGLE_MARKET || ChannelReaderUtil.getChannel(GifApplication.context) == "xiaomi") {
            arrayOf(
                resources.getString(R.string.bottom_tab_produce),
                resources.getString(R.string.bottom_tab_mine)
            )
        } else {
            arrayOf(
                resources.getString(R.string.bottom_tab_produce),
                resources.getString(R.string.bottom_tab_funny),
                resources.getString(R.string.bottom_tab_mine)
            )
        }
    }
    // Starts empty and gets one TabItem per title in initData, in title order.
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private val mPresenter : MainPresenter by lazy{
        MainPresenter()
    }


    override fun layoutId(): Int {
        return R.layout.activity_bottom_tab
    }

    override fun initView() {
        mPresenter.attachView(this)
        // Both start on the first fragment, the only one committed here; commitAllowingStateLoss
        // lets the commit run even after state is saved.
        mLastFragment = mFragments[0]
        mCurrentFragment = mFragments[0]
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fl_container, mCurrentFragment).commitAllowingStateLoss()

        // A no-argument Handler posts to the current thread's looper, so after about one second
        // the toggle is set up and its callback shows the give-member home popup.
        Handler().postDelayed({
            GiveMemberActivityHelper.initActivityToggle {
                GiveMemberActivityHelper.showGiveMemberHomePop(this, supportFragmentManager)
            }
        }, 1000)
    }

    val mainPresenter: MainContract.Presenter
        get() = mPresenter

    override fun initData() {
        for (title in mTitles) {
            mTabEntities.add(TabItem(title))
        }
        bottom_navigation.setTabData(mTabEntities)
        bottom_navigation.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Example: going from tab 0 to tab 2 the first time hides fragment 0 and adds
                // fragment 2; later visits only show it again.
                mCurrentFragment = mFragments[position]
                if (mCurrentFragment.isAdded) {
                    supportFragmentManager.beginTransaction()
                        .hide(mLastFragment)
                        .show(mCurrentFragment)
                        .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction()
                        .hide(mLastFragment)
                        .add(R.id.fl_container, mCurrentFragment)
                        .commitAllowingStateLoss()
                }
                // Must be updated after the transaction so the next switch hides the fragment
                // shown now.
                mLastFragment = mCurrentFragment

                // 切页时展示插屏广告
                GifApplication.commonService.showInterstitialAd(
                    this@BottomTabActivity,
                    30
                )

            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Refreshes the login status and loads the buy-once count before link handling and popups
        // are started.
        checkLogin()

        mPresenter.clearFiles()

        GifApplication.commonService.initOnMain(this)
        //app 启动判断是否弹出 好评弹窗
        GifApplication.commonService.showPraisePop(this, true)

        //如果是渠道版本 doULinkJob
        if (!BuildConfig.GOOGLE_MARKET) {
            // Only the non-market build handles links; initULink acts only when the launch intent
            // has no data.
            initULink(intent.data)
        }

    }

    /**
     * 跳转逻辑，处理 this.data = null时的 ulink处理
     */
    private fun initULink(data: Uri?) {
        Log.e("--------", "ulink data $data")
        // With null data, the common service's onUlink callback delivers the invite info, which is
        // applied and then followed by the invitee reward popup; non-null data is only logged.
        if (data == null) {
            GifApplication.commonService.onUlink(this) {
                // 处理邀请信息
                GiveMemberActivityHelper.giveMemberByULink(it)
                // 显示被邀请人奖励弹窗
                GiveMemberActivityHelper.showInviteeRewardPop(supportFragmentManager)
            }
        }
    }

    /**
     * 查询密令返回
     */
    override fun onSearchCipher(cipherBean: CipherBean?, isSuccess: Boolean) {
        if (isSuccess) {
            // The popup is shown only on success with a non-null bean whose is_self is not true; a
            // null is_self counts as not self.
            if (cipherBean != null && cipherBean.is_self != true) {
                ChildrenActivityHelper.showSearchCipherPop(
                    supportFragmentManager,
                    cipherBean.cipher
                )
            }
        }
    }


    override fun initListener() {

    }

    private fun checkLogin() {
        GifApplication.commonService.updateLoginStatus {
        }
        GifApplication.commonService.getBuyOnceCount({
            // Stores the fetched count for later use; the empty failure callback leaves the
            // previous value.
            GifApplication.commonService.removeWatermarkCount = it
        }, {

        })
    }

    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {

    }

    override fun onResume() {
        super.onResume()
        //判断从后台被唤起 回到app
        GiveMemberActivityHelper.backToApp()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.getBooleanExtra("show_pop_home", false)) {
                //显示首页对话框
                ChildrenActivityHelper.showHomePop(supportFragmentManager)
            }
        }
        // Runs even when the new intent is null, so null data also takes the onUlink path.
        initULink(intent?.data)
    }

    override fun getCurActivity(): Activity {
        return this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ login gets every result, whatever the code; the presenter gets only RESULT_OK
        // results.
        GifApplication.commonService.qqLoginOnActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            mPresenter.onActivityResult(requestCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        // clearFiles also runs in initData, so files are cleared both at startup and at teardown.
        mPresenter.clearFiles()
    }
}
