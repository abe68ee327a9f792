// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_recharge.
package kotlinx.android.synthetic.main.activity_recharge

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.demo.R

/**
 * All three return null until the activity's content view holds these ids.
 */
val Activity.recyclerPayType get() = findViewById<RecyclerView>(R.id.recyclerPayType)
val Activity.inputMoney get() = findViewById<EditText>(R.id.inputMoney)
val Activity.textBalance get() = findViewById<TextView>(R.id.textBalance)
