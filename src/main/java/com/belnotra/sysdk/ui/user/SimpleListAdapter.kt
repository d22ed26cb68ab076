/*
 * Generic list adapter. Each row is inflated from a layout found by name and filled by a
 * caller-supplied bind function. The list is public and mutable, so callers can append to it and
 * then call notifyDataSetChanged. textView is a row helper that looks up a TextView by its
 * resource name.
 */
package com.belnotra.sysdk.ui.user

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 用户中心列表通用适配器：按布局名生成行，bind填充行
 */
class SimpleListAdapter<T>(
    private val activity: Activity,
    private val layoutName: String,
    val list: MutableList<T>,
    private val bind: (View, T) -> Unit
) : BaseAdapter() {
    override fun getCount(): Int = list.size

    override fun getItem(position: Int): T = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled rows skip inflation, so bind must set every field it uses or stale values from
        // another item will remain.
        val view = convertView ?: LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, layoutName), parent, false)
        bind(view, list[position])
        return view
    }
}

/** 按名称取行内的TextView */
fun View.textView(name: String): TextView = findViewById(ResourceUtils.getViewId(context, name))
