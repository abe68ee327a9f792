// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout fragment_main_connect3.
package kotlinx.android.synthetic.main.fragment_main_connect3

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvovio.demo.R
import com.romainpiel.shimmer.ShimmerTextView
import kotlinx.android.synthetic.main.FragmentViews

/**
 * Every read searches the fragment's view tree again, so a value used repeatedly is better kept in
 * a local variable. The result is null whenever the fragment has no view, such as after
 * onDestroyView.
 */
val Fragment.btnMenu get() = FragmentViews.find<ImageView>(this, R.id.btnMenu)
/**
 * btnConnect, btnSetting, floating and textLine share their names with the fragment_main_connect2
 * accessors. A file that imports both packages must choose one with an explicit import or alias.
 */
val Fragment.btnConnect get() = FragmentViews.find<ImageView>(this, R.id.btnConnect)
val Fragment.btnSetting get() = FragmentViews.find<ImageView>(this, R.id.btnSetting)
val Fragment.btnNotification get() = FragmentViews.find<ImageView>(this, R.id.btnNotification)
/**
 * ShimmerTextView comes from the shimmer library; the cast holds only if the layout declares that
 * view under textStart.
 */
val Fragment.textStart get() = FragmentViews.find<ShimmerTextView>(this, R.id.textStart)
val Fragment.floating get() = FragmentViews.find<FloatingActionButton>(this, R.id.floating)
val Fragment.btnVIP get() = FragmentViews.find<TextView>(this, R.id.btnVIP)
/**
 * Lookups start at the fragment's root view, so views inside these containers are found directly
 * by their own ids, without going through the containers.
 */
val Fragment.layoutConnectLine get() = FragmentViews.find<LinearLayout>(this, R.id.layoutConnectLine)
val Fragment.layoutConnectLineOther get() = FragmentViews.find<LinearLayout>(this, R.id.layoutConnectLineOther)
val Fragment.textLine get() = FragmentViews.find<TextView>(this, R.id.textLine)
val Fragment.imageFlag get() = FragmentViews.find<ImageView>(this, R.id.imageFlag)
val Fragment.textPremium get() = FragmentViews.find<TextView>(this, R.id.textPremium)
val Fragment.imageStart get() = FragmentViews.find<ImageView>(this, R.id.imageStart)
val Fragment.textConnectTime get() = FragmentViews.find<TextView>(this, R.id.textConnectTime)
