package com.belnotra.sysdk.utils

class UIStringBuilder {
    private val builder = StringBuilder()

    fun append(str: String?) = apply { builder.append(str) }

    override fun toString() = builder.toString()
}
