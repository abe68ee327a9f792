/*
 * Shows an invite screen as one list: a header with the rate, the total sum and a nested list of
 * invite codes, then one row per entry of the invite's back list. onInitView sets up the list,
 * then subscribes to two view models and asks each one to load. Their success results land in the
 * activity fields invite and shareUrl, which the nested view holders read when they bind or are
 * clicked. Each loaded invite replaces the rows and rebinds the header, while a failure leaves the
 * screen unchanged.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.HeaderAdapter
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.demo.R
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.presentation.bean.Invite
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.InviteViewModel
import com.ralvovio.presentation.vm.user.ShareUrlViewModel
import kotlinx.android.synthetic.main.activity_invite.*
import kotlinx.android.synthetic.main.header_invite.view.*
import kotlinx.android.synthetic.main.item_invite_back.view.*
import kotlinx.android.synthetic.main.item_invite_code.view.*

class InviteActivity : ParentActivity() {
    // Assigned in onInitView, so reading it before that throws.
    lateinit var inviteViewModel: InviteViewModel
    // Null until the first successful load; the header and the rows bind from this latest value.
    var invite: Invite? = null
    // Null until the share-url request succeeds, and until then the copy-link button does nothing.
    var shareUrl: String? = null

    var adapter: InviteAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onInitView reaches recyclerBack through the synthetic accessors, so it relies on this
        // layout already being set.
        setContentView(R.layout.activity_invite)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        recyclerBack.layoutManager = LinearLayoutManager(this)
        adapter = InviteAdapter(this)
        recyclerBack.adapter = adapter

        inviteViewModel = ViewModelProviders.of(this).get(InviteViewModel::class.java)
        inviteViewModel.observerData(this, Observer {
            when (it) {
                is Resource.Success -> {
                    invite = it.data
                    // Clearing first makes a repeated success replace the rows instead of
                    // appending to them.
                    adapter?.clear()
                    adapter?.addAll(invite?.backList)
                    // The header is refreshed so that the rate, the total and the codes rebind
                    // from the new invite.
                    adapter?.refreshHeader()
                }
                is Resource.Failure -> {

                }
            }
        })
        // The observer is registered before the request, so the result of this load reaches it.
        inviteViewModel.get()
        // The invite link that each code row's copy-link button copies.
        ViewModelProviders.of(this).get(ShareUrlViewModel::class.java).apply {
            observerData(this@InviteActivity, Observer { if (it is Resource.Success) shareUrl = it.data })
            get()
        }

    }

    inner class InviteAdapter(context: Context) : HeaderAdapter<Invite.Item>(context) {

        /**
         * Always true, so the header shows even before any invite has loaded.
         */
        override fun hasHeader(): Boolean {
            return true
        }

        override fun createHeaderViewHolder(parent: ViewGroup, inflater: LayoutInflater): ItemViewHolder<Invite.Item> {
            val view = createView(R.layout.header_invite, parent)
            return HeaderViewHolder(view)
        }

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<Invite.Item> {
            val view = createView(R.layout.item_invite_back, parent)
            return BackViewHolder(view)
        }

        // Header with the rate, the total and the list of invite codes.
        inner class HeaderViewHolder(view: View) : ItemViewHolder<Invite.Item>(view) {
            /**
             * Each header holder owns its own code list, which is cleared and refilled on every
             * bind.
             */
            private val codeAdapter = CodeAdapter(context)

            init {
                itemView.recyclerCode.layoutManager = LinearLayoutManager(context)
                itemView.recyclerCode.adapter = codeAdapter
            }

            override fun bind(position: Int, item: Invite.Item?) {
                itemView.textRate.text = "${invite?.backRate}%"
                // The sum comes in cents and shows in the rows' unit, 370 as "3.7"; "0.0" until an
                // invite with a sum has loaded.
                itemView.textTotal.text = "${(invite?.backSum ?: 0).toFloat() / 100}"

                // Clearing before adding keeps codes from a previous invite from piling up.
                codeAdapter.clear()
                codeAdapter.addAll(invite?.code, false)
            }

            inner class CodeAdapter(context: Context) : AdapterPlus<String>(context) {
                override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<String> {
                    val view = createView(R.layout.item_invite_code, parent)
                    return CodeViewHolder(view)
                }

                inner class CodeViewHolder(view: View) : ItemViewHolder<String>(view) {
                    init {
                        itemView.btnCopyCode.setOnClickListener {
                            TrafficFormatter.copyToClipboard(context, data)
                        }
                        itemView.btnCopyLink.setOnClickListener {
                            // Copies the invite link, which is the same for every code row, rather
                            // than anything from this row.
                            shareUrl?.let { TrafficFormatter.copyToClipboard(context, it) }
                        }
                    }

                    override fun bind(position: Int, item: String?) {
                        // A null code shows as an empty text.
                        itemView.textCode.text = item
                    }
                }
            }

        }

        inner class BackViewHolder(view: View) : ItemViewHolder<Invite.Item>(view) {
            override fun bind(position: Int, item: Invite.Item?) {
                // For a null item, all three text views are set to null and show empty.
                itemView.textId.text = item?.id
                itemView.textMoney.text = item?.back
                itemView.textDate.text = item?.time
            }
        }
    }
}
