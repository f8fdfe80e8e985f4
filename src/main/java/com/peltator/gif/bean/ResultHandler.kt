/*
 * Enumerates share and export targets, each giving a display label, an icon resource and a
 * platform code, plus an optional theme color and info text. Most labels are loaded from string
 * resources through the application context, so text() and shareInfo() on those entries need that
 * context to be ready before they are called. Entries that do not override themeColor or shareInfo
 * get -1 and an empty string.
 */
package com.peltator.gif.bean

import android.graphics.Color
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class ResultHandler {

    WE_CHAT {

        override fun text(): String {
            return GifApplication.getContext().getString(R.string.text_wechat)
        }

        override fun icon(): Int {
            return R.mipmap.ic_share_we_chat
        }

        // Code 1 is used only here. ZIP and the three SHARE_ entries all return 12, so the code
        // alone cannot tell those apart.
        override fun sharePlatform(): Int {
            return 1
        }
    },

    QQ {
        override fun themeColor(): Int {
            // parseColor turns #RRGGBB into an opaque ARGB int and throws IllegalArgumentException
            // on a malformed string.
            return Color.parseColor("#69B5EF")
        }

        override fun text(): String {
            return "QQ"
        }

        override fun shareInfo(): String {
            return GifApplication.getContext().getString(R.string.str_share_to_qq)
        }

        override fun icon(): Int {
            return R.mipmap.ic_share_qq
        }

        override fun sharePlatform(): Int {
            return 3
        }
    },

    ZIP {

        override fun text(): String {
            return GifApplication.getContext().getString(R.string.text_zip)
        }

        override fun icon(): Int {
            return R.mipmap.icon_zip
        }

        override fun sharePlatform(): Int {
            // This is the same code 12 as the SHARE_ entries, so callers must compare the constant
            // itself to single out ZIP.
            return 12
        }

    },

    SINA {
        override fun themeColor(): Int {
            return Color.parseColor("#FAC545")
        }

        override fun text(): String {
            return GifApplication.getContext().getString(R.string.text_sina)
        }

        override fun shareInfo(): String {
            // This is a fixed literal rather than a string resource, so it does not change with
            // the device locale.
            return "分享到微博"
        }

        override fun icon(): Int {
            return R.mipmap.ic_share_sina
        }

        override fun sharePlatform(): Int {
            return 5
        }
    },

    SHARE_SYSTEM {

        override fun themeColor(): Int {
            return Color.parseColor("#FC5B5B")
        }

        override fun text(): String {
            return GifApplication.getContext().getString(R.string.text_share)
        }

        override fun shareInfo(): String {
            // This uses the same resource as text(), so this entry's label and info text are
            // identical.
            return GifApplication.getContext().getString(R.string.text_share)
        }

        override fun icon(): Int {
            return R.mipmap.ic_share_system
        }

        override fun sharePlatform(): Int {
            return 12
        }
    },

    SHARE_APNG {

        override fun themeColor(): Int {
            return Color.parseColor("#FC5B5B")
        }

        override fun text(): String {
            return GifApplication.getContext().getString(R.string.text_apng)
        }

        override fun shareInfo(): String {
            return GifApplication.getContext().getString(R.string.text_share)
        }

        override fun icon(): Int {
            return R.mipmap.ic_apng
        }

        override fun sharePlatform(): Int {
            return 12
        }
    },

    SHARE_WEBP {

        override fun themeColor(): Int {
            return Color.parseColor("#FC5B5B")
        }

        override fun text(): String {
            return GifApplication.getContext().getString(R.string.text_webp)
        }

        override fun shareInfo(): String {
            return GifApplication.getContext().getString(R.string.text_share)
        }

        override fun icon(): Int {
            return R.mipmap.ic_webp
        }

        override fun sharePlatform(): Int {
            return 12
        }
    };


    /**
     * -1 as an ARGB int is 0xFFFFFFFF, which is opaque white, so "no theme color" cannot be told
     * apart from white by value.
     */
    open fun themeColor(): Int {
        return -1
    }

    abstract fun text(): String

    /**
     * WE_CHAT and ZIP do not override this, so they return this empty string.
     */
    open fun shareInfo(): String {
        return ""
    }

    abstract fun icon(): Int

    /**
     * Every entry above overrides this, so none of them returns the -1 default.
     */
    open fun sharePlatform(): Int {
        return -1
    }
}
