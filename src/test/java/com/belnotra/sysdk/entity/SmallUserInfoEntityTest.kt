/*
 * Tests the rules that decide whether login notices appear. These rules read and write daily flags
 * and seen notice ids through PreferencesHelper. setUp hands ContextProvider the application
 * context before any helper call. user() fixes every other constructor argument so that only the
 * three notice fields change between cases.
 */
package com.belnotra.sysdk.entity

import com.belnotra.sysdk.common.java.ContextProvider
import com.belnotra.sysdk.utils.PreferencesHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmallUserInfoEntityTest {

    @Before
    fun setUp() {
        ContextProvider.context = RuntimeEnvironment.getApplication()
    }

    private fun notice(id: String) = NoticeEntity(id, "title$id", "content$id")

    private fun user(n1: NoticeEntity? = null, n2: List<NoticeEntity>? = null, n3: List<NoticeEntity>? = null) =
        SmallUserInfoEntity("1001", "u", "2001", "", "t", 0, "", 0, 0, "", "", n1, n2, n3, 0)

    @Test
    fun notice1ShowsOncePerDay() {
        assertTrue(user(n1 = notice("1")).isShowNoticeDialog())
        // Once notice 1's flag is set, the same notice is not shown again. A user with no notices
        // never needs the dialog.
        PreferencesHelper.setShowNotice1()
        assertFalse(user(n1 = notice("1")).isShowNoticeDialog())
        assertFalse(user().isShowNoticeDialog())
    }

    @Test
    fun notice2ShowsUnseenIdsAndStoresTheFlagOnlyForTheLastOne() {
        val two = user(n2 = listOf(notice("1"), notice("2")))
        // True while any of ids 1 and 2 is unseen.
        assertTrue(two.isShowNotice2Dialog())
        // Checking alone stores no notice 2 flag while two ids are unseen.
        assertFalse(PreferencesHelper.isShowNotice2())
        PreferencesHelper.addNoticeIds(listOf("1"), listOf())
        // With id 1 seen, only id 2 is left. The check is still true and now stores the notice 2
        // flag.
        assertTrue(two.isShowNotice2Dialog())
        assertTrue(PreferencesHelper.isShowNotice2())
        PreferencesHelper.addNoticeIds(listOf("2"), listOf())
        // With both ids seen, nothing is left to show.
        assertFalse(two.isShowNotice2Dialog())
    }

    @Test
    fun noticeChecksShortCircuitWithNotice3BeforeNotice2() {
        val all = user(n1 = notice("1"), n2 = listOf(notice("5")), n3 = listOf(notice("6")))
        // Notice 1 alone makes this true, and the check stops there, storing neither the notice 3
        // nor the notice 2 flag.
        assertTrue(all.isShowNoticeDialog())
        assertFalse(PreferencesHelper.isShowNotice3())
        assertFalse(PreferencesHelper.isShowNotice2())
        PreferencesHelper.setShowNotice1()
        // With notice 1 done, notice 3 is checked next and its flag is stored. Notice 2 is never
        // reached, so its flag stays unset.
        assertTrue(all.isShowNoticeDialog())
        assertTrue(PreferencesHelper.isShowNotice3())
        assertFalse(PreferencesHelper.isShowNotice2())
    }
}
