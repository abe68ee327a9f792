// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_invite.
package kotlinx.android.synthetic.main.activity_invite

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.R

/**
 * Runs a new lookup on every access; null when the current layout has no such view.
 */
val Activity.recyclerBack get() = findViewById<RecyclerView>(R.id.recyclerBack)
