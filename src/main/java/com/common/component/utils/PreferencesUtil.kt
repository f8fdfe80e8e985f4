/*
 * Typed access to one private SharedPreferences file, opened lazily on first use through
 * BaseApplication.application. Getters dispatch on the runtime type of the default value and cast
 * the result back; saveValue dispatches on the value's type the same way.
 */
package com.common.component.utils

import android.content.Context
import android.content.SharedPreferences
import com.common.component.base.BaseApplication

object PreferencesUtil {

    private const val name: String = "gif_key_value"

    // 缓存变量使用lazy延迟初始化
    private val prefs: SharedPreferences  by lazy {
        BaseApplication.application.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * Only Int, String, Long, Float and Boolean are supported; any other default throws
     * IllegalArgumentException. Reading a key stored as another type throws ClassCastException
     * from SharedPreferences.
     */
    fun getValue(key: String, o: Any): Any? {
        return when (o) {
            is Int -> prefs.getInt(key, o)
            is String -> prefs.getString(key, o)
            is Long -> prefs.getLong(key, o)
            is Float -> prefs.getFloat(key, o)
            is Boolean -> prefs.getBoolean(key, o)
            else -> throw IllegalArgumentException("SharedPreferences 类型错误")
        }
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        return getValue(key, default) as String
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return getValue(key, defaultValue) as Int
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long = 0): Long {
        return getValue(key, defaultValue) as Long
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return getValue(key, defaultValue) as Boolean
    }

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return getValue(key, defaultValue) as Float
    }

    @JvmStatic
    fun saveValue(key: String, value: Any) {
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // result or error comes back.
        prefs.edit()
            .run {
                when (value) {
                    is Long -> putLong(key, value)
                    is Int -> putInt(key, value)
                    is String -> putString(key, value)
                    is Float -> putFloat(key, value)
                    is Boolean -> putBoolean(key, value)
                    else -> throw IllegalArgumentException("SharedPreferences 类型错误")
                }
            }
            .apply()
    }

    /**
     * Removes every key in this preferences file, including ones written elsewhere under the same
     * file name.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
