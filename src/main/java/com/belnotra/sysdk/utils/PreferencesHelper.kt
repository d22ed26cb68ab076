/*
 * Wraps one private SharedPreferences file holding the last activity id and notice display state.
 * The file is looked up through ContextProvider on every access, so that context must be set
 * before any call. Notice 1 is gated by storing today's date as yyyyMMdd and comparing it on read.
 * Notice 2 and 3 keep sets of shown ids that addNoticeIds grows by union.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import com.belnotra.sysdk.common.java.ContextProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PreferencesHelper {
    private const val NAME = "mw_sdk"
    private const val LAST_ACTIVITY_ID = "last_activity_id"
    private const val NOTICE1_DATE = "notice1_date"
    private const val SHOW_NOTICE2 = "show_notice2"
    private const val SHOW_NOTICE3 = "show_notice3"
    private const val NOTICE2_IDS = "notice2_ids"
    private const val NOTICE3_IDS = "notice3_ids"

    /**
     * This is a getter, not a stored value, so every use fetches the preferences again.
     */
    private val sp get() = ContextProvider.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    private fun today() = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())

    @JvmStatic
    fun getLastActivityId(): String = sp.getString(LAST_ACTIVITY_ID, "0") ?: "0"

    @JvmStatic
    fun setLastActivityId(id: String) = sp.edit().putString(LAST_ACTIVITY_ID, id).apply()

    /**
     * 公告1每天显示一次
     */
    @JvmStatic
    fun isShowNotice1() = sp.getString(NOTICE1_DATE, "") != today()

    @JvmStatic
    fun setShowNotice1() = sp.edit().putString(NOTICE1_DATE, today()).apply()

    @JvmStatic
    fun isShowNotice2() = sp.getBoolean(SHOW_NOTICE2, false)

    @JvmStatic
    fun setShowNotice2() = sp.edit().putBoolean(SHOW_NOTICE2, true).apply()

    @JvmStatic
    fun isShowNotice3() = sp.getBoolean(SHOW_NOTICE3, false)

    @JvmStatic
    fun setShowNotice3() = sp.edit().putBoolean(SHOW_NOTICE3, true).apply()

    @JvmStatic
    fun getNotice2Ids(): List<String> = sp.getStringSet(NOTICE2_IDS, emptySet())!!.toList()

    @JvmStatic
    fun getNotice3Ids(): List<String> = sp.getStringSet(NOTICE3_IDS, emptySet())!!.toList()

    /**
     * 记录已显示的公告2、公告3
     */
    @JvmStatic
    fun addNoticeIds(notice2Ids: List<String>, notice3Ids: List<String>) = sp.edit()
        .putStringSet(NOTICE2_IDS, getNotice2Ids().union(notice2Ids))
        .putStringSet(NOTICE3_IDS, getNotice3Ids().union(notice3Ids))
        .apply()
}
