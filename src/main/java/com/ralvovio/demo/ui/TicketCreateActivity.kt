/*
 * Creates a new ticket from a title and content entered in two fields. Confirming sends them
 * through the create view model and shows a loading state. The observer hides loading on every
 * emitted resource, closes the screen on success and shows the error text on failure.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralvovio.demo.R
import com.ralvovio.presentation.bean.Response
import com.ralvovio.presentation.bean.TicketEditor
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.TicketCreateViewModel
import kotlinx.android.synthetic.main.activity_ticket_create.*

class TicketCreateActivity : ParentActivity() {

    private lateinit var ticketCreateViewModel: TicketCreateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket_create)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        btnConfirm.setOnClickListener {
            val editor = TicketEditor().apply {
                this.title = inputTitle.text.toString()
                this.content = inputContent.text.toString()
            }

            ticketCreateViewModel.create(editor)
            showLoading()
        }

        // The click listener above reads this field only when clicked, which is after this
        // assignment in the same call.
        ticketCreateViewModel = ViewModelProviders.of(this).get(TicketCreateViewModel::class.java)
        ticketCreateViewModel.observerData(this, Observer<Resource<Response>> {
            hideLoading()

            if(it is Resource.Success)
                finish()
            else if(it is Resource.Failure) showMessage(it.throwable.message ?: "")
        })

    }

}
