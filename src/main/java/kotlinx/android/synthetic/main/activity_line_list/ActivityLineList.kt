// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_line_list.
package kotlinx.android.synthetic.main.activity_line_list

import android.app.Activity
import com.ralvovio.demo.R
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView

/**
 * If a view of another type has this id, a ClassCastException is thrown where the result is used.
 */
val Activity.recycler get() = findViewById<PlusDefaultRecyclerView>(R.id.recycler)
