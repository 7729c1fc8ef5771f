package com.qd.ui.biz

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Server paths and dates as the screens show them. */
object QdUtils {
    /** The stored file's name: the text after the last "=" of its server address. */
    @JvmStatic
    fun getImageOnServer(path: String?): String? = path?.substringAfterLast("=")

    /** A date as 2020年01月31日. */
    @JvmStatic
    fun transToChString(time: Long): String = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(Date(time))

    /** A date and time as 2020-01-31 08:00, the form the date picker takes. */
    @JvmStatic
    fun transToString(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time))
}
