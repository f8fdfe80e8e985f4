/*
 * Each share target gives a numeric platform code, three size tiers and a display name. QQ and
 * SINA use sizes 1/10/20, while WECHAT uses 1/5/10. QQ's name is a fixed string. WECHAT and SINA
 * read their names from string resources through GifApplication.context, so platform() on them
 * depends on that context being available.
 */
package com.peltator.gif.bean

import com.peltator.gif.R
import com.peltator.gif.app.GifApplication

enum class SharePlatform {

    QQ {
        // Codes do not follow declaration order (WECHAT 1, QQ 3, SINA 5), so a constant's code
        // differs from its ordinal.
        override fun platformCode(): Int {
            return 3
        }

        override fun lowSize(): Int {
            return 1
        }

        override fun normalSize(): Int {
            return 10;
        }

        override fun highSize(): Int {
            return 20
        }

        override fun platform(): String {
            return "QQ"
        }
    },WECHAT {
        override fun platformCode(): Int {
            return 1
        }

        override fun lowSize(): Int {
            return 1
        }

        override fun normalSize(): Int {
            return 5;
        }

        override fun highSize(): Int {
            return 10
        }

        override fun platform(): String {
            return GifApplication.context.getString(R.string.text_wechat)
        }
    },SINA {
        override fun platformCode(): Int {
            return 5
        }

        override fun lowSize(): Int {
            return 1;
        }

        override fun normalSize(): Int {
            return 10;
        }

        override fun highSize(): Int {
            return 20;
        }

        override fun platform(): String {
            return GifApplication.context.getString(R.string.text_sina)
        }
    };


    abstract fun platformCode(): Int

    abstract fun lowSize(): Int

    abstract fun normalSize(): Int

    /**
     * In every constant, lowSize <= normalSize <= highSize.
     */
    abstract fun highSize(): Int

    abstract fun platform(): String
}
