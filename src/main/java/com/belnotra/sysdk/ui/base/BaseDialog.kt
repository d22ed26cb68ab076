/*
 * Provides the shared base for SDK dialogs built on the platform DialogFragment. Subclasses name
 * their layout, style and view ids as strings, and ResourceUtils resolves them against mActivity
 * at runtime. onCreate applies the style and the cancel flag. onCreateView inflates the layout and
 * keeps its root layout params. onViewCreated wires the back key and then calls initView,
 * initListener and initData in that order, and onStart sizes the window. Each call made through
 * request is added to mCallStores, which is cleared in onDestroyView.
 */
package com.belnotra.sysdk.ui.base

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.http.CallStores
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog
import retrofit2.Call

/**
 * SDK弹窗基类：按名称加载布局，依次调用initView、initListener、initData
 */
abstract class BaseDialog : DialogFragment() {

    /**
     * Set both by show and by onAttach, so it is ready before onCreate and onCreateView resolve
     * resource names against it.
     */
    lateinit var mActivity: Activity

    /**
     * Holds every call started through request; clear runs in onDestroyView before the view is
     * torn down.
     */
    private val mCallStores = CallStores()

    /** 布局根节点声明的宽高：onStart时窗口按它设置 */
    private lateinit var mRootParams: ViewGroup.LayoutParams

    /**
     * Resource name of the layout, resolved with ResourceUtils.getLayoutId in onCreateView.
     */
    abstract fun getLayoutName(): String

    abstract fun initView()

    abstract fun initListener()

    abstract fun initData()

    /**
     * Style resource name that onCreate passes to setStyle; a subclass may return another name.
     */
    open fun getStyleName() = "mw_style_dialog"

    /**
     * 0为布局根节点声明的高度
     */
    open fun getDialogHeight() = 0

    /**
     * Read in onCreate for isCancelable and again on each back key release, so an override that
     * reads arguments must give the same answer both times.
     */
    open fun getCancelAble() = true

    fun show(activity: Activity) {
        mActivity = activity
        // The tag is the runtime simple class name, so two instances of the same subclass share a
        // tag.
        show(activity.fragmentManager, javaClass.simpleName)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = context as Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, ResourceUtils.getStyleId(mActivity, getStyleName()))
        isCancelable = getCancelAble()
    }

    /**
     * Inflating against a throwaway FrameLayout with attachToRoot false makes the inflater create
     * layout params from the root's declared width and height. onStart then reads them from
     * mRootParams.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(ResourceUtils.getLayoutId(mActivity, getLayoutName()), FrameLayout(mActivity), false)
            .also { mRootParams = it.layoutParams }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside touches never dismiss, whatever getCancelAble returns.
        dialog.setCanceledOnTouchOutside(false)
        // Returning true for every back key event, down and up, consumes it so the platform never
        // cancels the dialog itself. onBackPressed runs once, on the up event, and only when
        // getCancelAble is true.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && getCancelAble()) {
                onBackPressed()
            }
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // Views are set up first, then listeners attach, then data loads; subclasses rely on this
        // order.
        initView()
        initListener()
        initData()
    }

    override fun onStart() {
        super.onStart()
        val height = getDialogHeight()
        // Example: a root declared 300px wide and WRAP_CONTENT tall with getDialogHeight 0 gives
        // setLayout(300, WRAP_CONTENT); with getDialogHeight 500 it gives setLayout(300, 500).
        dialog.window?.setLayout(mRootParams.width, if (height > 0) height else mRootParams.height)
    }

    override fun onDestroyView() {
        // Runs before super so stored calls are handled while the fragment still has its view.
        mCallStores.clear()
        super.onDestroyView()
    }

    /**
     * Closes without a state-loss check, so it does not throw after onSaveInstanceState;
     * subclasses override it to open another dialog first.
     */
    open fun onBackPressed() {
        dismissAllowingStateLoss()
    }

    /**
     * view!! throws if called before onCreateView or after the view is destroyed.
     */
    fun <T : View> findView(name: String): T = view!!.findViewById(ResourceUtils.getViewId(mActivity, name))

    fun setClickListener(name: String, click: (view: View) -> Unit) {
        findView<View>(name).clickListener { click(it) }
    }

    fun showToast(msg: String) = ToastUtils.showToast(mActivity, msg)

    /**
     * 请求：出错时先交给error，showErrorToast时再提示
     */
    fun <T> request(
        call: Call<BaseResp<T>>,
        error: ((ApiException) -> Unit)? = null,
        showErrorToast: Boolean = true,
        success: (T) -> Unit
    ) {
        // Delegates with loading shown and only successBlock set, so a successful response with
        // null data calls nothing.
        request(call, true, showErrorToast, error = error, successBlock = success)
    }

    /**
     * 请求：返回码成功即调用successNoDataBlock，有数据时再调用successBlock
     */
    fun <T> request(
        call: Call<BaseResp<T>>,
        isShowLoading: Boolean,
        isShowError: Boolean,
        successNoDataBlock: (() -> Unit)? = null,
        error: ((ApiException) -> Unit)? = null,
        successBlock: ((T) -> Unit)? = null
    ) {
        // The loading dialog appears before the call is queued and is dismissed from the complete
        // callback.
        val loadingDialog = if (isShowLoading) LoadingDialog(mActivity).apply { show() } else null
        mCallStores.add(call)
        // successNoDataBlock runs for every successful response, and successBlock runs only when
        // data is non-null. On error the caller's handler runs before the optional toast.
        call.asyncCall(success = { resp ->
            successNoDataBlock?.invoke()
            resp.data?.let { successBlock?.invoke(it) }
        }, error = {
            error?.invoke(it)
            if (isShowError) {
                showToast(it.msg)
            }
        }, complete = {
            loadingDialog?.dismiss()
        })
    }
}
