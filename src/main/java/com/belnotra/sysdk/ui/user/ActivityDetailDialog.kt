/*
 * Shows one activity entry, passed in through the arguments, inside a dialog. On initData it first
 * reports the entry as read; for a nonzero level it then fetches the full detail from the server,
 * and for level 0 it renders the title, time and HTML already held in the entity. Content goes
 * into a newly created WebView placed in the frame, after inline styles are injected into img and
 * p tags. Once the read report succeeds, page 1 of the activity list is fetched again to decide
 * whether to store the newest id and hide the floating view's red point.
 */
package com.belnotra.sysdk.ui.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.PreferencesHelper
import com.belnotra.sysdk.utils.ScreenUtils

class ActivityDetailDialog : BaseDialog() {

    private val tvActivityTitle: TextView by lazy { findView("mw_tv_activity_title") }
    private val tvTime: TextView by lazy { findView("mw_tv_time") }
    private val flWebView: FrameLayout by lazy { findView("fl_webView") }
    private var mWebView: WebView? = null

    companion object {
        const val WEB_STYLE = "<style>p {color:#666666;} </style>"

        /**
         * The entity is stored under "activityEntity", the key the lazy property below reads back;
         * a dialog built without this factory has null arguments, and that cast fails on first
         * access.
         */
        fun newInstance(activityEntity: ActivityEntity): ActivityDetailDialog {
            val activityDetailDialog = ActivityDetailDialog()
            val bundle = Bundle()
            bundle.putSerializable("activityEntity", activityEntity)
            activityDetailDialog.arguments = bundle
            return activityDetailDialog
        }
    }

    override fun getLayoutName(): String = "mw_activity_detail"

    override fun initView() {
        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }
    }

    /**
     * Back reopens the activity list dialog through the onBackPressed override, while dismiss just
     * closes this dialog.
     */
    override fun initListener() {
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
        setClickListener("mw_tv_dismiss") {
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        // Runs before either branch, so the read report is sent for every level.
        readActivity()
        if (activityEntity.level != 0) {
            getDetailInfo(activityEntity)
        } else {
            tvActivityTitle.text = activityEntity.title
            tvTime.text = "发布时间：${activityEntity.add_time}"
            // Clearing the frame first keeps only the WebView created here inside it.
            flWebView.removeAllViews()
            mWebView = WebView(mActivity)
            mWebView?.isVerticalScrollBarEnabled = false
            mWebView?.initSetting()
            // WEB_STYLE is prepended so paragraph text renders in the grey set by that rule.
            mWebView?.loadDataWithBaseURL(null, WEB_STYLE + adaptation(activityEntity.content), "text/html", "utf-8", null)
            flWebView.addView(mWebView, 0, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

    }

    /**
     * level对应的标签颜色，未列出的level使用#2D9E98
     * 1节日活动 #cdFF7A00
     * 2开服活动 #cd00DABF
     * 3其它活动 #cdA870FF
     * 4转游活动 #cd0092FF
     * 5充值活动 #cdF7B500
     */
    val levelColorMap = mapOf(1 to "#cdFF7A00", 2 to "#cd00DABF", 3 to "#cdA870FF", 4 to "#cd0092FF", 5 to "#cdF7B500")
    private val activityEntity: ActivityEntity by lazy { arguments?.getSerializable("activityEntity") as ActivityEntity }

    private fun getDetailInfo(activityEntity: ActivityEntity) {
        // The signature is the MD5 of the query string with the client key appended directly, with
        // no separator.
        val verifyStr = MD5Util.md5("appid=${SdkConstants.APP_ID}&activity_id=${activityEntity.id}${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.getActivityDetail(activityEntity.id, verifyStr)) {
            tvActivityTitle.visible()
            tvTime.visible()
            tvActivityTitle.text = it.title
            // For a nonzero level, add_time is read as seconds and multiplied by 1000 to get
            // milliseconds, e.g. "1700000000" becomes 1700000000000; for level 0 the raw string is
            // shown.
            tvTime.text = if (it.level != 0) "发布时间：${DateFormatUtils.formatTimeStamp(it.add_time.toLong().times(1000), "yyyy-MM-dd HH:mm:ss")}" else "发布时间：${it.add_time}"
            val tvDetailTag = findView<TextView>("mw_tv_detail_tag")
            // Levels missing from levelColorMap, such as 0 or 9, give null, so getShape falls back
            // to its default colour.
            tvDetailTag.background = getShape(levelColorMap[it.level])
            tvDetailTag.text = when (it.level) {
                9 -> "游戏攻略"
                1 -> "节日活动"
                2 -> "开服活动"
                3 -> "其它活动"
                4 -> "转游活动"
                5 -> "充值活动"
                else -> "公告"
            }
            flWebView.removeAllViews()
            mWebView = WebView(mActivity)
            mWebView?.isVerticalScrollBarEnabled = false
            mWebView?.initSetting()
            mWebView?.loadDataWithBaseURL(null, WEB_STYLE + adaptation(it.content), "text/html", "utf-8", null)
            flWebView.addView(mWebView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Color.parseColor reads the eight-digit map values as #AARRGGBB, so their leading "cd" is the
     * alpha; a string it cannot parse makes it throw.
     */
    private fun getShape(colorString: String?): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(Color.parseColor(colorString ?: "#2D9E98"))
        gradientDrawable.cornerRadius = ScreenUtils.dp2px(mActivity, 2f).toFloat()
        return gradientDrawable
    }

    /**
     * The styles are added by plain text replacement on every occurrence of the tag openings, not
     * by parsing the HTML.
     */
    private fun adaptation(html: String): String {
        val adjusted = html.replace("<img", "<img style=\"display:        ;max-width:100%;\"")
        return adjusted.replace("<p", "<p style=\"margin:0 auto;\"")
    }

    override fun onBackPressed() {
        // The list dialog is shown before the base class handles back, so the user returns to the
        // list.
        DialogUtils.showActivityDialog(mActivity)
        super.onBackPressed()
    }

    private fun readActivity() {
        // The server type is 2 for entries with a nonzero level and 1 for level-0 entries.
        val targetType = if (activityEntity.level != 0) 2 else 1
        val verify = MD5Util.getMD5(
            "appid=${SdkConstants.APP_ID}&target_id=${activityEntity.id}&type=${targetType}" +
                    "&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}"
        )
        // The entry is marked read locally before the request is sent, and this is not undone if
        // the request fails.
        activityEntity.is_read = 1
        // Runs silently; only a success without data triggers the red point check.
        request(
            RetrofitClient.api.readActivity(activityId = activityEntity.id, type = targetType, sign = verify),
            isShowLoading = false,
            isShowError = false,
            successNoDataBlock = {
                checkRedPoint()
            })
    }


    private fun checkRedPoint() {
        // Only the first page of the list is requested, so only its top entries are checked.
        val signString = "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&page=1${SdkConstants.CLIENT_KEY}"
        request(
            RetrofitClient.api.getActivityList(1, signString = MD5Util.md5(signString)),
            isShowLoading = false,
            isShowError = false,
            successBlock = {
                if (!it.top.isNullOrEmpty()) {
                    checkLastVisible(it.top, it.is_new_id)
                }
            })
    }

    // Remembers the newest activity once read and hides the red point when every top activity is read
    private fun checkLastVisible(top: List<ActivityEntity>, newId: String) {
        // last stays false when newId is absent from top. With A read and B unread and newId A, A
        // is stored but the red point stays visible.
        var last = false
        var isAllRead = true
        top.forEach { entity ->
            if (entity.id == newId) {
                last = entity.isRead
            }
            if (!entity.isRead) {
                isAllRead = false
            }
        }
        if (last) {
            PreferencesHelper.setLastActivityId(newId)
        }
        if (isAllRead) {
            SdkRepositoryInterface.getInstance().hasNewActivity = false
            FloatViewManager.getInstance().floatView.setRedPointVisible(false)
        }
    }

    /**
     * With SCREEN_TYPE 1 the height is 85% of the screen width, e.g. 1080 gives 918; otherwise it
     * is 55% of the screen height.
     */
    override fun getDialogHeight(): Int {
        return if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenWith() * 0.85f).toInt() else (SdkConstants.getScreenHeight() * 0.55f).toInt()
    }

}
