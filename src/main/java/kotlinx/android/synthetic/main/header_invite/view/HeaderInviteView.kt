// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout header_invite.
package kotlinx.android.synthetic.main.header_invite.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.R

/**
 * Each access runs findViewById again; nothing is cached, and a view without this id in its tree
 * yields null.
 */
val View.recyclerCode get() = findViewById<RecyclerView>(R.id.recyclerCode)
val View.textRate get() = findViewById<TextView>(R.id.textRate)
val View.textTotal get() = findViewById<TextView>(R.id.textTotal)
