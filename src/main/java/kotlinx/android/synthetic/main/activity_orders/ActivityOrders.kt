// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_orders.
package kotlinx.android.synthetic.main.activity_orders

import android.app.Activity
import com.ralvovio.demo.R
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView

/**
 * Same name as the activity_line_list accessor; the import decides which one a caller gets.
 */
val Activity.recycler get() = findViewById<PlusDefaultRecyclerView>(R.id.recycler)
