/*
 * Wraps a Retrofit call in a small DSL. request builds an Execute, and the block sets its flags
 * and handlers and calls Execute.request. That call shows the loading dialog and forwards
 * asyncCall's success, error and complete outcomes to the handlers. A single loadingDialog is
 * shared by every request and is dropped after each dismissal.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import android.content.Context

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.LoadingDialog

import retrofit2.Call

/**
 * 网络请求工具类
 */
object Network {

    /**
     * Created by showDialog with the first context it receives; set back to null by dismissDialog
     * so that the next request builds a new one.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * 请求
     * @param block Execute<T>.() -> Unit
     */
    fun <T> request(block: Execute<T>.() -> Unit) {
        Execute<T>().apply(block)
    }

    /**
     * 显示加载框
     * @param context Context
     * @param call Call<T>
     */
    fun <T> showDialog(context: Context, call: Call<T>) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        // A non-Activity context still creates the dialog, but the dialog is not shown.
        if (context is Activity) {
            loadingDialog?.show()
        }
    }

    /**
     * 隐藏加载框
     */
    fun dismissDialog() {
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleared even when dismiss throws, so the next showDialog always creates a fresh
            // dialog.
            loadingDialog = null
        }
    }

    class Execute<T> {
        var showDialog = true
        var showErrorToast = true
        /**
         * These handlers are read when asyncCall invokes its lambdas, not when request is called.
         */
        private var successBlock: ((T) -> Unit)? = null
        private var errorBlock: ((ApiException) -> Unit)? = null
        private var completeBlock: (() -> Unit)? = null
        private var codeSuccessBlock: (() -> Unit)? = null

        /**
         * 请求
         * @param context Context
         * @param call Call<BaseResp<T>>
         */
        fun request(context: Context, call: Call<BaseResp<T>>) {
            if (showDialog) {
                Network.showDialog(context, call)
            }
            // codeSuccessBlock runs for every successful result, while successBlock runs only when
            // data is non-null; a success with null data triggers onCodeSuccess alone.
            call.asyncCall(success = { result ->
                codeSuccessBlock?.invoke()
                result.data?.let {
                    successBlock?.invoke(it)
                }
            }, error = {
                if (showErrorToast) {
                    // The toast shows ApiException.msg unless showErrorToast was set to false;
                    // errorBlock runs in either case.
                    ToastUtils.showToast(context, it.msg)
                }
                errorBlock?.invoke(it)
            }, complete = {
                dismissDialog()
                completeBlock?.invoke()
            })
        }

        /**
         * 接口返回码成功
         * @param block () -> Unit
         */
        fun onCodeSuccess(block: () -> Unit) {
            codeSuccessBlock = block
        }

        /**
         * 成功回调
         * @param block (T) -> Unit
         */
        fun onSuccess(block: (T) -> Unit) {
            successBlock = block
        }

        /**
         * 错误回调
         * @param errorBlock (ApiException) -> Unit
         */
        fun onError(errorBlock: (ApiException) -> Unit) {
            this.errorBlock = errorBlock
        }

        /**
         * 完成回调
         * @param completeBlock () -> Unit
         */
        fun onComplete(completeBlock: () -> Unit) {
            this.completeBlock = completeBlock
        }

    }

}
