/*
 * Stores a few app settings in SharedPreferences through SPStaticUtils, using each Key's enum name
 * as the preference key.
 */
package com.torravik.shulian.utils

import com.blankj.utilcode.util.SPStaticUtils

object SP {
    enum class Key {
        FIRST_INSTALL,
        IP,
        CITY,
        TOKEN,
        MOBILE,
    }

    /**
     * 存 string
     */
    fun setString(key: Key, value: String) {
        SPStaticUtils.put(key.name, value)
    }

    /**
     *取 String
     */
    fun getString(key: Key): String {
        return SPStaticUtils.getString(key.name)
    }

    /**
     * 存 Boolean
     */
    fun setBoolean(key: Key, value: Boolean) {
        SPStaticUtils.put(key.name, value)
    }

    fun getBoolean(key: Key): Boolean {
        // An unset flag reads as true, so a flag such as FIRST_INSTALL reads true until false is
        // stored.
        return SPStaticUtils.getBoolean(key.name, true)
    }

    fun isLogin(): Boolean {
        return getString(Key.TOKEN).isNotEmpty()
    }
}
