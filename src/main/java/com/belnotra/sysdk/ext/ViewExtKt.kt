/*
 * Collects small View, EditText, TextView and WebView extensions: visibility shortcuts, a
 * password-masking toggle, a DSL for text watchers and one-call WebView settings setup.
 */
package com.belnotra.sysdk.ext

import android.annotation.SuppressLint
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

fun <T : View> T.visible() {
    visibility = View.VISIBLE
}

fun <T : View> T.invisible() {
    visibility = View.INVISIBLE
}


fun <T : View> T.gone() {
    visibility = View.GONE
}

/**
 * True shows the typed text as plain characters, false masks it as a password.
 */
fun EditText.changeVisible(isVisible: Boolean) {
    if (isVisible) {
        transformationMethod = HideReturnsTransformationMethod.getInstance()
    } else {
        transformationMethod = PasswordTransformationMethod.getInstance()
    }
}

/**
 * Runs init on a fresh TextWatchDsl before registering it, so callbacks must be set inside init to
 * take effect.
 */
fun TextView.addTextChangedListenerDsl(init: TextWatchDsl.() -> Unit) {
    val listener = TextWatchDsl()
    listener.init()
    addTextChangedListener(listener)
}

/**
 * Enables JavaScript, file access, DOM storage and app cache, and sets zoom, layout and encoding
 * options on this WebView's settings.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.initSetting() {
    settings.apply {
        javaScriptEnabled = true// 支持js
        javaScriptCanOpenWindowsAutomatically = true//支持js通过window.open打开窗口
        allowFileAccess = true //设置可以访问文件
        setSupportZoom(true)// 设置可以支持缩放
        builtInZoomControls = true //设置放大缩小
        useWideViewPort = false
        displayZoomControls = false// 隐藏原生的缩放控件
        defaultTextEncodingName = "utf-8"// 设置编码格式
        domStorageEnabled = true// 开启 DOM storage API 功能
        @Suppress("DEPRECATION")
        setGeolocationEnabled(true)//传递给 WebView 一些数据让他知道我们的位置
        // Long.MAX_VALUE leaves the app cache size effectively unbounded.
        setAppCacheMaxSize(Long.MAX_VALUE)// 缓存文件最大值
        layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        loadWithOverviewMode = true
        pluginState = WebSettings.PluginState.ON_DEMAND;
        setAppCacheEnabled(true)
        blockNetworkImage = false// 是否阻塞加载网络图片
        // The check is strictly greater, so mixedContentMode is set only from API 22 up and API 21
        // keeps the default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //允许网络图片和本地图片进行混合
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        //设置文字缩放比例
        textZoom = 90
    }
}
