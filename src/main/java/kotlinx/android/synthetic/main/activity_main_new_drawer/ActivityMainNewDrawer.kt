// Stands in for the view accessors the Kotlin Android Extensions plugin generates for layout activity_main_new_drawer.
package kotlinx.android.synthetic.main.activity_main_new_drawer

import android.app.Activity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.ralvovio.demo.R

/**
 * Each access runs findViewById again and nothing is cached, so keep a local in repeated use.
 */
val Activity.leftNavigate get() = findViewById<NavigationView>(R.id.leftNavigate)
val Activity.layoutDrawer get() = findViewById<DrawerLayout>(R.id.layoutDrawer)
