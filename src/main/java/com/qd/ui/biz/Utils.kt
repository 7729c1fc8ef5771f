/*
 * Stateless helpers that the screens call from Java and Kotlin: text checks by regular expression,
 * GPS and screen queries, date formatting and parsing in the China locale, and a background runner
 * whose Deferred the caller awaits.
 */
package com.qd.ui.biz

import android.content.Context
import android.graphics.Rect
import android.location.LocationManager
import com.qd.api.RestApi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks and conversions shared by the screens.
 */
object Utils {
    @JvmStatic
    fun isMobileNO(mobile: String?): Boolean = mobile != null && Regex("^1[3-9]\\d{9}$").matches(mobile)

    @JvmStatic
    fun isPasswordNO(password: String?): Boolean = password != null && Regex("^\\w{6,18}$").matches(password)

    /**
     * The context must not be null; the !! throws on null.
     */
    @JvmStatic
    fun isGpsEnabled(context: Context?): Boolean =
            (context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    @JvmStatic
    fun getScreen(context: Context?): Rect {
        val metrics = context!!.resources.displayMetrics
        return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Treats values within 1e-7 of zero as zero: 5e-8 counts, 1e-6 does not.
     */
    @JvmStatic
    fun isZero(value: Double): Boolean = Math.abs(value) < 1e-7

    /** Runs the call off the main thread; the caller awaits its value. */
    @JvmStatic
    fun <T> runUiAsync(block: () -> T): Deferred<T> = GlobalScope.async(Dispatchers.IO) { block() }

    /** The address at which the server hands out a stored file. */
    @JvmStatic
    fun getServerImage(path: String): String = RestApi.baseUrl() + "file?path=" + path

    /**
     * null gives an empty string; "a%20b" decodes to "a b", and "+" also becomes a space.
     */
    @JvmStatic
    fun toURLDecoder(url: String?): String = if (url == null) "" else URLDecoder.decode(url, "UTF-8")

    @JvmStatic
    fun getDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time))

    @JvmStatic
    fun getYMDHMDate(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time))

    /** Reads a date written as 2020-01-31 or 20200131; throws when it is neither. */
    @JvmStatic
    fun converToDate(text: String): Date {
        // The dash decides the pattern: "2020-01-31" uses yyyy-MM-dd, and "20200131" uses
        // yyyyMMdd.
        val pattern = if (text.contains("-")) "yyyy-MM-dd" else "yyyyMMdd"
        return SimpleDateFormat(pattern, Locale.CHINA).parse(text)!!
    }

    @JvmStatic
    fun converToString(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)

    /**
     * Digits with at most one decimal part: "12.5" passes, while "-1", "12." and ".5" fail.
     */
    @JvmStatic
    fun isNumeric(text: String?): Boolean = text != null && Regex("^\\d+(\\.\\d+)?$").matches(text)
}
