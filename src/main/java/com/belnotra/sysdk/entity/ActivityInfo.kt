/*
 * Minimal activity reference holding only an id and a title.
 */
package com.belnotra.sysdk.entity

data class ActivityInfo(val id: String, val title: String)
