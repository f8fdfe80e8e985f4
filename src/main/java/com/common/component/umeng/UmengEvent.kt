/*
 * Defines the app's analytics event ids and wraps the Umeng SDK calls that set up analytics and
 * report events. preInit and init register a fixed app key string with the caller's channel, and
 * init also switches on automatic page collection and uncaught-exception capture. The onEvent
 * overloads and saveGifError report through the Context held in BaseApplication.application.
 * register, login, startPay and paySuccess take a Context from the caller and send a string map
 * that always carries a userid entry. The object keeps no mutable state of its own.
 */
package com.common.component.umeng

import android.content.Context
import android.util.Log
import com.common.component.base.BaseApplication
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Each const is an event id string for use with the onEvent methods below. Only the string value
 * is reported, not the Kotlin name, and the two do not always match: OP_SAVE_TO_ALBUM sends
 * op_save_to_photoalbum. Renaming a constant leaves the reported data alone, but editing a string
 * changes the id that counts are recorded under.
 */
object UmengEvent {
    //     加好友入口点击 保存到微信中
    const val OP_SAVE_AS_WECHA_TV = "op_save_as_wechatv"

    //     加好友入口点击 保存到贴吧中
    const val OP_SAVE_TO_TIEBA = "op_save_as_tieba"

    //     加好友入口点击 分享微信精选
    const val OP_SHARE_TO_WX = "op_share_to_wx"

    //     加好友入口点击 分享到QQ
    const val OP_SHARE_TO_QQ = "op_share_to_qq"

    //     加好友入口点击 分享新浪微博
    const val OP_SHARE_TO_SINA = "op_share_to_sina"

    //     加好友入口点击 保存到相册
    const val OP_SAVE_TO_ALBUM = "op_save_to_photoalbum"

    // 添加文字颜色 点击的次数
    const val CLICK_COLOR = "text_colour"

    //     点字号的次数
    const val CLICK_FONT = "click_font"

    //     点添加文字的次数（只计算添加成功后，再点添加文字的次数）
    const val CLICK_ADD = "text_add"

    //     点成功的次数
    const val CLICK_DONE = "text_done"

    //     点加时间的次数
    const val CLICK_TEMP = "click_temp"

    //     统计emoji表情添加的点击次数
    const val EMOJI_ADD_TEXT_INDEX = "emoji_add_text_index"

    //      增大描边大小 点击的次数
    const val STROKE_SIZE = "stroke_size"

    //     描边颜色 点击的次数
    const val STROKE_COLOR = "stroke_color"

    // 添加时间的次数
    const val TEXT_TIME = "text_time"

    //     去除会员字体的点击次数
    const val REMOVE_FONT_LOCK = "click_unlockfont"

    //         去除会员滤镜的点击次数
    const val REMOVE_FILTER_LOCK = "click_unlockfilter"

    //         去除视频水印
    const val REMOVE_WATERMARK = "click_removewatermark"

    //     保存弹窗默认显示支付宝  底部文案顺序：几个月随机
    const val SAVE_WATERMARK_ALIPAY = "save_watermark_alipay"

    //     保存弹窗默认显示支付宝  点关闭的次数
    const val SAVE_WATERMARK_CLOSE = "save_watermark_close"

    //         保存弹窗默认显示支付宝  弹起的次数
    const val SAVE_WATERMARK_SHOW = "save_watermark_show"

    //             保存弹窗默认显示支付宝  付款成功的次数
    const val SAVE_WATERMARK_SUCCESS = "save_watermark_success"

    //         保存弹窗默认显示 微信 底部文案顺序：几个月随机
    const val SAVE_WATERMARK_WECHAT = "save_watermark_wechat"

    // 选择剪裁默认选择1:1的次数
    const val GIF_CUTDOWN_KEEP_RATIO = "gif_cutdown_keep_ratio"

    //   选择其他剪裁的尺寸，统计次数，计算总和
    const val GIF_CUTDOWN_OTHER_SIZE = "gif_cutdown_other_size"

    //      点击完成按钮后，统计本次剪裁选择的比例的下标值
    const val GIF_CUTDOWN_INXDEX = "gif_cutdown_inxdex"

    //    点击"分块剪辑"tab的次数：n
    const val GIF_CUTDOWN_BLOCK_TIMES = "gif_cutdown_block_times"

    //   1）点"GIF剪辑"，点"时光剪辑"的次数  2）点"GIF剪辑"，点"高清剪辑"的次数
    const val GIF_CUT_INXEX = "gif_cut_inxex"

    //    "分块剪辑"tab下，保存成功，统计本次保存的最终的画幅比例的下标值
    const val GIF_CUT_SAVE = "gif_cut_save"

    //     GIF拼接,左右的点击统计
    const val GIF_PUZZLE_MODE = "gif_puzzle_mode"

    //    GIF拼接,模版的点击统计  拼接完成后，保存时候，统计本次选择模板的下标
    const val GIF_PUZZLE_INDEX = "gif_puzzle_index"

    //    框选后，添加画幅颜色，统计点击中的颜色的位置
    const val GIF_PUZZLE_FRAME_COLOR = "gif_puzzle_frame_color"

    //      1） 点击中间框选模式，统计共点击的次数；
    const val GIF_PUZZLE_FRAME = "gif_puzzle_frame"

    //   选择了几个框的比例，统计次数。
    const val GIF_PUZZLE_FRAME_RATIO = "gif_puzzle_frame_ratio"

    //保存GIF拼接结果，统计分别保存了什么比例的框 {"1":1,"1.25":3}，累计
    const val GIF_PUZZLE_SAVE = "gif_puzzle_save"

    //  增加添加文字的统计，以下的事件是点击添加文字按钮后的事件统计   点击GIF编辑按钮累计次数（进入了GIF剪辑页面的次数）
    const val GIF_EDIT_INDEX = "gif_edit_index"

    //   没会员的用户/会员，进入剪辑页面多少次
    const val VIEW_GIF_EDIT = "view_gif_edit"

    //  没会员的用户/会员，进入GIF拼接页面多少次   调速
    const val EDIT_SPEED: String = "edit_speed"

    //  没会员的用户/会员，进入GIF拼接页面多少次   裁剪
    const val EDIT_CUT: String = "edit_cut"

    //  没会员的用户/会员，进入GIF拼接页面多少次   滤镜
    const val EDIT_FILTER: String = "edit_filter"

    //  没会员的用户/会员，进入GIF拼接页面多少次   画布颜色
    const val EDIT_CANVAS: String = "edit_canvas"

    //  没会员的用户/会员，进入GIF拼接页面多少次   完成
    const val EDIT_CANVAS_DONE: String = "edit_canvas_done"
    //  没会员的用户/会员，进入GIF拼接页面多少次   取消
    const val EDIT_CANVAS_CANCEL: String = "edit_canvas_cancel"
    //  没会员的用户/会员，进入GIF拼接页面多少次   调整尺寸
    const val EDIT_ADJUST_CLICK: String = "edit_adjust_click"
    //  没会员的用户/会员，进入GIF拼接页面多少次   logo
    const val EDIT_LOGO_CLICK: String = "edit_logo_click"
    //  没会员的用户/会员，进入GIF拼接页面多少次   涂鸦
    const val EDIT_SCRAWL_CLICK: String = "edit_scrawl_click"
    //  没会员的用户/会员，进入GIF拼接页面多少次   标签
    const val EDIT_TAGS_CLICK: String = "edit_tags_click"
    //  没会员的用户/会员，进入GIF拼接页面多少次   文字
    const val EDIT_TEXT_CLICK: String = "edit_text_click"
    /**
     * These two are separate ids, "edit_text_click" and "edit_text", so counts sent under one
     * never appear under the other.
     */
    const val EDIT_TEXT: String = "edit_text"

    //  没会员的用户/会员，进入GIF拼接页面多少次   逐帧调整
    const val EDIT_FPS: String = "edit_fps"

    //  没会员的用户/会员，进入GIF拼接页面多少次   逐帧调整 完成
    const val EDIT_FPS_DONE: String = "edit_fps_done"

    //  没会员的用户/会员，进入GIF拼接页面多少次   逐帧调整 取消
    const val EDIT_FPS_CANCEL: String = "edit_fps_cancel"

    // 没会员的用户/会员，进入GIF拼接页面多少次   逐帧调整 重置
    const val EDIT_RESET_CLICK: String = "edit_reset_click"

    //   IN拼拼探表情页面的展示次数
    const val CLICK_SELFIE_EMOJI = "click_selfie_emoji"

    //     GIF ，拍照，视频 剪辑
    const val CLICK_VIDEO_GIF = "click_video_gif"

    //     GIF ，拍照，图片 剪辑
    const val CLICK_PHOTO_GIF = "click_photo_gif"

    //     GIF ，拍照，录屏 剪辑
    const val CLICK_RECORD_GIF = "click_record_gif"

    //         拍照，资料卡 剪辑
    const val CLICK_PROFILE_GIF = "click_profile_gif"

    /**
     * The take_look ids below carry no notes of their own; their meaning comes from where callers
     * send them.
     */
    const val TAKE_LOOK_CLICK_EFFECT = "take_look_click_effect"
    const val TAKE_LOOK_CLICK_INDEX = "take_look_click_index"
    const val TAKE_LOOK_CLICK_NO_BG = "take_look_click_no_bg"
    const val TAKE_LOOK_CLICK_RETURN = "take_look_click_return"
    const val TAKE_LOOK_CLICK_RETURN_SHOOT = "take_look_click_return_shoot"
    const val TAKE_LOOK_CLICK_SAVE = "take_look_click_save"
    const val TAKE_LOOK_CLICK_SHOOT = "take_look_click_shoot"
    const val TAKE_LOOK_CLICK_VIP_EDIT = "take_look_click_vip_edit"

    //         开通 会员    成功后 各个积分包 累计了 多少钱 （）点击或者确认了 多少钱
    const val CLICK_VIP_ONE_MONTH = "click_vip_1month"
    /**
     * The click_vip ids count clicks, while the buy_vip ids further down are a separate set.
     * EVENT_CLICK_VIP_YEAR at the end supplies the yearly click id to match BUY_VIP_YEAR.
     */
    const val CLICK_VIP_SIX_MONTH = "click_vip_6month"
    const val CLICK_VIP_THREE_MONTH = "click_vip_3month"

    //        限免入口 点击 首页
    const val ONEBUY_CLICK = "onebuy_click"

    /**
     * This is the show counterpart to ONEBUY_CLICK. Many ids below come in show and click pairs,
     * which lets the two counts be compared.
     */
    const val ONEBUY_SHOW = "onebuy_show"

    //       保存弹窗 调起App评论按钮 相册图标点击
    const val HUAWEI_PRAISE_CLICK = "huawei_praise_click"

    const val HUAWEI_PRAISE_SHOW = "huawei_praise_show"

    const val HOME_PRAISE_CLICK = "home_praise_click"

    const val HOME_PRAISE_SHOW = "home_praise_show"

    const val MINE_PAGE_TAB_CLICK = "mine_page_tab_click"

    const val HOME_FRIEND_CLICK = "home_friend_click"

    const val HOME_FRIEND_SHOW = "home_friend_show"

    const val BANNER_PRAISE_CLICK = "banner_praise_click"

    const val BANNER_FRIEND_CLICK = "banner_friend_click"

    const val SAVE_FRIEND_CLICK = "save_friend_click"

    const val SAVE_FRIEND_SHOW = "save_friend_show"

    const val PRAISE_UNLOCK_CLICK = "praise_unlock_click"

    const val PRAISE_UNLOCK_SHOW = "praise_unlock_show"

    const val DOWN_FRIEND_SHOW = "down_friend_show"

    const val DOWN_FRIEND_CLICK = "down_friend_click"

    const val SHARE_PRAISE = "share_praise"

    /**
     * The activity_61 and node_activity_61 ids form one group of page and window events, covering
     * show, close and button clicks.
     */
    const val ACTIVITY_61_USER_SIGN_PAGE_AKEY_SAVE = "activity_61_user_sign_page_akey_save"

    const val ACTIVITY_61_USER_SIGN_PAGE_CLOSE = "activity_61_user_sign_page_close"

    const val ACTIVITY_61_USER_SIGN_PAGE_SHOW = "activity_61_user_sign_page_show"

    const val ACTIVITY_61_USER_SIGN_PAGE_WOYEZUOYIGE = "activity_61_user_sign_page_woyezuoyige"

    const val NODE_ACTIVITY_61_WINDOW_CLOSE_CLICK = "node_activity_61_window_close_click"

    const val NODE_ACTIVITY_61_WINDOW_DETAILS_CLICK = "node_activity_61_window_details_click"

    const val NODE_ACTIVITY_61_WINDOW_SET_CIPHER_CLICK = "node_activity_61_window_set_cipher_click"

    const val NODE_ACTIVITY_61_WINDOW_WHOW = "node_activity_61_window_whow"

    const val ACTIVITY_PAGE_61_CLOSE = "activity_page_61_close"

    const val ACTIVITY_PAGE_61_MODEL_CLICK = "activity_page_61_model_click"

    const val ACTIVITY_PAGE_61_SHOW = "activity_page_61_show"

    const val INPUT_CIPHER_PAGE = "input_cipher_page"

    const val MODEL_POPUP_CLOSE_CLICK = "model_popup_close_click"

    const val MODEL_POPUP_JOIN_NOW_CLICK = "model_popup_join_now_click"

    const val MODEL_POPUP_PAGE_SHOW = "model_popup_page_show"

    const val EXCLUSIVE_GIFT_WINDOW_SHOW = "exclusive_gift_window_show"

    const val MEMBER_CLICK = "member_click"

    const val MEMBER_SHOW = "member_show"

    /**
     * These record purchases per plan length, separately from the click_vip ids above.
     */
    const val BUY_VIP_ONE_MONTH = "buy_vip_1month"

    const val BUY_VIP_THREE_MONTH = "buy_vip_3month"

    const val BUY_VIP_SIX_MONTH = "buy_vip_6month"

    const val BUY_VIP_YEAR = "buy_vip_year"

    /**
     * These are the login and login-page ids; they differ from the "__login" id that login()
     * sends.
     */
    const val EVENT_LOGIN_WECHAT: String = "login_wechat"
    const val EVENT_LOGIN_QQ: String = "login_qq"
    const val EVENT_SHOW_LOGIN: String = "show_login"
    const val EVENT_CLICK_VIP_YEAR: String = "click_vip_year"

    /**
     * This passes the same fixed app key string as init, together with the caller's channel. Keep
     * the two calls in step when either one changes.
     */
    fun preInit(context: Context, channel: String) {
        UMConfigure.preInit(context, "UMENG_APP_KEY_PLACEHOLDER", channel)
    }

    fun init(context: Context, channel: String) {
        // The SDK's own logging is turned off before init runs, so initialization itself produces
        // no SDK log output.
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(
            context,
            "UMENG_APP_KEY_PLACEHOLDER",
            channel,
            UMConfigure.DEVICE_TYPE_PHONE, null
        )

        // 选用MobclickAgent.PageMode.AUTO模式，
        // 只需要在启动Activity中调用MobclickAgent.onResume(mContext)、MobclickAgent.onPause(mContext)，
        // 各个子页面中不必调用，SDK会自动调用页面统计的接口。
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)


        //统一解决未捕获异常的问题
        MobclickAgent.setCatchUncaughtExceptions(true)

    }


    /**
     * This reports a plain count for the id. The Context comes from BaseApplication.application
     * rather than the caller, so it works from code that holds no Context, as long as that
     * property is already set.
     */
    @JvmStatic
    fun onEvent(event: String) {
        MobclickAgent.onEvent(BaseApplication.application, event)
    }

    /**
     * The second argument travels with the event as one string value, so one id can split its
     * count by that value, such as a chosen index.
     */
    @JvmStatic
    fun onEvent(event: String, param: String) {
        MobclickAgent.onEvent(BaseApplication.application, event, param)
    }


    /**
     * The map is sent as key-value attributes of a single event. For example,
     * onEvent(GIF_PUZZLE_SAVE, mapOf("1.25" to "3")) records one event carrying that pair.
     */
    @JvmStatic
    fun onEvent(event: String, param: Map<String, String>) {
        MobclickAgent.onEvent(BaseApplication.application, event, param)
    }

    /**
     * Errors go under the fixed id "save_gif_error", with param as the single value. Callers need
     * no constant for it.
     */
    @JvmStatic
    fun saveGifError(param: String) {
        onEvent("save_gif_error", param)
    }

    /**
     * A one-entry map {userid=uid} is sent under "__register" using the caller's Context, not the
     * application one.
     */
    fun register(context: Context, uid: String) {
        val params = HashMap<String, String>()
        params["userid"] = uid
        MobclickAgent.onEvent(context, "__register", params)

        Log.e("apptrack", "register $uid")
    }


    /**
     * This works like register(), but the event id is "__login".
     */
    fun login(context: Context, uid: String) {
        val params = HashMap<String, String>()
        params["userid"] = uid
        MobclickAgent.onEvent(context, "__login", params)

        Log.e("apptrack", "login $uid")
    }

    /**
     * This sends userid, orderid, item, amount and payType under "__submit_payment". payType is
     * "wechat" when isWeChatPay is true and "ali" otherwise. For example, uid "u1", order "o9",
     * item "vip", amount "30" and false give {userid=u1, orderid=o9, item=vip, amount=30,
     * payType=ali}.
     */
    fun startPay(
        context: Context,
        uid: String,
        orderid: String,
        item: String,
        amount: String,
        isWeChatPay: Boolean
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["userid"] = uid
        params["orderid"] = orderid
        params["item"] = item
        params["amount"] = amount
        params["payType"] = if (isWeChatPay) "wechat" else "ali"
        MobclickAgent.onEvent(context, "__submit_payment", params)

        // The log line leaves out payType, so the map above is the only place that value is
        // recorded.
        Log.e(
            "apptrack",
            "startPay uid $uid orderid $orderid item $item amount $amount "
        )
    }

    /**
     * This builds the same five keys as startPay, but under "__finish_payment". A submit and a
     * finish for one order therefore carry the same orderid.
     */
    fun paySuccess(
        context: Context,
        uid: String,
        orderid: String,
        item: String,
        amount: String,
        isWeChatPay: Boolean
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["userid"] = uid
        params["orderid"] = orderid
        params["item"] = item
        params["amount"] = amount
        // Any payment that is not flagged as WeChat is labelled "ali" here, exactly as in
        // startPay.
        params["payType"] = if (isWeChatPay) "wechat" else "ali"
        MobclickAgent.onEvent(context, "__finish_payment", params)
        Log.e(
            "apptrack",
            "paySuccess uid $uid orderid $orderid item $item amount $amount "
        )
    }
}
