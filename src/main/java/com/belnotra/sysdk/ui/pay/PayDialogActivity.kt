/*
 * Runs the payment dialog for one PayParams order. The user picks a pay method and can apply a
 * voucher, then the pay request is sent and a pay page can be shown in a WebView. onCreate lays
 * out the views, wires the clicks and calls payInit, and handlePayInit fills in the options from
 * the init result. mPayInitEntity and mVoucherAdapter are set in handlePayInit, so all voucher and
 * method logic depends on that call. doPay reads the chosen method and amount from mCurrentPayType
 * and mRealPayMoney, and each resume polls the result once mOrderId is set.
 */
package com.belnotra.sysdk.ui.pay

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ext.invisible
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.ActivityManager
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.utils.ToastUtils

class PayDialogActivity : Activity() {

    /**
     * Read once from the launch intent on first use. start() puts it under KEY_PAY_PARAMS, and the
     * cast throws if that extra is absent.
     */
    val mPayParams by lazy {
        intent?.getSerializableExtra(KEY_PAY_PARAMS) as PayParams
    }

    /**
     * Lets onResume tell the first resume, which follows onCreate, from later returns to the
     * screen.
     */
    private var mIsFirst = true

    /**
     * True when the platform balance covers the current amount to pay. It decides whether the
     * plat-coin row is enabled and which of its icons shows.
     */
    var mPlatCoinEnable = false

    /**
     * Starts at PAY_TYPE_WECHAT; handlePayInit moves it to the first visible method, and doPay
     * sends it as payType.
     */
    private var mCurrentPayType = PAY_TYPE_WECHAT

    /**
     * Each view is looked up by resource name on first access, so none is touched before
     * setContentView in onCreate.
     */
    private val mIvWechatChecked by lazy { findView<ImageView>("mw_iv_wechat_checked") }
    private val mIvWechatQrChecked by lazy { findView<ImageView>("mw_iv_wechat_qr_checked") }
    private val mIvAliChecked by lazy { findView<ImageView>("mw_iv_ali_checked") }
    private val mIvAliQrChecked by lazy { findView<ImageView>("mw_iv_ali_qr_checked") }

    private val mIvPlatCoinChecked by lazy { findView<ImageView>("mw_iv_plat_coin_checked") }

    val mTvState by lazy { findView<TextView>("mw_tv_state") }
    private val mTvPlatCoinNum by lazy { findView<TextView>("mw_tv_plat_coin_num") }
    private val mTvNeedPayAmount by lazy { findView<TextView>("mw_tv_need_pay_amount") }
    private val mTvVoucherNum by lazy { findView<TextView>("mw_tv_voucher_num") }

    private val mLlPayContent by lazy { findView<LinearLayout>("mw_ll_pay_content") }

    private val mFlWebContent by lazy { findView<FrameLayout>("mw_fl_webView") }
    private val mLlWebContent by lazy { findView<LinearLayout>("mw_fl_webview_content") }

    private val mLlPlatCoin by lazy { findView<LinearLayout>("mw_ll_plat_coin") }
    private val mLlWechat by lazy { findView<LinearLayout>("mw_ll_wechat") }

    private val mLlWechatQr by lazy { findView<LinearLayout>("mw_ll_wechat_qr") }

    private val mLlAli by lazy { findView<LinearLayout>("mw_ll_ali") }

    private val mLlAliQr by lazy { findView<LinearLayout>("mw_ll_ali_qr") }

    private val mListVoucher by lazy { findView<ListView>("mw_listView") }

    private val mLlVoucher by lazy { findView<LinearLayout>("mw_fl_voucher") }
    private val mLlVoucherEmpty by lazy { findView<LinearLayout>("mw_ll_voucher_empty") }

    private val mFlVoucherContent by lazy { findView<LinearLayout>("mw_ll_voucher_content") }

    private val mSelectVoucherTips by lazy { findView<TextView>("mw_tv_select_voucher_tips") }

    private val mTvVoucherMoney by lazy { findView<TextView>("mw_tv_voucher_money") }

    /**
     * Replaced on every loadPayUrl and set only once a page has been shown, which is why onDestroy
     * and loadPayUrl check isInitialized.
     */
    lateinit var webView: WebView

    /**
     * Set by handlePayInit; voucher, method and plat-coin code reads it and would throw before
     * that call.
     */
    private lateinit var mPayInitEntity: PayInitEntity

    private lateinit var mVoucherAdapter: VoucherAdapter

    /**
     * "0" and 0 mean no voucher applied. useVoucher sets both, and clickVoucherBack resets them
     * when nothing is selected.
     */
    var mCouponId: String = "0"
    var mCouponMoney: Int = 0

    /**
     * Amount actually charged: the original price from initData, lowered by useVoucher and never
     * below 0.
     */
    var mRealPayMoney: Float = 0f

    /**
     * Null until an order is created; queryPayResult does nothing while it is null.
     */
    var mOrderId:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SCREEN_TYPE 1 picks the landscape layout; any other value uses portrait.
        setContentView(ResourceUtils.getLayoutId(this, if (SdkConstants.SCREEN_TYPE == 1) "mw_pay_horizontal" else "mw_pay_portrait"))
        initView()
        initListener()
        initData()
        // Registered here and removed in onDestroy, so the manager holds this activity only while
        // it is alive.
        ActivityManager.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its container before destroy; both steps are skipped if no
        // page was ever loaded.
        if (this::webView.isInitialized) {
            mFlWebContent.removeAllViews()
            webView.destroy()
        }
        ActivityManager.removeActivity(this)
    }

    override fun onResume() {
        super.onResume()
        // Skipped on the first resume right after onCreate. On later resumes with PAY_TYPE_WECHAT
        // selected, coming back hides the web and voucher panels and shows the method list again.
        // The result query runs on every resume.
        if (!mIsFirst && mCurrentPayType == PAY_TYPE_WECHAT)
            showPayContent()
        queryPayResult()
        mIsFirst = false
    }

    private fun initView() {
        val llContent = findView<LinearLayout>("ll_content")
        val params = llContent.layoutParams
        if (SdkConstants.SCREEN_TYPE == 1) {//横屏
            // Landscape sets the height to 87% of the screen height and the width to 1.48 times
            // that height. For example, a screen height of 1080 gives 939 by 1389.
            params.height = (ScreenUtils.getScreenHeight(this) * 0.87f).toInt()
            params.width = (params.height * 1.48f).toInt()
        } else {//竖屏
            // Portrait fixes only the width, at 92% of the screen width; the height stays as the
            // layout defines it.
            params.width = (ScreenUtils.getScreenWidth(this) * 0.92f).toInt()
        }

        //动态设置代金券列表高度
        llContent.post {
            // Posted because llContent.height is known only after layout. The list gets the
            // container height minus 94dp.
            mListVoucher.let {
                val params = mListVoucher.layoutParams
                params.height = llContent.height - ScreenUtils.dp2px(this, 94f)
                it.layoutParams = params
            }
        }

        mTvVoucherNum.background = getShape()

        // Shows the original price until a voucher is applied.
        mTvNeedPayAmount.text = "¥${mPayParams.origPrice}"

        //初始化时不显示选择项
        mLlPayContent.invisible()
        mTvState.visible()

        // Only vouchers whose isUse() is true react to taps. Tapping the selected one clears the
        // selection to -1, and tapping another selects it and shows its money in the tip.
        // Selecting alone does not change the amount; useVoucher applies it.
        mListVoucher.setOnItemClickListener { parent, view, position, id ->
            if (mPayInitEntity.voucher_list[position].isUse() == true) {//不可用无效点击
                val tips: String
                if (mVoucherAdapter.selectPosition == position) {//点击已选中的item
                    mVoucherAdapter.selectPosition = -1
                    tips = "已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>"
                } else {
                    tips = "已选择<font color ='#FA6400'>1</font>张，可抵扣<font color ='#FA6400'>¥${mPayInitEntity.voucher_list[position].money}</font>"
                    mVoucherAdapter.selectPosition = position
                }
                mVoucherAdapter.notifyDataSetChanged()
                // FROM_HTML_MODE_LEGACY exists from API 24; older versions use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mSelectVoucherTips.text = Html.fromHtml(tips, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    mSelectVoucherTips.text = Html.fromHtml(tips)
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSelectVoucherTips.text = Html.fromHtml("已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>", Html.FROM_HTML_MODE_LEGACY)
        } else {
            mSelectVoucherTips.text = Html.fromHtml("已选择<font color ='#FA6400'>0</font>张，可抵扣<font color ='#FA6400'>¥0</font>")
        }
    }

    private fun initListener() {
        //pay
        setClickListener("mw_tv_pay") {
            doPay()
        }

        setClickListener("mw_ll_wechat") {
            selectPayType(PAY_TYPE_WECHAT)
        }

        setClickListener("mw_ll_wechat_qr") {
            selectPayType(PAY_TYPE_WECHAT_QR)
        }

        setClickListener("mw_ll_ali") {
            selectPayType(PAY_TYPE_ALI)
        }

        setClickListener("mw_ll_ali_qr") {
            selectPayType(PAY_TYPE_ALI_QR)
        }

        setClickListener("mw_ll_plat_coin") {
            selectPayType(PAY_TYPE_PLAT_COIN)
        }

        // mw_ll_voucher opens the voucher panel. Its back button returns without applying a
        // voucher, and its close button finishes the whole activity.
        setClickListener("mw_ll_voucher") {
            showVoucher()
        }

        //代金券返回
        setClickListener("mw_iv_voucher_back") {
            clickVoucherBack()
        }

        //代金券关闭
        setClickListener("mw_iv_voucher_close") { finish() }

        //pay close
        setClickListener("mw_iv_pay_back") { finish() }
        setClickListener("mw_iv_pay_close") { finish() }

        //webview
        setClickListener("mw_pay_iv_close") { finish() }
        // Back in the web panel returns to the method list; the WebView itself stays until the
        // next load or onDestroy.
        setClickListener("mw_pay_iv_back") { showPayContent() }

        //使用代金券
        setClickListener("mw_tv_use_voucher") { useVoucher() }

        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(this, true)
        }
    }

    private fun initData() {
        mPayParams.let {
            findView<TextView>("mw_tv_product_name").text = "商品名称：${it.productNAME}"
            findView<TextView>("mw_tv_amount").text = "¥${it.origPrice}"
            // Until a voucher is applied, the charged amount equals the original price.
            mRealPayMoney = it.origPrice
        }
        payInit()
    }

    /**
     * 支付初始化
     */
    fun payInit() {
        // The signature is the MD5 of appid, amount, token and uid as a query string, with
        // CLIENT_KEY appended directly and no separator. With no stored user, the string templates
        // put the text null in place of token and uid.
        val sign = MD5Util.getMD5("appid=${SdkConstants.APP_ID}&amount=${mPayParams.origPrice}&token=${UserHelper.getUserInfo()?.token}&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}")
        Network.request(PayInitRequest(this, sign))
    }

    /**
     * 处理支付初始化结果
     */
    fun handlePayInit(it: PayInitEntity) {
        // Each method row is shown only if its get…Visible() is true. The plat-coin row is enabled
        // only when platform_money covers the original price, so a balance of 5 against a price of
        // 6 leaves it greyed out.
        mPayInitEntity = it
        mTvState.gone()
        mLlPayContent.visible()
        mTvVoucherNum.text = "${it.voucher_num}张可用"
        mTvPlatCoinNum.text = "(余额${it.platform_money}元)"
        mLlPlatCoin.visibility = if (it.getPlatCoinVisible()) View.VISIBLE else View.GONE
        mLlWechat.visibility = if (it.getWechatVisible()) View.VISIBLE else View.GONE
        mLlWechatQr.visibility = if (it.getWechatQrVisible()) View.VISIBLE else View.GONE
        mLlAli.visibility = if (it.getAliVisible()) View.VISIBLE else View.GONE
        mLlAliQr.visibility = if (it.getAliQrVisible()) View.VISIBLE else View.GONE
        mPlatCoinEnable = it.platform_money >= mPayParams.origPrice
        mLlPlatCoin.isEnabled = mPlatCoinEnable
        mIvPlatCoinChecked.setImageResource(ResourceUtils.getDrawableId(this, if (mPlatCoinEnable) "mw_ic_pay_select_nor" else "mw_ic_pay_un_select"))

        //默认选中第一个可见的支付方式
        if (!it.getWechatVisible())
            selectPayType(PAY_TYPE_WECHAT_QR)
        if (!it.getWechatVisible() && !it.getWechatQrVisible())
            selectPayType(PAY_TYPE_ALI)
        if (!it.getWechatVisible() && !it.getWechatQrVisible() && !it.getAliVisible())
            selectPayType(PAY_TYPE_ALI_QR)

        // The adapter is created only here, so voucher taps, back and use all rely on the init
        // result having arrived.
        mVoucherAdapter = VoucherAdapter(this, it.voucher_list)
        mListVoucher.adapter = mVoucherAdapter
    }

    /**
     * 发起支付
     */
    private fun doPay() {
        // PAY_TYPE_WECHAT requires the app to be installed; every other type goes straight to the
        // request.
        if (mCurrentPayType == PAY_TYPE_WECHAT && !AppUtils.isWeixinAvilible(this)) {
            ToastUtils.showToast(this, "请安装最新版微信")
        } else {
            // The amount field is mRealPayMoney, so an applied voucher lowers what is charged.
            // CLIENT_KEY follows extend with no separator. DoPayRequest receives this activity,
            // which DoPayErrorCallback uses for its dialogs.
            val params = "deviceType=1&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}" +
                    "&uid=${UserHelper.getUserInfo()?.uid}&app_uid=${UserHelper.getSmallUserInfo()?.app_uid}" +
                    "&serverID=${mPayParams.serverID}&serverNAME=${mPayParams.serverNAME}" +
                    "&roleID=${mPayParams.roleID}&roleNAME=${mPayParams.roleNAME}" +
                    "&productID=${mPayParams.productID}&productNAME=${mPayParams.productNAME}" +
                    "&payType=$mCurrentPayType&payMode=1&amount=$mRealPayMoney" +
                    "&extend=${mPayParams.extension}${SdkConstants.CLIENT_KEY}"
            Network.request(DoPayRequest(this, params))
        }
    }

    /**
     * 在WebView中加载支付页面
     */
    fun loadPayUrl(url: String) {
        // Only PAY_TYPE_ALI shows the web title bar with its back and close buttons.
        if (mCurrentPayType == PAY_TYPE_ALI) {
            findView<View>("mw_rl_webview_title").visible()
        } else {
            findView<View>("mw_rl_webview_title").gone()
        }
        mLlPayContent.invisible()
        mLlWebContent.visible()
        mFlWebContent.removeAllViews()
        // A fresh WebView is made for every load. The previous one has already been detached by
        // removeAllViews and is destroyed here.
        if (this::webView.isInitialized) webView.destroy()
        webView = WebView(this)
        initWebView()
        webView.loadUrl(url)
        // Index 0 places the WebView beneath any other children of the frame.
        mFlWebContent.addView(webView, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun initWebView() {
        // Each WebView starts with no cache or history, JavaScript on, cross-file URL access off
        // and mixed content blocked.
        webView.clearCache(true)
        webView.clearHistory()
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.allowFileAccess = true
        webView.isDrawingCacheEnabled = false
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setAppCacheEnabled(true)
        settings.setSavePassword(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // safeBrowsingEnabled exists from API 26.
            settings.safeBrowsingEnabled = true
        }
        settings.textZoom = 100
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
        }
        settings.allowContentAccess = true
        // This later call overrides the earlier setAppCacheEnabled(true), so app cache ends up
        // off.
        settings.setAppCacheEnabled(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Page scripts can call the SdkRepositoryInterface singleton under the name Android.
        webView.addJavascriptInterface(SdkRepositoryInterface.getInstance(), "Android")
        webView.webViewClient = CustomerWebClient()
    }

    /**
     * 选择支付类型
     */
    private fun selectPayType(payType: Int) {
        // Choosing the current type again returns early; otherwise only the new type's icon is
        // marked as selected.
        if (mCurrentPayType == payType) {
            return
        }
        mCurrentPayType = payType
        mIvWechatChecked.setImageResource(ResourceUtils.getDrawableId(this, if (payType == PAY_TYPE_WECHAT) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        mIvWechatQrChecked.setImageResource(ResourceUtils.getDrawableId(this, if (payType == PAY_TYPE_WECHAT_QR) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        mIvAliChecked.setImageResource(ResourceUtils.getDrawableId(this, if (payType == PAY_TYPE_ALI) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        mIvAliQrChecked.setImageResource(ResourceUtils.getDrawableId(this, if (payType == PAY_TYPE_ALI_QR) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))

        // The plat-coin icon has three states: selected, selectable when mPlatCoinEnable is true,
        // or greyed.
        mIvPlatCoinChecked.setImageResource(ResourceUtils.getDrawableId(this, if (payType == PAY_TYPE_PLAT_COIN) "mw_ic_pay_selected" else if (mPlatCoinEnable) "mw_ic_pay_select_nor" else "mw_ic_pay_un_select"))
    }

    /**
     * 第一个可见的支付方式
     */
    private fun firstVisiblePayType() = when {
        // Uses the same order as the defaulting in handlePayInit; ALI_QR is returned when none of
        // the first three is visible.
        mPayInitEntity.getWechatVisible() -> PAY_TYPE_WECHAT
        mPayInitEntity.getWechatQrVisible() -> PAY_TYPE_WECHAT_QR
        mPayInitEntity.getAliVisible() -> PAY_TYPE_ALI
        else -> PAY_TYPE_ALI_QR
    }

    /**
     * 显示支付主界面
     */
    private fun showPayContent() {
        mLlVoucher.gone()
        mLlPayContent.visible()
        mLlWebContent.gone()
    }

    /**
     * 点击代金券返回
     */
    private fun clickVoucherBack() {
        showPayContent()
        // If a voucher is still selected, back keeps the amount from the last useVoucher.
        // Otherwise it restores the original price and plat-coin state, and moves a plat-coin
        // choice to the first visible method.
        if (mVoucherAdapter.selectPosition == -1) {//没有选中代金券，退回时要恢复之前的状态
            mTvVoucherMoney.gone()
            mTvVoucherNum.visible()
            mCouponId = "0"
            mCouponMoney = 0
            mTvNeedPayAmount.text = "¥${mPayParams.origPrice}"

            mRealPayMoney = mPayParams.origPrice
            mPlatCoinEnable = mPayInitEntity.platform_money>=mRealPayMoney
            mLlPlatCoin.isEnabled = mPlatCoinEnable
            mIvPlatCoinChecked.setImageResource(ResourceUtils.getDrawableId(this, if (mPlatCoinEnable) "mw_ic_pay_select_nor" else "mw_ic_pay_un_select"))

            if (mCurrentPayType == PAY_TYPE_PLAT_COIN)
                selectPayType(firstVisiblePayType())
        }
    }

    /**
     * 获取支付成功的状态
     */
    private fun queryPayResult() {
        // Waits 1000 ms, then queries only if mOrderId is set. The sign is the MD5 of orderID and
        // token with CLIENT_KEY appended, using an empty token when no user is stored.
        Handler().postDelayed({
            mOrderId?.let { orderId->
                val sign = MD5Util.getMD5("orderID=$orderId&token=${UserHelper.getUserInfo()?.token?:""}${SdkConstants.CLIENT_KEY}")
                val call = RetrofitClient.api.payQuery(orderId,sign = sign)
                call.asyncCall(PayQueryCallback(this),PayQueryError,PayQueryComplete)
            }
        },1000L)
    }

    /**
     * 显示代金券界面
     */
    private fun showVoucher() {
        mLlVoucher.visible()

        // An empty voucher list shows the empty view instead of the list.
        if (mPayInitEntity.voucher_list.isNotEmpty()) {
            mFlVoucherContent.visible()
            mLlVoucherEmpty.gone()
        } else {
            mFlVoucherContent.gone()
            mLlVoucherEmpty.visible()
        }

        mLlPayContent.invisible()
    }

    /**
     * 使用代金券
     */
    private fun useVoucher() {
        // -1 means no voucher is selected, so the user is prompted instead.
        if (mVoucherAdapter.selectPosition == -1) {
            ToastUtils.showToast(this, "请选择要使用的代金券")
        } else {
            showPayContent()

            val needPayAmount = mPayParams.origPrice
            val voucherMoney = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].money

            // A voucher worth at least the price makes the amount 0; for example, 10 against a
            // price of 6 charges 0.
            if (voucherMoney.toFloat() >= needPayAmount) {//代金券金额超过需支付金额，则需支付0元
                mTvNeedPayAmount.text = "¥0"
                mRealPayMoney = 0f
            } else {
                // BigDecimal subtracts on decimal digits, so 9.9 minus 5 gives 4.9.
                mRealPayMoney = (needPayAmount.toBigDecimal() - voucherMoney.toBigDecimal()).toFloat()
                mTvNeedPayAmount.text = "¥$mRealPayMoney"
            }
            mCouponId = mPayInitEntity.voucher_list[mVoucherAdapter.selectPosition].id
            mCouponMoney = voucherMoney

            mTvVoucherNum.gone()
            mTvVoucherMoney.visible()
            mTvVoucherMoney.text = "¥$voucherMoney"

            // Re-checks plat coin for the new amount. A disabled row is enabled when the balance
            // covers a non-zero amount, for example price 30, voucher 15 and balance 20. An
            // enabled row is disabled when the balance falls short, and a plat-coin choice then
            // moves to the first visible method. A zero amount leaves a disabled row disabled.
            if (!mLlPlatCoin.isEnabled&&mRealPayMoney!=0f) {
                if (mPayInitEntity.platform_money >= mRealPayMoney) {
                    mLlPlatCoin.isEnabled = true
                    mPlatCoinEnable = true
                    mIvPlatCoinChecked.setImageResource(ResourceUtils.getDrawableId(this, "mw_ic_pay_select_nor"))
                }
            } else if (mLlPlatCoin.isEnabled && mPayInitEntity.platform_money < mRealPayMoney) {
                mLlPlatCoin.isEnabled = false
                mPlatCoinEnable = false
                mIvPlatCoinChecked.setImageResource(ResourceUtils.getDrawableId(this, "mw_ic_pay_un_select"))
                if (mCurrentPayType == PAY_TYPE_PLAT_COIN)
                    selectPayType(firstVisiblePayType())
            }
        }
    }

    private fun setClickListener(name: String, click: (view: View) -> Unit) {
        findView<View>(name).clickListener { click(it) }
    }

    /**
     * IDs are resolved from the given name through ResourceUtils rather than from R fields.
     */
    private fun <T : View> findView(viewIdName: String): T {
        return findViewById(ResourceUtils.getViewId(this, viewIdName))
    }

    /**
     * Builds the filled voucher-count badge background with 2dp corners.
     */
    private fun getShape():GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor("#FA6400"))
        drawable.cornerRadius = ScreenUtils.dp2px(this, 2f).toFloat()
        return drawable
    }

    companion object {
        const val KEY_PAY_PARAMS = "key_pay_params"

        /**
         * These values are sent as payType by doPay.
         */
        const val PAY_TYPE_WECHAT = 4
        const val PAY_TYPE_WECHAT_QR = 3
        const val PAY_TYPE_ALI = 2
        const val PAY_TYPE_ALI_QR = 1
        const val PAY_TYPE_PLAT_COIN = 10

        fun start(context: Context, payParams: PayParams) {
            // The extra is read back through getSerializableExtra into mPayParams.
            context.startActivity(Intent(context, PayDialogActivity::class.java).putExtra(KEY_PAY_PARAMS, payParams))
        }
    }

    /**
     * Both overloads apply the same rule; newer WebView versions call the WebResourceRequest one.
     */
    inner class CustomerWebClient : WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            Logger.i("shouldOverrideUrlLoading", url)
            // http and https URLs not ending in .apk load in place. Anything else goes to
            // ACTION_VIEW, and a missing handler is caught and only printed. Returning true on
            // every path stops the WebView from continuing the original navigation itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (!url.endsWith(".apk")) {
                    view.loadUrl(url)
                    return true
                }
            }
            try {
                val intent = Intent(Intent.ACTION_VIEW, request.url)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.i("shouldOverrideUrlLoading", url)
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (!url.endsWith(".apk")) {
                    view.loadUrl(url)
                    return true
                }
            }
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

    }

}
