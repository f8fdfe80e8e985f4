/*
 * Holds one template's listing fields plus its raw JSON `data`, and parses that JSON into base
 * info and a sticker list only when first asked. Each getter caches its result in a private var,
 * so later calls skip parsing. If parsing throws, the exception is swallowed and the field stays
 * null, so the next call parses again. The getters don't depend on each other and can be called in
 * any order; a non-null value passed to the constructor is returned as is, and `data` is then
 * never read.
 */
package com.peltator.gif.bean

import org.json.JSONObject

/**
 * As a data class, equals, hashCode and copy include the two private cached fields, so a getter
 * call that fills a cache changes equality and hash.
 */
data class TemplateBean(
    // 模板数据
    val data: String,
    // 模板标题
    val title: String,
    // 模板标签
    val tag: List<String>,
    val desc: String,
    val uid: String,
    val status: Int,
    val use: Int,
    val view: Int,
    // 模板完成数
    val complete: Int,
    // 作者名字
    val author_name: String,
    // 头像
    val avatar: String,
    // 模板基础数据集合
    private var baseInfoBean: BaseInfoBean?,
    private var stickerInfo: ArrayList<StickerInfoBean>?
) {

    fun getBaseInfo(): BaseInfoBean? {
        if (baseInfoBean == null) {
            try {
                val jo = JSONObject(data)
                // A nested object comes back as text and is parsed again; if the key is missing
                // the text is "", and JSONObject("") throws, so the result stays null.
                val baseInfoJo = jo.optString("baseInfo")
                val baseInfoJson = JSONObject(baseInfoJo)
                val coverImage = baseInfoJson.optString("coverImage")
                val coverImageWidth = baseInfoJson.optInt("coverImageWidth")
                val coverImageHeight = baseInfoJson.optInt("coverImageHeight")
                val origionGifUrl = baseInfoJson.optString("origionGifUrl")
                // optDouble gives NaN and optInt gives 0 when the key is absent.
                val imgDelay = baseInfoJson.optDouble("imgDelay")
                val orderType = baseInfoJson.optInt("orderType")
                val baseOrigionGifJa = baseInfoJson.optJSONArray("baseOrigionGifUrl")
                val baseOrigionGif = ArrayList<String>()
                // 缺少 baseOrigionGifUrl 时抛出异常，结果保持为 null
                for (i in 0 until baseOrigionGifJa.length()) {
                    // getJSONObject throws if an element isn't an object, and this fails the whole
                    // parse.
                    val temp = baseOrigionGifJa.getJSONObject(i)
                    // A missing gifZipUrl adds "", so the list always has one entry per array
                    // element.
                    val gifZipUrl = temp.optString("gifZipUrl")
                    baseOrigionGif.add(gifZipUrl)
                }
                // The cache is set only after every field parses, so a partial result is never
                // stored.
                baseInfoBean = BaseInfoBean(
                    coverImage,
                    coverImageWidth,
                    coverImageHeight,
                    baseOrigionGif,
                    origionGifUrl,
                    imgDelay,
                    orderType
                )
            } catch (e: Exception) {
            }
        }
        // Null here means parsing failed; each later call parses again.
        return baseInfoBean
    }

    // 获取模板叠加图数据集合
    fun getStickerInfo(): ArrayList<StickerInfoBean>? {
        if (this.stickerInfo == null) {
            try {
                val jo = JSONObject(data)
                // A missing key throws and the result stays null, while an empty array caches an
                // empty list.
                val stickerJa = jo.getJSONArray("stickerInfo")
                // This local shadows the field, hence `this.` when the result is stored.
                val  stickerInfo = ArrayList<StickerInfoBean>()
                for (i in 0 until stickerJa.length()) {
                    val temp = stickerJa.getJSONObject(i)
                    val canvasW = temp.optDouble("canvasW")
                    val canvasH = temp.optDouble("canvasH")
                    val wkcStickerViewW = temp.optDouble("wkcStickerViewW")
                    val wkcStickerViewH = temp.optDouble("wkcStickerViewH")
                    val wkcStickerViewEnlargeW = temp.optDouble("wkcStickerViewEnlargeW", 0.0)
                    val wkcStickerViewEnlargeH = temp.optDouble("wkcStickerViewEnlargeH", 0.0)
                    val stickerScaleW = temp.optDouble("stickerScaleW", 1.0)
                    val stickerScaleH = temp.optDouble("stickerScaleH", 1.0)
                    val stickerDelay = temp.optDouble("stickerDelay")
                    val stickerOriginaDelay = temp.optDouble("stickerOriginaDelay")
                    val stickerRotate = temp.optDouble("stickerRotate")
                    val stickerStartIndex = temp.optDouble("stickerStartIndex")
                    val stickerEndIndex = temp.optDouble("stickerEndIndex")
                    val stickerX = temp.optDouble("stickerX")
                    val stickerY = temp.optDouble("stickerY")
                    val stickerType = temp.optInt("stickerType")
                    val stickerImageUrl = temp.optString("stickerImageUrl")
                    val dongTaiTextZipUrl = temp.optString("dongTaiTextZipUrl", "")
                    val customizeStickerImageUrl = temp.optString("customizeStickerImageUrl")
                    val indexTag = temp.optInt("indexTag")
                    val flutterPara = temp.optString("flutterPara")
                    val text  = temp.optString("text")
                    // The arguments are positional, so their order must match StickerInfoBean's
                    // constructor.
                    val sticker = StickerInfoBean(
                        canvasW,
                        canvasH,
                        wkcStickerViewW,
                        wkcStickerViewH,
                        wkcStickerViewEnlargeW,
                        wkcStickerViewEnlargeH,
                        stickerScaleW,
                        stickerScaleH,
                        stickerDelay,
                        stickerOriginaDelay,
                        stickerRotate,
                        stickerStartIndex,
                        stickerEndIndex,
                        stickerX,
                        stickerY,
                        stickerType,
                        stickerImageUrl,
                        dongTaiTextZipUrl,
                        customizeStickerImageUrl,
                        indexTag,
                        flutterPara,
                        text
                    )
                    stickerInfo.add(sticker)
                }
                // The list is stored only if every element parsed; one bad element leaves the
                // field null.
                this.stickerInfo = stickerInfo
            } catch (e: Exception) {
            }
        }
        return this.stickerInfo
    }
}
