/*
 * Checks the saved-account store on the application context. It covers ordering by last login
 * time, one row per username, removing and deleting accounts, and partial updates that leave other
 * columns untouched. account() derives the password and token from the uid, so a row that got the
 * wrong values would show it.
 */
package com.belnotra.sysdk.database

import com.belnotra.sysdk.entity.UserInfoDaoEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserInfoDaoTest {

    private val dao = UserInfoDao(RuntimeEnvironment.getApplication())

    private fun account(name: String, uid: String, time: String) = UserInfoDaoEntity().apply {
        username = name
        userid = uid
        pwd = "pwd$uid"
        token = "token$uid"
        lastLoginTime = time
    }

    @Test
    fun newestLoginComesFirstAndAUsernameIsStoredOnce() {
        dao.insert(account("amy", "1", "100"))
        dao.insert(account("bob", "2", "200"))
        // Inserting amy again with time 300 replaces her row instead of adding one, and puts her
        // ahead of bob's 200.
        dao.insert(account("amy", "1", "300"))
        // An entity with no username adds no row: the list still has two names.
        dao.insert(UserInfoDaoEntity())
        assertEquals(listOf("amy", "bob"), dao.getUserInfoList().map { it.username })
        assertEquals("amy", dao.getLastLoginUserInfo().username)
        // Keeps only the named account and drops every other row.
        dao.removeToOnlyOne("bob")
        assertEquals(listOf("bob"), dao.getUserInfoList().map { it.username })
        dao.deleteByName("bob")
        // With no rows left, the last-login lookup returns null.
        assertNull(dao.getLastLoginUserInfo())
        // A lookup by a name that is not there still returns an entity, only with a null username.
        assertNull(dao.getUserInfoByName("bob").username)
    }

    @Test
    fun updatesKeepWhatTheyDoNotName() {
        dao.insert(account("amy", "1", "100").apply { nickname = "Amy" })
        dao.updatePwd("1", "newpwd")
        dao.updateMobile("1", "13800000000")
        // update matches on username and changes only the token; lastLoginTime and nickname keep
        // their stored values.
        dao.update(UserInfoDaoEntity().apply { username = "amy"; token = "t2" })
        val amy = dao.queryByUserId("1")
        assertEquals("newpwd", amy.pwd)
        assertEquals("13800000000", amy.mobile)
        assertEquals("t2", amy.token)
        assertEquals("100", amy.lastLoginTime)
        assertEquals("Amy", amy.nickname)
        // An empty uid finds no row and gives null.
        assertNull(dao.queryByUserId(""))
    }
}
