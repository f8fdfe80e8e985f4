/*
 * Gates and rate-limits promotional dialogs behind a remote switch. initActivityToggle reads a
 * key-value map asynchronously; when the switch value is the string "true", it sets
 * CHILDREN_ACTIVITY_TOGGLE and runs the callback, and the result and home pops do nothing until
 * then. Both pops share a stored day key: the first call on a new day resets both daily counters
 * and the scan flag, and each call increments its own counter before checking it, so each dialog
 * shows at most three times a day.
 */
package com.peltator.gif.utils

import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentManager

import com.common.component.utils.PreferencesUtil
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.ui.dialog.ChildrenActivityDialog
import com.peltator.gif.ui.dialog.ChildrenHomeDialog
import com.peltator.gif.ui.dialog.ChildrenSearchCipherDialog

import java.util.Calendar

object ChildrenActivityHelper {
    private const val ACTIVITY_61_ALL_SWITCH = "activity_61_all_switch"

    /**
     * The shown code only ever sets this to true, and only from the async callback.
     */
    var CHILDREN_ACTIVITY_TOGGLE = false

    const val HAS_SCAN_ACTIVITY = "has_scan_activity"
    private const val TODAY_RESULT_POP_COUNT = "today_result_pop_count"
    private const val TODAY_HOME_POP_COUNT = "today_home_pop_count"
    const val LAST_DAY_VALUE = "last_day_value"
    const val GIF_PATH = "gif_path"

    const val SHOW_POP_HOME = "show_pop_home"


    fun initActivityToggle(activityAvailable: () -> Unit) {
        GifApplication.commonService.getKvDataAsync {
            val s = it[ACTIVITY_61_ALL_SWITCH]
            Log.e("-----", "switch $s")
            if (s == "true") {
                CHILDREN_ACTIVITY_TOGGLE = true
                activityAvailable()
            }
        }
    }

    fun showResultPop(
        supportFragmentManager: FragmentManager, path: String?
    ) {
        if (!CHILDREN_ACTIVITY_TOGGLE) {
            return
        }
        // The day key is the year followed directly by the day of the year, with no separator.
        val curValue = "" + Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance()
            .get(Calendar.DAY_OF_YEAR)
        val lastValue = PreferencesUtil.getString(LAST_DAY_VALUE, "")
        if (lastValue == curValue) {
            PreferencesUtil.saveValue(
                TODAY_RESULT_POP_COUNT,
                PreferencesUtil.getInt(TODAY_RESULT_POP_COUNT) + 1
            )
        } else {
            // On a new day this call counts as the first result pop, and the home count restarts
            // at 0.
            PreferencesUtil.saveValue(HAS_SCAN_ACTIVITY, false)
            PreferencesUtil.saveValue(TODAY_RESULT_POP_COUNT, 1)
            PreferencesUtil.saveValue(TODAY_HOME_POP_COUNT, 0)
            PreferencesUtil.saveValue(LAST_DAY_VALUE, curValue)
        }
        // Once HAS_SCAN_ACTIVITY is stored as true, the result pop stays hidden for the rest of
        // that day. The path reaches the dialog under GIF_PATH.
        if (!PreferencesUtil.getBoolean(HAS_SCAN_ACTIVITY, false) && PreferencesUtil.getInt(
                TODAY_RESULT_POP_COUNT
            ) <= 3
        ) {
            ChildrenActivityDialog().apply {
                arguments = Bundle().apply {
                    putString(GIF_PATH, path)
                }
            }.setAnimStyle(R.style.normalAnimationDialog).setDimAmout(0.7f).setShowBottom(false)
                .showAllowingStateLoss(supportFragmentManager)
        }
    }

    fun showHomePop(
        supportFragmentManager: FragmentManager
    ) {
        if (!CHILDREN_ACTIVITY_TOGGLE) {
            return
        }
        val curValue = "" + Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance()
            .get(Calendar.DAY_OF_YEAR)
        val lastValue = PreferencesUtil.getString(LAST_DAY_VALUE, "")
        if (lastValue == curValue) {
            PreferencesUtil.saveValue(
                TODAY_HOME_POP_COUNT, PreferencesUtil.getInt(
                    TODAY_HOME_POP_COUNT
                ) + 1
            )
        } else {
            // This is the mirror of the result-pop reset: this call counts as the first home pop,
            // and the result count restarts at 0.
            PreferencesUtil.saveValue(TODAY_HOME_POP_COUNT, 1)
            PreferencesUtil.saveValue(HAS_SCAN_ACTIVITY, false)
            PreferencesUtil.saveValue(TODAY_RESULT_POP_COUNT, 0)
            PreferencesUtil.saveValue(LAST_DAY_VALUE, curValue)
        }
        if (PreferencesUtil.getInt(
                TODAY_HOME_POP_COUNT
            ) <= 3
        ) {
            ChildrenHomeDialog().setAnimStyle(R.style.normalAnimationDialog).setDimAmout(0.7f)
                .setShowBottom(false).showAllowingStateLoss(supportFragmentManager)
        }
    }

    /**
     * Shown every time, with no toggle or daily limit check.
     */
    fun showSearchCipherPop(
        supportFragmentManager: FragmentManager, cipher: String?
    ) {
        ChildrenSearchCipherDialog(cipher).setAnimStyle(R.style.normalAnimationDialog)
            .setDimAmout(0.7f).setShowBottom(false).showAllowingStateLoss(supportFragmentManager)
    }
}
