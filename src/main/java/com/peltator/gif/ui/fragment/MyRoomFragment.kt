/*
 * Builds the profile screen: a header with the user's avatar, name and VIP state, a banner that
 * gives membership, and a tab pager of the user's content. `initView` sets up the pager and
 * banner, then wires clicks through `initListener`. `initUserInfo` redraws the header after
 * `onResume`, a login callback and the purchase result for request code 0x101. `hasGoodMark` holds
 * the review status that `getGoodMarkStatus` returns. Both the banner text and the banner's click
 * action depend on it.
 */
package com.peltator.gif.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.common.component.base.BaseFragment
import com.common.component.umeng.UmengEvent
import com.common.component.utils.GlideUtils
import com.common.component.utils.UiUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.ui.activity.SettingActivity
import com.peltator.gif.utils.ChildrenActivityHelper
import com.peltator.gif.utils.GiveMemberActivityHelper
import com.peltator.gif.utils.OaidHelper

class MyRoomFragment : BaseFragment() {
    
     /**
      * Has three states: null means the status has not arrived yet, and true or false is the last
      * status received. Only the async callbacks in `initView` and `onResume` set it.
      */
     internal var hasGoodMark: Boolean? = null
    
    /**
     * Only makes the back button visible. Its click handler in `initListener` finishes the host
     * activity.
     */
    fun showBack() {
        requireView().findViewById<View>(R.id.img_room_back).visibility = View.VISIBLE
    }

    /**
     * Needs the fragment view to exist, because every lookup goes through `requireView`.
     * `initView` calls it as its last step.
     */
    fun initListener() {
        requireView().findViewById<ImageView>(R.id.img_room_back)!!.setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<ImageView>(R.id.img_room_setting)!!.setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.tv_enter_vip)!!.setOnClickListener {
            // In the Google market build, `initUserInfo` still shows this button, but tapping it
            // does nothing.
            if (BuildConfig.GOOGLE_MARKET) {
                return@setOnClickListener
            }
            // 0x101 is the request code that `onActivityResult` checks before it refreshes the
            // header.
            if (GifApplication.commonService.isLogin) {
                // 已登录，进入大会员购买流程
                GifApplication.commonService.launchPurchase(this, true, 0x101)
            } else {
                // 未登录，进入登录
                GifApplication.commonService.login(childFragmentManager) {
                    // Redraws the header once login completes, so the name, avatar and VIP state
                    // replace the guest view.
                    initUserInfo()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_avatar)!!.setOnClickListener {
            if (GifApplication.commonService.isLogin) {
                // 已登录，进入大会员购买流程
                GifApplication.commonService.launchPurchase(this, true, 0x101)
            } else {
                // 未登录，进入登录
                GifApplication.commonService.login(childFragmentManager, MyRoomFragmentInitListenerClosure4x1(this))
            }
        }
        
        // banner点击事件
        requireView().findViewById<View>(R.id.layout_give_member_banner).setOnClickListener {
            // Branches on the three states of `hasGoodMark`. A null value means no status has
            // arrived, so the click only starts another fetch instead of sharing or asking for a
            // review.
            if (hasGoodMark == true) {
                // 已好评，分享会员链接
                GiveMemberActivityHelper.shareMemberLink(childFragmentManager)
                UmengEvent.onEvent("banner_friend_click")
            } else if (hasGoodMark == false) {
                GiveMemberActivityHelper.doGoodMark(requireContext(), requireFragmentManager(), MyRoomFragmentInitListenerClosure5x1(this))
                UmengEvent.onEvent("banner_praise_click")
            } else {
                val deviceId = OaidHelper.getDeviceId()
                // 异步获取
                GiveMemberActivityHelper.getGoodMarkStatus(deviceId, MyRoomFragmentInitListenerClosure5x2(this))
            }
        }
    }

    /**
     * Built lazily on first use, which is when `TabLayoutMediator` asks for titles. By then
     * `resources` is available. The list order is the order of the tab titles by position. The
     * third title exists only when `CHILDREN_ACTIVITY_TOGGLE` is on.
     */
    internal val tabs by lazy {
        if (ChildrenActivityHelper.CHILDREN_ACTIVITY_TOGGLE) {
            arrayListOf(
                    resources.getString(R.string.string_produce),
                    resources.getString(R.string.string_draft),
                    resources.getString(R.string.string_activity)
            )
        } else {
            arrayListOf(
                    resources.getString(R.string.string_produce),
                    resources.getString(R.string.string_draft)
            )
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_my_room

    }

    override fun initView() {
        requireView().findViewById<ViewPager2>(R.id.fl_fragment)!!.adapter = MyRoomFragmentInitViewClosure(this)

        // Titles each tab by its position in `tabs`. The adapter's page count must not exceed the
        // size of `tabs`, or the lookup fails.
        TabLayoutMediator(requireView().findViewById(R.id.tab_layout), requireView().findViewById<ViewPager2>(R.id.fl_fragment)!!) { tab, position ->
            tab.text = tabs[position]


        }.attach()

        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Matches by title text, so the event fires only when the third tab exists, that
                // is, when `CHILDREN_ACTIVITY_TOGGLE` is on.
                if (tab.text == getString(R.string.string_activity)) {
                    UmengEvent.onEvent("mine_page_tab_click")
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // Starts the review status fetch when the view is set up. The callback stores the result
        // and sets the banner text that matches it.
        val deviceId = OaidHelper.getDeviceId()
        // 异步获取
        GiveMemberActivityHelper.getGoodMarkStatus(deviceId) {
            hasGoodMark = it
            updateBannerDesc(it)
        }
        
        // 根据活动开关和gp渠道状态控制banner显示
        val showGiveMemberActivity = !BuildConfig.GOOGLE_MARKET && GiveMemberActivityHelper.ACTIVITY_TOGGLE
        requireView().findViewById<View>(R.id.layout_give_member_banner).visibility = if (showGiveMemberActivity) View.VISIBLE else View.GONE
        
        initListener()
    }
    
    /**
     * True selects the invite-friends text and false selects the review-for-membership text.
     */
    internal fun updateBannerDesc(hasGoodMark: Boolean) {
        if (hasGoodMark) {
            requireView().findViewById<TextView>(R.id.tv_activity_desc)!!.text = "邀请好友送会员 薅羊毛啦"
        } else {
            requireView().findViewById<TextView>(R.id.tv_activity_desc)!!.text = "好评送会员 畅享特权"
        }
    }

    internal fun initUserInfo() {
        // The Google market build hides every user detail and adds 30dp of top padding. It shows
        // only the VIP entry and room labels, whatever the login state.
        if (BuildConfig.GOOGLE_MARKET) {
            // 隐藏个人信息，靠上显示，显示进入大会员和我的房间
            requireView().findViewById<LinearLayout>(R.id.ll_user_info).setPadding(0, UiUtils.dp2px(requireContext(), 30), 0, 0)
            requireView().findViewById<View>(R.id.iv_avatar).visibility = View.GONE
            requireView().findViewById<View>(R.id.tv_username).visibility = View.GONE
            requireView().findViewById<View>(R.id.iv_vip).visibility = View.GONE
            requireView().findViewById<View>(R.id.tv_vip_end).visibility = View.GONE
            requireView().findViewById<View>(R.id.tv_enter_vip).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.tv_your_room).visibility = View.VISIBLE
        } else {
            // Clears any padding that the Google market branch would set, so the header sits at
            // the top.
            requireView().findViewById<LinearLayout>(R.id.ll_user_info).setPadding(0, 0, 0, 0)
            if (GifApplication.commonService.isLogin) {
                // 展示头像
                requireView().findViewById<View>(R.id.iv_avatar).visibility = View.VISIBLE
                // A null or empty avatar skips the load, so the avatar view keeps whatever image
                // it already shows.
                val headimg = GifApplication.commonService.avatar?.takeIf { it.isNotEmpty() }
                if (headimg != null) {
                    GlideUtils.loadCircleImage(requireContext(), headimg, requireView().findViewById(R.id.iv_avatar))
                }
                // 展示用户名
                requireView().findViewById<View>(R.id.tv_username).visibility = View.VISIBLE
                // Like the avatar, a null or empty name leaves the current text in place.
                val nickname = GifApplication.commonService.userName?.takeIf { it.isNotEmpty() }
                if (nickname != null) {
                    requireView().findViewById<TextView>(R.id.tv_username).text = nickname
                }
                // 大会员过期时间和进入大会员按钮
                if (GifApplication.commonService.isVip) {
                    requireView().findViewById<View>(R.id.iv_vip).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.tv_enter_vip).visibility = View.GONE
                    requireView().findViewById<View>(R.id.tv_vip_end).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_vip_end).text = getString(R.string.text_vip_end, GifApplication.commonService.getVipEnd())
                } else {
                    requireView().findViewById<View>(R.id.iv_vip).visibility = View.GONE
                    requireView().findViewById<View>(R.id.tv_vip_end).visibility = View.GONE
                    requireView().findViewById<View>(R.id.tv_enter_vip).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_enter_vip).text = getString(R.string.string_get_professial)
                }
            } else {
                // Not logged in: the header shows a guest avatar and name, and the button invites
                // login. The avatar and name views keep their current visibility.
                requireView().findViewById<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.ic_avatar_not_login)
                requireView().findViewById<TextView>(R.id.tv_username).text = getString(R.string.str_tourist)
                requireView().findViewById<View>(R.id.iv_vip).visibility = View.GONE
                requireView().findViewById<View>(R.id.tv_vip_end).visibility = View.GONE
                requireView().findViewById<View>(R.id.tv_enter_vip).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_enter_vip).text = getString(R.string.str_click_login)
            }
        }
    }

    /**
     * Fetches the review status again on every resume, since it can change while the user is away.
     * The callback checks `view` because the fragment may have lost its view before the result
     * arrives.
     */
    override fun onResume() {
        super.onResume()
        val deviceId = OaidHelper.getDeviceId()
        // 异步获取
        GiveMemberActivityHelper.getGoodMarkStatus(deviceId) {
            hasGoodMark = it
            if (view != null) updateBannerDesc(it)
        }
        // Refresh user info and vip status
        initUserInfo()
        GiveMemberActivityHelper.backToApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes for request 0x101 whatever the `resultCode`, so a cancelled purchase also
        // redraws the header.
        if (requestCode == 0x101) {
            initUserInfo()
        }
    }

    override fun lazyLoad() {
    }
}
