/*
 * Runs the widget library under Robolectric. It drives the order screen's pull-to-refresh list
 * through its empty, loaded, error and load-more states against a signed-in panel. It checks the
 * two adapter bases' list operations and header and footer slots, and a footer decoration moving
 * between lists. It also covers an alert dialog, a bottom sheet, the single selection of two tab
 * groups, and the disk cache's round trip and expiry. The tests share no state of their own beyond
 * the application context. Background results are reached by polling with waitFor or by running
 * the main looper through settle and pull.
 */
package com.ralvovio.common

import com.ralvovio.demo.signIn
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.disklrucache.DiskLruCache
import com.ralvovio.common.cache.DiskCache
import com.ralvovio.common.widget.dialog.BottomSheetDialog
import com.ralvovio.common.widget.plus.PlusRecyclerDecorationView
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.HeaderAdapter
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.common.widget.tab.TabGridViewGroup
import com.ralvovio.common.widget.tab.TabTextGroup
import com.ralvovio.demo.R
import com.ralvovio.demo.reachedBySplash
import com.ralvovio.demo.startPanel
import com.ralvovio.demo.ui.FeedbackActivity
import com.ralvovio.demo.ui.OrderListActivity
import com.ralvovio.demo.waitFor
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.DataOutputStream
import java.io.File
import java.time.Duration

/** The widget library (pull-to-refresh list, adapters, dialogs, tabs, disk cache). */
@RunWith(RobolectricTestRunner::class)
class CommonTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * built for the test now running.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** Lets queued layout passes, animations and delayed resets run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** A finger pulls the list down by 400 px and lets go. */
    private fun pull(view: View) {
        // Runs pending layout first, so the list has its size and children before the gesture
        // reaches it.
        settle()
        // Every event carries this same down time, which makes the sequence one gesture.
        val start = SystemClock.uptimeMillis()
        // x stays at 100 and the meta state at 0; only the action and y change between events, and
        // each event is stamped with the current uptime.
        fun touch(action: Int, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        // Twenty moves of 20 px each take y from 120 to 500, so the finger ends 400 px below the
        // down point at 100.
        for (i in 1..20) touch(MotionEvent.ACTION_MOVE, 100f + i * 20)
        // The release happens at the last move's y, so letting go adds no further movement.
        touch(MotionEvent.ACTION_UP, 500f)
    }

    @Test
    fun orderListShowsItsStatesRefreshesAndLoadsMore() {
        val panel = startPanel().reachedBySplash()
        val user = panel.addUser("ann@panel.test", "secret1")
        signIn("ann@panel.test", "secret1")
        // setup() runs the screen through create, start and resume, so its first load is already
        // under way when the view is looked up.
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get().findViewById<PlusDefaultRecyclerView>(R.id.recycler)
        // The user has no orders yet, so the first load is expected to end on the empty view.
        waitFor { list.emptyView.visibility == View.VISIBLE }

        val plan = panel.addPlan("Basic", 1000)
        // Forty orders are added after the first load, so only a refresh started by the pull can
        // show them.
        repeat(40) { panel.addOrder(user, plan, "month_price") }
        pull(list)
        // All 40 orders arrive from one refresh, with no load-more involved.
        waitFor { list.adapter.itemCount == 40 }
        // Once rows are present, the loading, empty and error views are all hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(list.loadingView, list.emptyView, list.errorView).map { it.visibility })

        // Lets the 40 rows finish layout before load-more is switched on, so that layout does not
        // fire the listener.
        settle()
        var loadMore = 0
        list.setLoadMoreEnabled(true)
        list.setOnLoadMoreListener { loadMore++ }
        // Index 39 is the last row. Reaching it should call the listener exactly once, even though
        // settle keeps the looper running afterwards.
        list.recycler.scrollToPosition(39)
        settle()
        assertEquals(1, loadMore)
    }

    @Test
    fun listShowsErrorWhilePanelIsDownAndRetryLoads() {
        val panel = startPanel().reachedBySplash()
        val user = panel.addUser("ann@panel.test", "secret1")
        signIn("ann@panel.test", "secret1")
        panel.addOrder(user, panel.addPlan("Basic", 1000), "month_price")
        // The panel is marked stopped before the screen opens, so the screen's first load fails
        // and the error view is expected.
        panel.stopped = true
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get().findViewById<PlusDefaultRecyclerView>(R.id.recycler)
        waitFor { list.errorView.visibility == View.VISIBLE }
        panel.stopped = false
        // The retry button sits inside the error view; it is clicked only after the panel is
        // running again.
        list.errorView.findViewById<View>(R.id.btnRefresh).performClick()
        waitFor { list.adapter.itemCount == 1 }
        // A successful retry hides the error view again.
        assertEquals(View.GONE, list.errorView.visibility)
    }

    /**
     * Binds nothing, because these tests look only at item lists and view types.
     */
    private class Holder(view: View) : ItemViewHolder<String>(view) {
        override fun bind(position: Int, item: String?) {}
    }

    @Test
    fun adaptersAddAppendUpdateClearAndKeepHeaderAndFooterSlots() {
        val plain = object : AdapterPlus<String>(app) {
            override fun createViewHolder(container: ViewGroup, viewType: Int, inflater: LayoutInflater) = Holder(View(app))
        }
        // Traced against the assertion below: b,c, then a added after them, d appended to give
        // b,c,a,d, and x inserted at 1 to give b,x,c,a,d.
        plain.addAll(listOf("b", "c"), false)
        plain.addAll(listOf("a"))
        plain.appendAll(listOf("d"))
        plain.insert(1, "x")
        // Updating an item already present leaves the order unchanged.
        plain.update("x")
        assertEquals(listOf("b", "x", "c", "a", "d"), plain.items)
        plain.clear()
        assertEquals(0, plain.itemCount)

        val headed = object : HeaderAdapter<String>(app) {
            override fun hasHeader() = true
            override fun hasFooter() = true
            override fun allowDuplicates() = false
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater) = Holder(View(app))
        }
        // insert takes adapter positions, which count the header. Position 1 puts z before a,
        // giving z,a,b. With duplicates disallowed, inserting a at 2 leaves the list unchanged.
        headed.addItems(listOf("a", "b"), false)
        headed.insert(1, "z")
        headed.insert(2, "a")
        assertEquals(listOf("z", "a", "b"), headed.items)
        val changed = mutableListOf<Int>()
        headed.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int) { changed += start }
        })
        // Equal to "b" but a separate object, so the identity check below can tell which instance
        // is stored.
        val fresh = String("b".toCharArray())
        headed.update(fresh)
        headed.update("b", false)
        // Both updates notify position 3: b is item index 2, and the header slot adds one.
        assertEquals(listOf(3, 3), changed)
        // The update with false still notified, yet the stored object is the one from the first
        // update.
        assertTrue(headed.items[2] === fresh)
        // -1 marks the header, 0 each of the three items, and -2 the footer, giving five
        // positions.
        assertEquals(listOf(-1, 0, 0, 0, -2), (0 until headed.itemCount).map { headed.getItemViewType(it) })
        // Position 0 is the header slot, so inserting there fails.
        assertTrue(runCatching { headed.insert(0, "no") }.isFailure)
        headed.clearItems()
        // Clearing removes only the items; the header and footer slots stay.
        assertEquals(listOf(-1, -2), (0 until headed.itemCount).map { headed.getItemViewType(it) })
    }

    @Test
    fun footerViewLeavesTheListItWasFirstAttachedTo() {
        val first = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        val footer = PlusRecyclerDecorationView(app)
        footer.attachRecyclerView(first, false)
        footer.attachRecyclerView(RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }, false)
        // Attaching to a second list removes the decoration from the first list.
        assertEquals(0, first.itemDecorationCount)
    }

    @Test
    fun dialogsShowWithTheirButtonsAndATabGroupSelectsOneChild() {
        // With this flag on, Robolectric throws when an activity is started that nothing resolves,
        // so a broken intent fails the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btnEmail).performClick()
        val message = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(message.isShowing)
        assertEquals(screen.getString(R.string.dialog_email_copy), message.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertEquals(screen.getString(R.string.text_cancel), message.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())

        // This is the library's own BottomSheetDialog, not Material's, although its container is
        // found below by Material's id.
        val sheet = BottomSheetDialog(screen)
        sheet.setContentView(R.layout.dialog_ticket_reply)
        sheet.show()
        // show() posts work to the main looper; idling runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isShowing)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.btnSend).visibility)
        // The sheet is expected to open fully expanded rather than collapsed.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)).state)

        val tabs = TabTextGroup(screen, null)
        val children = (0..2).map { TextView(screen).also { tab -> tabs.addView(tab) } }
        // Clicking a child selects it; clicking another child moves the selection, so exactly one
        // is selected each time.
        children[1].performClick()
        assertEquals(listOf(false, true, false), children.map { it.isSelected })
        children[2].performClick()
        assertEquals(listOf(false, false, true), children.map { it.isSelected })

        val grid = TabGridViewGroup(screen, null)
        grid.setAdapter(object : ArrayAdapter<String>(screen, 0, listOf("a", "b")) {
            // Every cell is an empty FrameLayout, because only selection is checked.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = convertView ?: FrameLayout(screen)
        })
        // Measuring and laying out at 400 by 400 makes the inner GridView create its cell views,
        // which can then be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 400, 400)
        // The group hosts its GridView as its first child.
        val cells = grid.getChildAt(0) as GridView
        cells.performItemClick(cells.getChildAt(1), 1, 1)
        // The group's selected index follows the cell click, and only that cell is marked
        // selected.
        assertEquals(1, grid.selected)
        assertEquals(listOf(false, true), (0..1).map { cells.getChildAt(it).isSelected })
    }

    @Test
    fun diskCacheKeepsJsonAcrossRestartAndDropsItOnceExpired() {
        val dir = File(app.cacheDir, "common-test")
        DiskCache(dir.path, 1).put("_rch", hashMapOf("host" to "http://127.0.0.1:8/"))
        // A second instance over the same directory reads the value back, so put writes to disk
        // and not only to memory.
        assertEquals("http://127.0.0.1:8/", DiskCache(dir.path, 1).get("_rch", HashMap::class.java)["host"])

        val old = File(app.cacheDir, "common-test-old")
        // Opens a raw DiskLruCache with app version 1, one value per entry and a 1 shl 20 =
        // 1,048,576 byte limit.
        DiskLruCache.open(old, 1, 1, 1L shl 20).apply {
            val edit = edit("_rch")
            // The entry is written as a leading long of 0 followed by JSON bytes, the layout
            // DiskCache is expected to read.
            DataOutputStream(edit.newOutputStream(0)).use { it.writeLong(0); it.write("{\"host\":\"x\",\"delay\":3}".toByteArray()) }
            edit.commit()
            close()
        }
        val cache = DiskCache(old.path, 1)
        // With that leading value of 0, the entry comes back as null both with Expiry.Week and
        // with the default.
        assertNull(cache.get("_rch", HashMap::class.java, DiskCache.Expiry.Week))
        assertNull(cache.get("_rch", HashMap::class.java))
    }
}
