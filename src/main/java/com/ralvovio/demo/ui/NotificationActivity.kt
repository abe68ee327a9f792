/*
 * Lists the user's notifications in a refreshable recycler. onCreate sets the layout, and
 * onInitView creates the adapter, adds spacing, observes NoticesViewModel and asks for the data
 * with get(). The first request and pull-to-refresh both go through get(); Success replaces the
 * whole list and Failure shows the error view.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.common.widget.plus.OnRefreshListener
import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.common.widget.text.TextViewPlus
import com.ralvovio.demo.R
import com.ralvovio.demo.SpacingItemDecoration
import com.ralvovio.presentation.bean.Notification
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.NoticesViewModel
import kotlinx.android.synthetic.main.activity_line_list.*

class NotificationActivity : ParentActivity() {
    // Nullable because it is created in onInitView; calls go through ?. so they do nothing while
    // it is null.
    private var adapter: NotificationAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_list)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        recycler.setLayoutManager(LinearLayoutManagerWrapper(this))
        recycler.setLoadMoreEnabled(false)
        // Refresh only asks again; the observer ends it by showing content or error.
        recycler.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                noticesViewModel.get()
            }
        })
        adapter = NotificationAdapter(this)
        recycler.setAdapter(adapter)
        // The same small margin is used for all three spacing values.
        context.resources.getDimensionPixelOffset(R.dimen.sizeMarginSmall2).let {
            recycler.recycler.addItemDecoration(
                SpacingItemDecoration(
                    it,
                    it,
                    it
                )
            )
        }
        // Rows change without the change animation.
        recycler.recycler.itemAnimator?.changeDuration = 0L

        noticesViewModel = ViewModelProviders.of(this).get(NoticesViewModel::class.java)
        noticesViewModel.observerData(this, object : Observer<Resource<List<Notification>>> {
            override fun onChanged(resource: Resource<List<Notification>>?) {
                when (resource) {
                    is Resource.Success -> {
                        // Clearing first replaces the rows; an empty list still shows the content
                        // state, not an empty view.
                        adapter?.clear()
                        adapter?.appendAll(resource.data)
                        recycler.showContent()
                    }
                    is Resource.Failure -> recycler.showError()
                }
            }
        })
        noticesViewModel.get()
    }

    // Assigned in onInitView; the refresh listener set earlier there reads it only when a later
    // refresh happens.
    private lateinit var noticesViewModel: NoticesViewModel

    inner class NotificationAdapter(context: Context) : AdapterPlus<Notification>(context) {
        override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<Notification> {
            return NotificationViewHolder(createView(R.layout.item_notification, parent))
        }

        inner class NotificationViewHolder(itemView: View) : ItemViewHolder<Notification>(itemView) {
            /**
             * A null item sets all three texts to null, which leaves the views blank.
             */
            override fun bind(position: Int, data: Notification?) {
                itemView.findViewById<TextViewPlus>(R.id.textTitle).text = data?.title
                itemView.findViewById<TextView>(R.id.textContent).text = data?.content
                itemView.findViewById<TextView>(R.id.textDate).text = data?.time
            }
        }
    }
}
