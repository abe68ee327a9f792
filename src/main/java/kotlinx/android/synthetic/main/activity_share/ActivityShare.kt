// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_share.
package kotlinx.android.synthetic.main.activity_share

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.ralvovio.demo.R

/**
 * Each getter runs findViewById again; the result is null when the id is absent.
 */
val Activity.qrCode get() = findViewById<ImageView>(R.id.qrCode)
val Activity.btnFeedback get() = findViewById<Button>(R.id.btnFeedback)
