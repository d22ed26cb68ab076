/*
 * Formats a millisecond timestamp with the given pattern in the China locale, creating a new
 * SimpleDateFormat on every call.
 */
package com.belnotra.sysdk.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatUtils {

    @JvmStatic
    fun formatTimeStamp(timeStamp: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(timeStamp))
}
