package com.qd.jhtmsdriver

import android.content.Context
import com.qd.api.utils.AppUtils

/**
 * The app's small settings, kept in the "Sp" preferences: the last platform send time, the driver
 * type and the real-name state.
 */
object SpUtil {
    private fun sp() = AppUtils.application().getSharedPreferences("Sp", Context.MODE_PRIVATE)

    @JvmStatic
    fun setSendTime(time: Long) = sp().edit().putLong("sendTime", time).apply()

    @JvmStatic
    fun getSendTime(): Long = sp().getLong("sendTime", 0)

    @JvmStatic
    fun setDrivertype(type: String?) = sp().edit().putString("driverType", type).apply()

    @JvmStatic
    fun getDrivertype(): String? = sp().getString("driverType", "")

    @JvmStatic
    fun setFddStatus(status: Boolean) = sp().edit().putBoolean("fddStatus", status).apply()

    @JvmStatic
    fun getFddStatus(): Boolean = sp().getBoolean("fddStatus", false)

    /** The send interval that the national platform gave for a note. */
    @JvmStatic
    fun setBjcInterval(interval: Long) = sp().edit().putLong("bjcInterval", interval).apply()

    @JvmStatic
    fun getBjcInterval(): Long = sp().getLong("bjcInterval", 0)
}
