// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout fragment_main_store_v2b.
package kotlinx.android.synthetic.main.fragment_main_store_v2b

import androidx.fragment.app.Fragment
import com.ralvovio.demo.R
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import kotlinx.android.synthetic.main.FragmentViews

/**
 * Null until the fragment's view exists and again after it is destroyed.
 */
val Fragment.recycler get() = FragmentViews.find<PlusDefaultRecyclerView>(this, R.id.recycler)
