/*
 * TextWatcher whose three events forward to lambdas registered through functions of the same
 * names. Each registration replaces the earlier lambda, and an event with no lambda registered
 * does nothing.
 */
package com.belnotra.sysdk.ext

import android.text.Editable
import android.text.TextWatcher

/**
 * 用DSL设置回调的TextWatcher
 */
class TextWatchDsl : TextWatcher {
    /**
     * These properties share names with the registering functions; Kotlin keeps them apart because
     * one is a property and the other a function.
     */
    private var afterTextChanged: ((Editable?) -> Unit)? = null
    private var beforeTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun afterTextChanged(block: (Editable?) -> Unit) {
        afterTextChanged = block
    }

    fun beforeTextChanged(block: (CharSequence?, Int, Int, Int) -> Unit) {
        beforeTextChanged = block
    }

    fun onTextChanged(block: (CharSequence?, Int, Int, Int) -> Unit) {
        onTextChanged = block
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }
}
