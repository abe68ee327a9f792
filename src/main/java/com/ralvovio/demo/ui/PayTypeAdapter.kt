/*
 * Builds the payment type list: each PayType's type field picks the row layout, with dedicated
 * Alipay and WeChat rows and a text button for any other type. All holders share one click handler
 * that forwards the holder's bound item to listener. Because listener is read at click time, it
 * can be set after the holders are created.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.demo.R
import com.ralvovio.presentation.bean.PayType

class PayTypeAdapter(context: Context) : AdapterPlus<PayType>(context) {
    var listener: OnItemClickListener? = null

    override fun getItemViewType(position: Int): Int {
        // The item's type doubles as the view type, so a type without its own case falls back to
        // the text layout.
        return items[position].type
    }

    interface OnItemClickListener {
        fun onItemClick(payType: PayType)
    }

    // View type 1 is Alipay, 2 is WeChat, anything else shows a plain text button
    override fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        inflater: LayoutInflater,
    ): ItemViewHolder<PayType> {
        return when (viewType) {
            PayType.PAY_TYPE_ALIPAY -> AlipayViewHolder(createView(R.layout.item_pay_alipay, parent))
            PayType.PAY_TYPE_WECHAT -> WechatViewHolder(createView(R.layout.item_pay_wechat, parent))
            else -> PayTypeTextViewHolder(createView(R.layout.item_pay, parent))
        }
    }

    open inner class PayTypeViewHolder(view: View) : ItemViewHolder<PayType>(view) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // itemObject is the item AdapterPlus last bound to this holder. With no
                    // listener set, a tap does nothing.
                    listener?.onItemClick(itemObject)
                }
            })
        }

        /**
         * Left empty because the Alipay and WeChat rows show no per-item data; only the text
         * holder overrides it.
         */
        override fun bind(position: Int, item: PayType?) {
        }
    }

    inner class WechatViewHolder(view: View) : PayTypeViewHolder(view)
    inner class AlipayViewHolder(view: View) : PayTypeViewHolder(view)
    inner class PayTypeTextViewHolder(view: View) : PayTypeViewHolder(view) {
        override fun bind(position: Int, item: PayType?) {
            super.bind(position, item)
            val tv = itemView.findViewById<TextView>(R.id.btn)
            // A null item or name leaves the button text empty.
            tv.text = item?.name
        }
    }
}
