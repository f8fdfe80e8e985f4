/*
 * Runs the membership giveaway flows (rating the app in the market, sharing a member link, invite
 * rewards) and shows GiveMemberDialog pop-ups for them. Rating and sharing both send the user out
 * of the app, raise a flag, stamp jumpTimestamp and post a delayed check. backToApp, called when
 * the user returns, clears the flag if they came back before the limit, so the delayed check only
 * rewards a long enough absence. Server calls use a freshly built GiveMemberService, run on the io
 * scheduler and report to callbacks on the main thread, with non-zero codes and errors mapped to
 * fallbacks. Most pop-ups return early in GOOGLE_MARKET builds.
 */
package com.peltator.gif.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.util.Log

import androidx.fragment.app.FragmentManager

import com.common.component.umeng.UmengEvent
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.ToastUtils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.leon.channel.helper.ChannelReaderUtil
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GoodMarkStatus
import com.peltator.gif.retrofit.GiveMemberService
import com.peltator.gif.ui.dialog.GiveMemberDialog
import com.peltator.gif.ui.dialog.GiveMemberType
import com.peltator.gif.ui.dialog.HuaweiCommentGuideDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GiveMemberActivityHelper {
    /**
     * Minimum time away, in milliseconds, for a market visit to count: 10 * 1000 = 10 seconds,
     * used both for the posted delay and for the check in backToApp.
     */
    private const val GOOD_MARK_LIMIT_TIME: Long = 10 * 1000
    /**
     * Same role for sharing: 2 * 1000 = 2 seconds.
     */
    private const val SHARE_LIMIT_TIME: Long = 2 * 1000
    private const val ACTIVITY_SHARE_ALL_SWITCH = "activity_share_all_switch"
    private const val REMOVE_WATERMARK_SHARE_COUNT = "remove_watermark_share_count"
    /**
     * Preference key whose stored value is compared with the year-and-day key built in
     * showGiveMemberHomePop.
     */
    private const val TODAY_GIVE_MEMBER_HOME_POP = "give_member_home_pop_date"

    var ACTIVITY_TOGGLE = false
    /**
     * True from a successful market launch until the delayed check runs or backToApp clears it
     * early.
     */
    private var isGoodMarking = false
    private var isSharing = false
    /**
     * Shared by the rating and sharing flows; each start overwrites it, and backToApp resets it to
     * 0, after which later backToApp calls see a huge elapsed time and clear nothing.
     */
    private var jumpTimestamp = 0L

    /**
     * In GOOGLE_MARKET builds this returns before any fetch, so activityAvailable is never invoked
     * here.
     */
    fun initActivityToggle(activityAvailable: () -> Unit) {
        if (BuildConfig.GOOGLE_MARKET) {
            return;
        }
        GifApplication.commonService.getKvDataAsync(GiveMemberActivityHelperInitActivityToggleClosure(activityAvailable))
    }

    fun doGoodMark(
        context: Context,
        fragmentManager: FragmentManager,
        onGiveGoodMarkMember: (Boolean) -> Unit
    ) {
        val channel = ChannelReaderUtil.getChannel(GifApplication.context)
        UmengEvent.onEvent("share_praise", channel ?: "unknown_channel")

        if (ChannelReaderUtil.getChannel(GifApplication.context) == "huawei") {
            HuaweiCommentGuideDialog()
                .setOnDismissListener {
                    UmengEvent.onEvent("huawei_praise_click")
                    jumpAppMarket(context, fragmentManager, onGiveGoodMarkMember)
                }
                .setAnimStyle(R.style.normalAnimationDialog)
                .setDimAmout(0.7f)
                .setShowBottom(false)
                .showAllowingStateLoss(fragmentManager)
            UmengEvent.onEvent("huawei_praise_show")
        } else {
            jumpAppMarket(context, fragmentManager, onGiveGoodMarkMember)
        }
    }

    private fun unlockGoodMarkShowEvent(type: String) {
        val channel = ChannelReaderUtil.getChannel(GifApplication.context)
        val map = mutableMapOf<String, String>()
        map["channel"] = channel ?: "unknown_channel"
        map["type"] = type
        UmengEvent.onEvent("praise_unlock_show", map)
    }

    /**
     * Sends the same channel/type map as the show event but under the click event name.
     */
    internal fun unlockGoodMarkClickEvent(type: String) {
        val channel = ChannelReaderUtil.getChannel(GifApplication.context)
        val map = mutableMapOf<String, String>()
        map["channel"] = channel ?: "unknown_channel"
        map["type"] = type
        UmengEvent.onEvent("praise_unlock_click", map)
    }

    /**
     * Opens the market page for this app's own package. If startActivity throws, the catch only
     * shows a toast, so isGoodMarking is not raised and no check is posted. Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one. Example: user leaves at
     * 0 s and returns at 4 s; backToApp sees 4000 < 10000 and clears the flag, so the check at 10
     * s does nothing. Returning at 12 s is too late to cancel: the check already ran at 10 s,
     * showed the reward and cleared the flag.
     */
    private fun jumpAppMarket(
        context: Context,
        fragmentManager: FragmentManager,
        onGiveGoodMarkMember: (Boolean) -> Unit,
    ) {
        try {
            val uri: Uri = Uri.parse("market://details?id=" + context.packageName)
            val intent = Intent(
                Intent.ACTION_VIEW,
                uri
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            isGoodMarking = true
            jumpTimestamp = System.currentTimeMillis()
            // Resetting the flag after showRewardPop keeps a later backToApp from acting on this
            // visit.
            Handler().postDelayed(
                {
                    if (isGoodMarking) {
                        showRewardPop(fragmentManager, onGiveGoodMarkMember)
                        isGoodMarking = false
                    }
                },
                GOOD_MARK_LIMIT_TIME
            )
        } catch (e: Exception) {
            ToastUtils.showShort(context, "您的手机没有安装Android应用市场")
            e.printStackTrace()
        }
    }

    /**
     * The flag and timer are set before shareMemberLink so that leaving the app for the share
     * already counts. If the user is back within 2 s, backToApp clears isSharing and
     * onShareSuccess is skipped; otherwise it fires once at 2 s. The timer is posted even when
     * shareMemberLink returns early in GOOGLE_MARKET builds.
     */
    fun doShare(context: Context, fragmentManager: FragmentManager, onShareSuccess: () -> Unit) {
        isSharing = true
        jumpTimestamp = System.currentTimeMillis()
        Handler().postDelayed(
            {
                if (isSharing) {
                    onShareSuccess()
                    isSharing = false
                }
            },
            SHARE_LIMIT_TIME
        )
        shareMemberLink(fragmentManager)
    }

    // Coming back before the limit time cancels the pending reward callback.
    fun backToApp() {
        // The elapsed-time test is strict, so the flag is only cleared for a return under the
        // limit; at or past it the posted check decides.
        if (isGoodMarking && (System.currentTimeMillis() - jumpTimestamp < GOOD_MARK_LIMIT_TIME)) {
            isGoodMarking = false
        }

        if (isSharing && (System.currentTimeMillis() - jumpTimestamp < SHARE_LIMIT_TIME)) {
            isSharing = false
        }
        jumpTimestamp = 0L
    }

    /**
     * Shows the 3-day reward dialog; what happens on its button is left to the closure, which gets
     * the fragment manager and onGiveGoodMarkMember.
     */
    private fun showRewardPop(
        fragmentManager: FragmentManager,
        onGiveGoodMarkMember: (Boolean) -> Unit,
    ) {
        if (BuildConfig.GOOGLE_MARKET) {
            return;
        }
        GiveMemberDialog.show(
            fragmentManager,
            256,
            GiveMemberType(
                R.mipmap.ic_give_member_3_days_free_vip,
                "恭喜你！",
                "",
                "获得3天免费会员，领取后开始计时现在请尽情体验会员特权吧",
                "领取奖励",
                GiveMemberActivityHelperShowRewardPopClosure(fragmentManager, onGiveGoodMarkMember)
            )
        )
        UmengEvent.onEvent("member_show")
    }

    fun showGiveMemberHomePop(context: Context, fragmentManager: FragmentManager) {
        if (BuildConfig.GOOGLE_MARKET) {
            return;
        }
        // Builds a day key by joining the year with the day of year and no separator; for example
        // day 45 appends "45" after the year digits. The year has a fixed width, so different days
        // of one year give different keys.
        val today =
            "" + Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance()
                .get(Calendar.DAY_OF_YEAR)
        // If the stored key equals today, this returns before any network call.
        if (PreferencesUtil.getString(
                TODAY_GIVE_MEMBER_HOME_POP,
                ""
            ) == today
        ) {
            return
        }
        val deviceId = OaidHelper.getDeviceId()
        getGoodMarkStatus(
            deviceId,
            GiveMemberActivityHelperShowGiveMemberHomePopClosure(
                today,
                fragmentManager,
                context
            )
        )
    }

    /**
     * Asks the server for the device's status and hands the result, with the context and type, to
     * the closure that decides what to show.
     */
    fun checkAndShowGoodMark(context: Context, fragmentManager: FragmentManager, type: String) {
        val deviceId = OaidHelper.getDeviceId()
        getGoodMarkStatus(
            deviceId,
            GiveMemberActivityHelperCheckAndShowGoodMarkClosure(
                context,
                fragmentManager,
                type
            )
        )
    }

    /**
     * An empty type (the default) marks the home entry and logs home_praise_show; any other type
     * logs praise_unlock_show with that type and the channel.
     */
    internal fun showGoodMarkPop(
        context: Context,
        fragmentManager: FragmentManager,
        type: String = ""
    ) {
        if (BuildConfig.GOOGLE_MARKET) {
            return;
        }
        // The styling calls come after the middle append, which holds the day count, so that
        // segment is the one set to #FF9B00 and 1.2 times the size.
        val span =
            SpannableStringUtils.getBuilder("好评赠送").append("3天")
                .setForegroundColor(Color.parseColor("#FF9B00"))
                .setProportion(1.2f).append("会员 畅享特权").create()
        GiveMemberDialog.show(
            fragmentManager,
            512,
            GiveMemberType(
                R.mipmap.ic_give_member_pop_top,
                "限时活动",
                "",
                span,
                "立即好评",
                GiveMemberActivityHelperShowGoodMarkPopClosure(
                    type,
                    context,
                    fragmentManager
                )
            )
        )
        if (type.isEmpty()) {
            UmengEvent.onEvent("home_praise_show")
        } else {
            unlockGoodMarkShowEvent(type)
        }
    }

    internal fun showInvitePop(fragmentManager: FragmentManager) {
        if (BuildConfig.GOOGLE_MARKET) {
            return;
        }
        val span =
            SpannableStringUtils.getBuilder("邀请好友送").append("15天")
                .setForegroundColor(Color.parseColor("#FF9B00"))
                .setProportion(1.2f).append("会员！快来薅羊毛").create()
        GiveMemberDialog.show(
            fragmentManager,
            512,
            GiveMemberType(
                R.mipmap.ic_give_member_pop_top,
                "限时活动",
                "", span,
                "点击邀请好友",
                GiveMemberActivityHelperShowInvitePopClosure(fragmentManager)
            )
        )
        UmengEvent.onEvent("home_friend_show")
    }

    /**
     * Same layout as showInvitePop but with a different title and text and its own close-out
     * closure, and it logs save_friend_show.
     */
    fun showRemoveWatermarkPop(fragmentManager: FragmentManager) {
        if (BuildConfig.GOOGLE_MARKET) {
            return;
        }
        val span =
            SpannableStringUtils.getBuilder("邀请好友送").append("15天")
                .setForegroundColor(Color.parseColor("#FF9B00"))
                .setProportion(1.2f).append("会员！享无水印保存").create()
        GiveMemberDialog.show(
            fragmentManager,
            512,
            GiveMemberType(
                R.mipmap.ic_give_member_pop_top,
                "已为您保存带水印图片",
                "",
                span,
                "点击邀请好友",
                GiveMemberActivityHelperShowRemoveWatermarkPopClosure(fragmentManager)
            )
        )
        UmengEvent.onEvent("save_friend_show")
    }

    fun shareMemberLink(fragmentManager: FragmentManager) {
        if (BuildConfig.GOOGLE_MARKET) {
            return;
        }
        GifApplication.commonService.checkLogin(fragmentManager, GiveMemberActivityHelperShareMemberLinkClosure)
    }

    /**
     * Plain preference storage; the getter returns 0 when nothing has been saved.
     */
    fun setRemoveWatermarkShareCount(value: Int) {
        PreferencesUtil.saveValue(REMOVE_WATERMARK_SHARE_COUNT, value)
    }

    fun getRemoveWatermarkShareCount(): Int {
        return PreferencesUtil.getInt(REMOVE_WATERMARK_SHARE_COUNT, 0)
    }

    /**
     * Fire-and-forget: the server result is only logged by giveInviterMember, never returned to
     * the caller.
     */
    fun giveMemberByULink(openid: String) {
        val deviceId = OaidHelper.getDeviceId()
        giveInviterMember(openid, deviceId)
    }

    fun showInviteeRewardPop(fragmentManager: FragmentManager) {
        UmengEvent.onEvent("down_friend_show")
        GiveMemberDialog.show(
            fragmentManager,
            256,
            GiveMemberType(
                R.mipmap.ic_give_member_15_days_free_vip,
                "恭喜你！",
                "",
                "获得15天免费会员，领取后开始计时现在请尽情体验会员特权吧",
                "领取奖励",
                GiveMemberActivityHelperShowInviteeRewardPopClosure(fragmentManager)
            )
        )
    }

    /**
     * Builds a new Retrofit instance and service on every call, with RxJava2 call adapting and
     * Gson parsing.
     */
    private fun getGiveMemberService(): GiveMemberService {
        return Retrofit.Builder()
            .baseUrl("https://api.example")
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.create()
            )
            .addConverterFactory(
                GsonConverterFactory.create()
            )
            .build()
            .create(GiveMemberService::class.java)
    }

    fun giveGoodMarkMember(
        open_id: String,
        deviceId: String,
        onGiveGoodMarkMember: (success: Boolean, msg: String) -> Unit,
    ) {
        // Code 0 reports (true, ""); any other code passes the server's msg through; a transport
        // or parse error reports a fixed failure message instead.
        getGiveMemberService().giveGoodMarkMember(open_id, deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == 0) {
                    onGiveGoodMarkMember(true, "")
                } else {
                    onGiveGoodMarkMember(false, result.msg)
                }
            }, {
                onGiveGoodMarkMember(false, "领取会员失败,请稍后再试")
            })
    }

    /**
     * Only code 0 uses the server's is_give. A non-zero code or an error reports true, the same as
     * "already given", so a failed check is treated as if the reward had been granted.
     */
    fun getGoodMarkStatus(deviceId: String, onGoodMarkStatus: (isGive: Boolean) -> Unit) {
        getGiveMemberService().getGoodMarkStatus(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == 0) {
                    onGoodMarkStatus((result.data as GoodMarkStatus).is_give)
                } else {
                    onGoodMarkStatus(true)
                }
            }, {
                onGoodMarkStatus(true)
            })
    }

    /**
     * Same fallback as getGoodMarkStatus: a non-zero code or an error reports true. Each outcome
     * is also logged.
     */
    fun getInviteeStatus(deviceId: String, onInviteeStatus: (isGive: Boolean) -> Unit) {
        getGiveMemberService().getInviteeStatus(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == 0) {
                    onInviteeStatus((result.data as GoodMarkStatus).is_give)
                    Log.e("-----", "getInviteeStatus " + (result.data as GoodMarkStatus).is_give)
                } else {
                    onInviteeStatus(true)
                    Log.e("-----", "getInviteeStatus failure " + result.code)
                }
            }, {
                onInviteeStatus(true)
                Log.e("-----", "getInviteeStatus err " + it)
            })
    }

    fun giveInviterMember(open_id: String, device_id: String) {
        getGiveMemberService().giveInviterMember(open_id, device_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == 0) {
                    Log.e("-----", "giveInviterMember success")
                } else {
                    Log.e("-----", "giveInviterMember err " + result.code)
                }
            }, {
                Log.e("-----", "giveInviterMember throwable " + it)
            })
    }

    /**
     * Same success and failure mapping as giveGoodMarkMember, with the error also logged before
     * the fixed message is reported.
     */
    fun giveInviteesMember(
        open_id: String,
        device_id: String,
        onInviteeGetMember: (success: Boolean, msg: String) -> Unit,
    ) {
        getGiveMemberService().giveInviteesMember(open_id, device_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == 0) {
                    onInviteeGetMember(true, "")
                } else {
                    onInviteeGetMember(false, result.msg)
                }
            }, {
                Log.e("------", it.toString())
                onInviteeGetMember(false, "会员领取失败,请稍后再试")
            })
    }
}
