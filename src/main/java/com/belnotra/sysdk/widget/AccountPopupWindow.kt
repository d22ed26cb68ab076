/*
 * Shows saved accounts in a drop-down under an anchor view, one row per entry with its username
 * and a delete icon. Tapping a row passes that entry to onSelect. Tapping the icon passes it to
 * onDelete and then redraws the list. The adapter reads the same list object the window was given,
 * so any add or remove is up to the callbacks. Call showAsViewDown so the popup matches the
 * anchor's width before it opens.
 */
package com.belnotra.sysdk.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 已保存账号的下拉列表
 */
class AccountPopupWindow(
    private val context: Context,
    private val list: List<UserInfoDaoEntity>,
    private val onSelect: (UserInfoDaoEntity) -> Unit,
    private val onDelete: (UserInfoDaoEntity) -> Unit
) : PopupWindow(context) {

    init {
        contentView = ListView(context).apply {
            adapter = ListAdapter()
            // getItemId returns the position, so the index i the ListView reports is used directly
            // as an index into list.
            setOnItemClickListener { _, _, i, _ -> onSelect(list[i]) }
        }
        // 浅色底，与SDK弹窗一致
        setBackgroundDrawable(ContextCompat.getDrawable(context, ResourceUtils.getDrawableId(context, "mw_shape_dialog_bg")))
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable lets the back key close the popup. Outside touches dismiss it because a
        // background drawable is set.
        isFocusable = true
        isOutsideTouchable = true
    }

    fun showAsViewDown(view: View) {
        // The width is read when the popup is shown, so the anchor must already be laid out for
        // view.width to be meaningful.
        width = view.width
        showAsDropDown(view)
    }

    inner class ListAdapter : BaseAdapter() {
        override fun getCount() = list.size

        override fun getItem(position: Int) = list[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Rows are recycled, so the text and the click listener are set again on every call;
            // otherwise a reused row would keep another account's name and delete target.
            val view = convertView ?: LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "mw_item_account"), parent, false)
            val item = list[position]
            view.findViewById<TextView>(ResourceUtils.getViewId(context, "mw_tv_username")).text = item.username
            view.findViewById<ImageView>(ResourceUtils.getViewId(context, "mw_iv_delete")).setOnClickListener {
                onDelete(item)
                // Only redraws from list; the row disappears only if onDelete removed the item
                // from that shared list.
                notifyDataSetChanged()
            }
            return view
        }
    }
}
