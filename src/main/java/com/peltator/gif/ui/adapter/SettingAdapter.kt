/*
 * Binds the settings list. Each row takes its title from the data, while its value text and icon
 * are chosen by position, so the rows must come in a fixed order. Row 4 shows the app version name
 * and hides its arrow. Tapping row 4 eight times within two seconds copies the user's open id to
 * the clipboard.
 */
package com.peltator.gif.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.FpsType

class SettingAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_setting, data) {

    private val count: Int = 8 // 数组大小
    private val duration: Long = 2 * 1000L // 规定多少毫秒内连续点击count次有效

    /**
     * Holds the uptime of each of the last count taps, with the oldest at index 0 and the newest
     * at the end.
     */
    private var mHits = LongArray(count)

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_setting, item)
                .setVisible(R.id.iv_next, holder.adapterPosition != 4)
        when (holder.adapterPosition) {
            0 -> holder.setText(R.id.tv_permission_item, FpsType.fps)
                    .setImageResource(R.id.iv_setting, R.mipmap.ic_setting_fps)
            1 -> holder.setText(R.id.tv_permission_item,
                    context.getString(R.string.str_privace_text))
                    .setImageResource(R.id.iv_setting, R.mipmap.ic_setting_privacy)
            2 -> holder.setText(R.id.tv_permission_item,
                    context.getString(R.string.str_usreagreement))
                    .setImageResource(R.id.iv_setting, R.mipmap.ic_setting_user_policy)
            3 -> holder.setText(R.id.tv_permission_item, "1234567890")
                    .setImageResource(R.id.iv_setting, R.mipmap.ic_setting_contact)
            4 -> {
                holder.setText(R.id.tv_permission_item,
                        getVersionCode(context))
                        .setImageResource(R.id.iv_setting, R.mipmap.ic_setting_about)
                holder.itemView.setOnClickListener {
                    //当用户在规定时间内连续点击了规定次数，就复制用户标识并toast一下
                    System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
                    mHits[mHits.size - 1] = SystemClock.uptimeMillis()
                    // The trigger fires when the oldest of the last eight taps is no more than
                    // 2000 ms old. For example, taps every 200 ms from t to t+1400 leave mHits[0]
                    // = t, and t is at least (t+1400) - 2000, so the check passes. Zeroed slots
                    // pass only while uptime is under two seconds.
                    if (mHits[0] >= SystemClock.uptimeMillis() - duration) {
                        // Clearing the buffer means the next trigger needs eight fresh taps.
                        mHits = LongArray(count)
                        clipOpenid()
                    }
                }
            }
            // Row 5 hides the arrow and shows a switch in its place.
            5 -> holder.setText(R.id.tv_permission_item, context.getString(R.string.text_custom_push_setting))
                    .setImageResource(R.id.iv_setting, R.mipmap.setting_icon_privacy)
                    .setGone(R.id.iv_next, true)
                    .setGone(R.id.iv_switch, false)
            6 -> holder.setImageResource(R.id.iv_setting, R.mipmap.ic_setting_feedback)
            7 -> holder.setImageResource(R.id.iv_setting, R.mipmap.ic_setting_unregister)
        }
    }

    @Suppress("DEPRECATION")
    private fun getVersionCode(context: Context): String {
        // Returns the manifest's versionName despite the function name, or an empty string when
        // the lookup throws or the name is null.
        var versionCode = ""
        try {
            //获取软件版本名，对应AndroidManifest.xml下android:versionName
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode
    }

    private fun clipOpenid() {
        val openid = GifApplication.commonService.openId
        // An empty open id is reported as not signed in. Only a non-empty id is copied, under the
        // label "openid", and echoed in a toast.
        if (openid.isNotEmpty()) {
            val mClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            mClipboardManager.setPrimaryClip(ClipData.newPlainText("openid", openid))
            ToastUtils.showShort(context, "用户标识$openid" + "已经复制到剪切板")
        } else {
            ToastUtils.showShort(context, "未登录")
        }
    }
}
