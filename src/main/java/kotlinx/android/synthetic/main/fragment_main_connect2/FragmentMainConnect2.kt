// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout fragment_main_connect2.
package kotlinx.android.synthetic.main.fragment_main_connect2

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvovio.demo.R
import kotlinx.android.synthetic.main.FragmentViews

/**
 * Each accessor runs FragmentViews.find again on every read, so nothing is cached. It gives null
 * before the fragment's view exists or after it is gone, and callers must check for null.
 */
val Fragment.btnSetting get() = FragmentViews.find<ImageView>(this, R.id.btnSetting)
val Fragment.btnLine get() = FragmentViews.find<TextView>(this, R.id.btnLine)
val Fragment.btnConnect get() = FragmentViews.find<ImageView>(this, R.id.btnConnect)
/**
 * The id must name a FloatingActionButton in the inflated layout, since the type argument only
 * casts whatever view is found.
 */
val Fragment.floating get() = FragmentViews.find<FloatingActionButton>(this, R.id.floating)
val Fragment.textLine get() = FragmentViews.find<TextView>(this, R.id.textLine)
val Fragment.animConnect get() = FragmentViews.find<ImageView>(this, R.id.animConnect)
val Fragment.textStatus get() = FragmentViews.find<TextView>(this, R.id.textStatus)
