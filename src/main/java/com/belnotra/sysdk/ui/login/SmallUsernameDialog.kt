/*
 * Shows the logged-in account's alt list and lets the player log in as one of them, create a new
 * one, or switch account. ListAdapter reads the same mSmallUsernameList that initData fills and
 * that a successful add replaces in place, so a tapped row's position indexes straight into it.
 * Tapping a row sends an MD5-signed alt-login request, and its error flags decide which follow-up
 * dialog replaces this one.
 */
package com.belnotra.sysdk.ui.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils

class SmallUsernameDialog : BaseDialog() {

    /**
     * Handed to the base class through getCancelAble; nothing in this class changes it from false.
     */
    private var cancelAble = false //是否可以取消
    private val mwListView: ListView by lazy {
        findView("mw_listView")
    }

    val mSmallUsernameList = arrayListOf<SmallUsername>()

    /**
     * Wraps the same list instance, so edits must be made in place and followed by
     * notifyDataSetChanged for the rows to refresh.
     */
    private val mListAdapter: ListAdapter by lazy {
        ListAdapter(mSmallUsernameList)
    }

    companion object {
        fun newInstance(): SmallUsernameDialog {
            return SmallUsernameDialog()
        }
    }

    override fun getLayoutName() = "mw_small_username"


    override fun getCancelAble() = cancelAble

    override fun initView() {
        val tvUserName: TextView = findView("mw_tv_username")
        tvUserName.text = UserHelper.getUserInfo()?.username
        // The click index i equals the index in mSmallUsernameList because the adapter reads that
        // list directly.
        mwListView.setOnItemClickListener { _, _, i, _ ->  //小号登陆
            smallUsernameLogin(i)
        }
    }


    /**
     * With no stored user or no alt list, the list starts empty; alts created here still show in it.
     */
    override fun initData() {
        UserHelper.getUserInfo()?.list?.let {
            mSmallUsernameList.addAll(it)
        }
        mwListView.adapter = mListAdapter
    }

    override fun initListener() {
        setClickListener("mw_switch_account") {
            switchAccount()
        }

        setClickListener("mw_tv_small_username_tips") {
            DialogUtils.showCommonDialog(mActivity, "创建小号须知", "1.每个游戏最多可创建10个小号，不可删除或修改。",
                    false, confirmListener = { _, d -> d.dismissAllowingStateLoss() })
        }

        setClickListener("mw_tv_add_small_username") {
            showAddSmallUsernameDialog()
        }
    }

    //显示添加小号弹窗
    private fun showAddSmallUsernameDialog() {
        // The limit of 10 is checked against the list held here: with 9 alts the add dialog opens,
        // and with 10 only the toast shows.
        if (mSmallUsernameList.size < 10) {
            val d = AddSmallUsernameDialog()
            // On success the whole list is swapped for the returned one instead of appending one
            // entry.
            d.addSmallUsernameSuccess = { list ->
                mSmallUsernameList.clear()
                mSmallUsernameList.addAll(list)
                mListAdapter.notifyDataSetChanged()
            }
            d.show(mActivity)
        } else {
            showToast("最多只能创建10个小号")
        }
    }

    private fun switchAccount() {
        // Logout runs before the switch callback, so the host sees no stored user when it reacts;
        // this dialog is dismissed last.
        DialogUtils.showCommonDialog(mActivity, "切换账号", "确定切换账号？", confirmListener = { _, d ->
            d.dismissAllowingStateLoss()
            UserHelper.logout()
            //切换账号回调
            CallbackManager.getInstance().switchAccountCallback?.onSwitchAccount()
            dismissAllowingStateLoss()
        })
    }

    //小号登陆
    private fun smallUsernameLogin(position: Int) {
        val smallUser = mSmallUsernameList[position]
        // Fields are joined in a fixed order, with the client key appended directly after
        // machine_code and no separator. A null uid or token is written as the text null by the
        // string template.
        val paramsValue = "uid=${UserHelper.getUserInfo()?.uid}&app_uid=${smallUser.app_uid}&token=${UserHelper.getUserInfo()?.token}&appid=${SdkConstants.APP_ID}&system=${SdkConstants.SYSTEM}&machine_code=${DeviceConstant.mathine_code}${SdkConstants.CLIENT_KEY}"
        val sign = MD5Util.getMD5(paramsValue)
        // Because showErrorToast is false, every error goes through this branch chain. The first
        // matching flag wins, and only an unmatched error shows e.msg as a toast.
        request(RetrofitClient.api.smallUsernameLogin(app_uid = smallUser.app_uid, sign = sign), { e ->
            if (e.isSmallLoginNotRealNameOver1h) {
                dismissAllowingStateLoss()
                DialogUtils.showCommonDialog2(mActivity, "试玩模式结束",
                        "你已经试玩超过" + Config.initEntity?.try_play_duration + "小时，根据国家规定，需要进行实名登记" +
                                "才能继续玩游戏，请进行实名登记。", "退出游戏", "去认证",
                        { _, d -> d.dismissAllowingStateLoss() }, {
                    _, d ->
                    d.dismissAllowingStateLoss()
                    DialogUtils.showRealNameDialog(mActivity, smallUser, showLater = false)
                })

            } else if (e.isNeedRealName) {
                dismissAllowingStateLoss()
                //强制实名
                if (Config.FORCE_REAL_NAME) {
                    DialogUtils.showRealNameDialog(mActivity, smallUser, showLater = false)
                } else if (Config.VISITOR_MODEL) {
                    DialogUtils.showRealNameDialog(mActivity, smallUser, showLater = true)
                } else {
                    DialogUtils.showRealNameDialog(mActivity, smallUser)
                }
            } else if (e.isTokenOutDate) {
                dismissAllowingStateLoss()
                // An expired token clears the stored user before the login dialog reopens.
                UserHelper.logout()
                DialogUtils.showLoginDialog(mActivity)
            } else if (e.isNotYetOpenService) {
                dismissAllowingStateLoss()
                DialogUtils.showCustomNoticeDialog(mActivity, e.msg)
            } else if (e.isUnderAgeCantLogin) {  //未成年模式下不能登陆
                // Unlike the other branches, this one leaves the alt list open. The times come
                // from the init config and print as null if that config is missing.
                val content = "尊敬的游戏玩家：<br>您好，未成年玩家每日${Config.initEntity?.duration_limit_pram?.game_start}至${Config.initEntity?.duration_limit_pram?.game_end}次日禁止登录游戏，进入" +
                        "<font color='#FA6400'>未成年保护模式</font>，可在<font color='#FA6400'>明日${Config.initEntity?.duration_limit_pram?.game_end}" +
                        "</font>之后重新获得游戏服务。"
                DialogUtils.showAntiAddictionDialog(mActivity, "防沉迷限制", content)
            } else {
                showToast(e.msg)
            }
        }, showErrorToast = false, success = {
            UserHelper.smallUsernameLoginSuccess(it)
            if (it.isShowNoticeDialog()) {//显示公告弹窗
                DialogUtils.showNoticeDialog(mActivity)
            }
            dismissAllowingStateLoss()
        })

    }

    inner class ListAdapter(val smallUsernameList: List<SmallUsername>) : BaseAdapter() {
        override fun getCount(): Int = smallUsernameList.size

        override fun getItem(position: Int): SmallUsername = smallUsernameList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            val holder: VHolder

            // A row is inflated only when no recycled view is given; its holder is cached in the
            // tag so reused rows skip findViewById.
            if (view == null) {
                holder = VHolder()
                view = LayoutInflater.from(mActivity).inflate(
                        ResourceUtils.getLayoutId(mActivity, "mw_item_small_username"),
                        parent, false)

                holder.textView = view.findViewById(
                        ResourceUtils.getViewId(mActivity, "mw_tv_username")
                )
                view.tag = holder
            } else {
                holder = view.tag as VHolder
            }

            holder.textView?.text = smallUsernameList[position].nick_name

            // view is non-null here because both branches either assign it or receive it.
            return view!!
        }

        inner class VHolder {
            var textView: TextView? = null
        }
    }
}
