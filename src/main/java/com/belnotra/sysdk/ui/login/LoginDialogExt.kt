/*
 * Builds pieces of LoginDialog outside the class: the saved-account popup and the text watchers
 * for the username and password fields. Each one reads and writes the dialog's fields directly.
 * Deleting an entry removes it from the database by username and from mDbUsernameList.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.TextWatchDsl
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.AccountPopupWindow

/**
 * 账号下拉列表：选中填入账号密码，删除时同时删除数据库中的账号
 */
internal fun usernamePopupFactory(dialog: LoginDialog): AccountPopupWindow =
    AccountPopupWindow(dialog.mActivity, dialog.mDbUsernameList, onSelect = {
        dialog.mEtUsername.setText(it.username)
        dialog.mEtPwd.setText(it.pwd)
        // 填入保存的密码时不显示明文按钮
        dialog.mIvPwdVisible.visibility = if (it.pwd.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
        dialog.closeAccountPop()
    }, onDelete = {
        val dao = UserInfoDao(dialog.mActivity)
        dao.deleteByName(it.username)
        dao.closeDataBase()
        dialog.mDbUsernameList.remove(it)
    }).apply {
        // Restores the down arrow whenever the popup is dismissed.
        setOnDismissListener {
            dialog.mIvUsernameMore.setImageResource(ResourceUtils.getDrawableId(dialog.mActivity, "mw_ic_arrow_down"))
        }
    }

/**
 * 账号不为空时显示清除按钮
 */
internal fun usernameWatcher(dialog: LoginDialog): TextWatchDsl.() -> Unit = {
    afterTextChanged {
        // Null or empty text hides the clear button, and any character shows it.
        dialog.mIvUsernameClear.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

/**
 * 玩家修改密码后显示明文按钮（initData预填时界面尚未resume，不显示）
 */
internal fun pwdWatcher(dialog: LoginDialog): TextWatchDsl.() -> Unit = {
    afterTextChanged {
        // isResumed is still false while initData pre-fills a saved password, so only later edits
        // show the toggle.
        if (dialog.isResumed) {
            dialog.mIvPwdVisible.visible()
        }
    }
}
