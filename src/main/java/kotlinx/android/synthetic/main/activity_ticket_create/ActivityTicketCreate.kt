// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_ticket_create.
package kotlinx.android.synthetic.main.activity_ticket_create

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.ralvovio.demo.R

/**
 * All three return null if the activity's content view lacks the id.
 */
val Activity.btnConfirm get() = findViewById<Button>(R.id.btnConfirm)
val Activity.inputTitle get() = findViewById<EditText>(R.id.inputTitle)
val Activity.inputContent get() = findViewById<EditText>(R.id.inputContent)
