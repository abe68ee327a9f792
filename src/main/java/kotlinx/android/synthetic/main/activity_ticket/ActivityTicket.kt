// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_ticket.
package kotlinx.android.synthetic.main.activity_ticket

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.R

/**
 * Typed as a plain RecyclerView, unlike the recycler accessors of other layouts.
 */
val Activity.recycler get() = findViewById<RecyclerView>(R.id.recycler)
