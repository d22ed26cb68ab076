/*
 * Renders voucher rows for a ListView. The row at selectPosition shows the selected icon, and
 * vouchers whose isUse() is false are dimmed. The adapter only reads selectPosition inside
 * getView, so a caller that changes it must refresh the list itself for the checkmark to move.
 */
package com.belnotra.sysdk.ui.pay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.ResourceUtils

/**
 * 代金券列表，selectPosition为选中项（-1未选）；isUse()为false的券置灰
 */
class VoucherAdapter(private val context: Context, private val list: List<Voucher>) : BaseAdapter() {

    var selectPosition = -1

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Voucher = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView is reused, so every field below is set on each call to overwrite
        // values left over from another voucher.
        val view = convertView ?: LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "mw_item_voucher"), parent, false)
        val voucher = list[position]
        view.findViewById<TextView>(ResourceUtils.getViewId(context, "mw_tv_money")).text = "¥${voucher.money}"
        view.findViewById<TextView>(ResourceUtils.getViewId(context, "mw_tv_type")).text = voucher.type_text
        // The server's validity text is used when it is not empty. Otherwise end_time is treated
        // as epoch seconds and multiplied by 1000, so 1700000000 becomes 1700000000000 ms before
        // it is formatted as a year-month-day date.
        view.findViewById<TextView>(ResourceUtils.getViewId(context, "mw_tv_validity")).text =
            voucher.validity.ifEmpty { "有效期至${DateFormatUtils.formatTimeStamp(voucher.end_time * 1000, "yyyy-MM-dd")}" }
        view.findViewById<ImageView>(ResourceUtils.getViewId(context, "mw_iv_check"))
            .setImageResource(ResourceUtils.getDrawableId(context, if (position == selectPosition) "mw_ic_pay_selected" else "mw_ic_pay_select_nor"))
        // Unusable vouchers stay listed but are drawn at half opacity. Usable ones are reset to
        // full opacity, which also clears any dimming left on a recycled row.
        view.alpha = if (voucher.isUse()) 1f else 0.5f
        return view
    }
}
