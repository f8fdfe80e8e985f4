/*
 * Holds app-wide constants: preference keys, agreement and feedback URLs, and platform app IDs.
 * The non-const values are computed once, when the object is first touched, from the application
 * context, its channel, or manifest meta-data.
 */
package com.peltator.user

import com.quarivik.commons.ArkTool
import com.common.component.base.BaseApplication
import com.common.component.utils.MetaDataUtil
import com.leon.channel.helper.ChannelReaderUtil

object Constants {
    const val BASE_URL = "http://server.example"

    const val KEY_VIP = "vip"

    const val KEY_VIP_END = "vip_end"

    const val BUY_ONCE_PAY_ITEM = "remove_watermark"

    const val KEY_OPENID = "openid"

    const val KEY_TITLE = "key_title"

    const val KEY_ACCOUNT = "key_account"

    const val VIP_POLICY = "http://policy.example/web_html/gif_service_protocol_vip.html"   // 会员服务协议
    /**
     * Resolved from BaseApplication.application and its channel at first access, so the
     * application must already be set by then.
     */
    val PRIVACY_POLICY: String = ArkTool.getOnlinePrivacyUrl(
        BaseApplication.application,
        ChannelReaderUtil.getChannel(BaseApplication.application)
    )   // 隐私协议
    val USER_POLICY: String = ArkTool.getOnlineUserUrl(
        BaseApplication.application,
        ChannelReaderUtil.getChannel(BaseApplication.application)
    )   // 用户服务协议

    const val FEEDBACK_URL = "https://support.qq.com/product/369327"    //反馈页

    const val CUSTOMER_QQ_NUMBER = "10000000"     //客服QQ号

    const val KEY_POLICY = "key_policy"

    /**
     * These are read from manifest meta-data once, at first use of Constants.
     */
    val QQ_APP_ID = MetaDataUtil.getMetaData("QQ_APP_ID")
    val WX_APP_ID = MetaDataUtil.getMetaData("WX_APP_ID")
    val WX_APP_SECRET = MetaDataUtil.getMetaData("WX_APP_SECRET")
    const val WX_URL = "https://api.weixin.qq.com/"

}
