// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout item_invite_back.
package kotlinx.android.synthetic.main.item_invite_back.view

import android.view.View
import android.widget.TextView
import com.ralvovio.demo.R

/**
 * Each access repeats the findViewById search, so keep the result when it is read many times.
 */
val View.textId get() = findViewById<TextView>(R.id.textId)
val View.textMoney get() = findViewById<TextView>(R.id.textMoney)
val View.textDate get() = findViewById<TextView>(R.id.textDate)
