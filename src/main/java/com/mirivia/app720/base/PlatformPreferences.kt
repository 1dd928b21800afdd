package com.mirivia.app720.base

import android.content.Context

/**
 * Settings of the platform (the apps listing), kept in SharedPreferences.
 */
class PlatformPreferences(context: Context)
{
    /**
     * Private to this app; the file name keeps these keys apart from other preference files.
     */
    private val preferences = context.getSharedPreferences("platform", Context.MODE_PRIVATE)

    /** Save date (seconds) of the last stored apps update; 0 before the first. */
    var lastUpdateTime: Long
        get() = preferences.getLong("lastUpdateTime", 0L)
        set(value) = preferences.edit().putLong("lastUpdateTime", value).apply()
}
