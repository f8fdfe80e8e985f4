/*
 * Builds webpage share messages and sends them to a chat session through the WeChat open SDK. Both
 * public methods take the same path: fill a web page object, set title and description, scale the
 * bitmap to a square thumbnail and encode it with bmpToByteArray, then wrap it in a request with a
 * time-based transaction id. Each call then creates, registers and sends through a fresh API
 * instance stored in shareWxApi. The caller's bitmap is recycled in every case, so it must not be
 * used after the call.
 */
package com.peltator.user.share

import android.graphics.Bitmap

import com.common.component.base.BaseApplication
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.peltator.user.Constants

import java.io.ByteArrayOutputStream

object ShareUtils {

    /**
     * Width and height are both set to this, so non-square images are stretched to 150 by 150
     * pixels.
     */
    private const val THUMB_SIZE = 150

    /**
     * Replaced by each share call, so it holds only the most recent instance and stays null until
     * the first share.
     */
    var shareWxApi: IWXAPI? = null

    private val descList = arrayListOf(
        "我想偷偷告诉你……",
        "有些话一直想告诉你……",
        "其实我想对你说……",
        "我偷偷告诉你一个秘密~",
        "有些事是时候告诉你了……",
        "瞒了你这么久……",
        "我有一个惊天大秘密要告诉你……"
    )

    /**
     * 分享URL
     * @param url 要分享的链接
     * @param bmp webpage缓存图
     */
    fun shareUrl(receiverName: String, url: String, bmp: Bitmap) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = url
        val msg = WXMediaMessage(webPage)
        msg.title = "叮~一份惊喜请查收！"
        // With receiverName "A" the text is "A," followed by one randomly picked entry; an empty
        // name uses the entry alone.
        msg.description = if (receiverName.isNotEmpty()) {
            "$receiverName,${descList.random()}"
        } else {
            descList.random()
        }

        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        // createScaledBitmap can return the source bitmap itself when it already has the target
        // size; recycling it then would break the compress step, and bmpToByteArray recycles it
        // anyway.
        if (thumbBmp !== bmp) bmp.recycle()
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            scene = SendMessageToWX.Req.WXSceneSession
        }
        shareWxApi = WXAPIFactory.createWXAPI(
            BaseApplication.getApplication(), Constants.WX_APP_ID, true
        )
        shareWxApi?.registerApp(Constants.WX_APP_ID)
        shareWxApi?.sendReq(req)
    }

    /**
     * 赠送会员链接
     * @param bmp webpage缓存图
     */
    fun shareGiveMemberLink(bmp: Bitmap) {
        val webPage = WXWebpageObject()
        // Carries the current user's id under the same open_id query key that ULinkHelper reads
        // from incoming links.
        webPage.webpageUrl = "http://share.example/free_vip" +
                "?open_id=${BaseApplication.getCommonService().openId}"
        val msg = WXMediaMessage(webPage)
        msg.title = "最近很火的表情，原来是用这款软件做的！"
        val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true)
        bmp.recycle()
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            scene = SendMessageToWX.Req.WXSceneSession
        }
        shareWxApi = WXAPIFactory.createWXAPI(
            BaseApplication.getApplication(), Constants.WX_APP_ID, true
        )
        shareWxApi?.registerApp(Constants.WX_APP_ID)
        shareWxApi?.sendReq(req)
    }


    /**
     * Appends the current millisecond count to the type, such as "webpage" plus the count; a null
     * type yields the text "null" as prefix.
     */
    private fun buildTransaction(type: String?): String {
        return type + System.currentTimeMillis()
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; with needRecycle true the bitmap
     * is recycled right after encoding and cannot be drawn again.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = byteArrayOutputStream.toByteArray()
        try {
            byteArrayOutputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

}
