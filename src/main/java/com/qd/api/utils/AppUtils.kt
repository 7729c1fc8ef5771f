package com.qd.api.utils

import android.app.Application
import android.content.Context

/** Facts about the installed app. */
object AppUtils {
    /** The installed version name, which the server compares with its latest. */
    @JvmStatic
    fun packageName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The running application, for code that is handed no context. */
    @JvmStatic
    fun application(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
