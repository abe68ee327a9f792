/*
 * Shows the store screen by inflating activity_store when created; all other behavior comes from
 * ParentActivity.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import com.ralvovio.demo.R

/**
 * Store screen.
 */
class StoreActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)
    }
}
