// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout item_invite_code.
package kotlinx.android.synthetic.main.item_invite_code.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralvovio.demo.R

/**
 * Lookups run on every access; a view whose tree lacks these ids yields null rather than an error.
 */
val View.btnCopyCode get() = findViewById<Button>(R.id.btnCopyCode)
val View.btnCopyLink get() = findViewById<Button>(R.id.btnCopyLink)
val View.textCode get() = findViewById<TextView>(R.id.textCode)
