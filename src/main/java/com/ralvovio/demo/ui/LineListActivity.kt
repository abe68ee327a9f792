/*
 * Shows the available connection lines in a refreshable list, lets the user pick the current line,
 * and runs per-line speed and ping tests. onInitView sets up the list and fills it from
 * ConnectManager's cached lines. If there are none, it asks the view model to load them, and the
 * observer clears the list and rebinds it on success. The selection lives both in the adapter's
 * selectedId and in ConnectManager's current line, and bindLines keeps the two in step. Each test
 * is driven by a state field on the line: a click or a menu item sets Request, bind sees Request
 * and starts the measurement, and the measurement moves the line through Running to Finish, with
 * re-binds in between.
 */
package com.ralvovio.demo.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.hwangjr.rxbus.RxBus
import com.ralvovio.common.widget.plus.LoadType
import com.ralvovio.common.widget.plus.OnRefreshListener
import com.ralvovio.common.widget.recyclerview.LinearLayoutManagerWrapper
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.Line
import rx.functions.Action1
import com.ralvovio.demo.DebugLog
import com.ralvovio.demo.ListFactory
import com.ralvovio.demo.MathUtils
import rx.Observable
import com.ralvovio.demo.ResourceIds
import com.ralvovio.demo.SpacingItemDecoration
import com.ralvovio.demo.StringUtils
import com.ralvovio.demo.TrafficFormatter
import com.ralvovio.demo.destroy
import com.ralvovio.demo.displayNative
import com.ralvovio.demo.getName
import com.ralvovio.demo.getLocationFlag
import com.ralvovio.demo.locationName
import com.ralvovio.demo.pause
import com.ralvovio.demo.prepare
import com.ralvovio.demo.resume
import com.ralvovio.demo.utils.ImageLoader
import com.ralvovio.demo.utils.NetworkUtils
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView
import com.ralvovio.presentation.vm.Resource
import com.ralvovio.presentation.vm.user.LineListViewModel

/**
 * Description: 选择线路
 */
class LineListActivity : ParentActivity() {
    /**
     * Assigned in onInitView; loadLines and the observer depend on it, so neither may run before
     * that assignment.
     */
    private lateinit var linesViewModel: LineListViewModel
    private var adapter: LineAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds.Layout.activity_line_list)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Every findViewById call here looks up the same recycler again rather than keeping a
        // reference to it.
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).layoutManager = LinearLayoutManagerWrapper(this)
        // Loading more is turned off because the whole list arrives in one request.
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).loadMoreEnabled = false
        // Pull-to-refresh goes through loadLines with refresh = true, so the list shows the
        // Refresh loading type rather than Get.
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).onRefreshListener = OnRefreshListener { loadLines(refresh = true) }
        adapter = LineAdapter(this)
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).adapter = adapter
        val spacing = context.resources.getDimensionPixelOffset(ResourceIds.Dimen.sizeMarginSmall2)
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).recycler
            .addItemDecoration(SpacingItemDecoration(spacing, spacing, spacing))
        // Item change animations take no time, so the frequent re-binds while tests run are not
        // animated.
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).recycler.itemAnimator?.setChangeDuration(0L)
        linesViewModel = ViewModelProviders.of(this)[LineListViewModel::class.java]
        // On Success the adapter is cleared before binding, so a refresh replaces the rows instead
        // of appending to them. Null data leaves the list empty without calling bindLines, so the
        // empty view is not shown in that case. Failure shows the error view, and any other
        // Resource state is ignored.
        linesViewModel.observerData(this, object : Observer<Resource<List<Line>>> {
            override fun onChanged(lineListResource: Resource<List<Line>>?) {
                if (lineListResource is Resource.Success) {
                    val items = lineListResource.data
                    adapter?.clear()
                    if (items != null) {
                        bindLines(items)
                    }
                    items?.forEach { line ->   DebugLog.debugDefault(line.name + " " + line.host + " " + line.port) }

                } else if (lineListResource is Resource.Failure) {
                    findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).showError()
                }
            }
        })
        // Null entries are dropped. A null or empty cache falls through to a network load through
        // the view model.
        val items: List<Line>? = ConnectManager.getLines()?.filterNotNull()
        if (items != null && items.isNotEmpty()) {
            bindLines(items)
        } else {
            loadLines()
        }

        // prepare here, then resume, pause and destroy in the matching lifecycle callbacks, are
        // the shared helpers this activity calls at each stage.
        prepare()
    }

    override fun onResume() {
        super.onResume()
        resume()
    }

    override fun onPause() {
        super.onPause()
        pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroy(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(ResourceIds.Menu.menu_line_list, menu)
        return true
    }

    /**
     * The test lambda stops early when the list is empty, or when a provider is connected, in
     * which case it shows a message. Otherwise it marks every line Request and refreshes the list.
     * The result of super is returned even for the two items handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val test: (Boolean) -> Unit = test@{ ping ->
            // 连接时限制测试
            if (adapter?.getItems()?.isEmpty() == true) {
                return@test
            }

            if (ConnectManager.isProviderConnected) {
                showMessageRes(ResourceIds.StringIds.connect_line_delay_connected)
                return@test
            }
            // ping = true resets the ping state of each line, and false resets the speed state.
            adapter?.getItems()?.forEach { line ->
                if (ping) {
                    line.pingState = Line.Companion.TestState.Request
                } else {
                    line.speedState = Line.Companion.TestState.Request
                }
            }
            // The re-bind starts the measurement only for rows that actually get bound. Lines
            // scrolled out of view stay in Request until they are scrolled back in.
            adapter?.notifyDataSetChanged()
        }
        when (item?.itemId) {
            ResourceIds.Id.actionSpeed -> {
                test.invoke(false)
            }
            ResourceIds.Id.actionPing -> {
                test.invoke(true)
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The result does not come back from this call: it arrives later through the observer
     * registered in onInitView.
     */
    private fun loadLines(refresh: Boolean = false) {
        linesViewModel.list()
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).onLoadingTypeChanged(if (refresh) LoadType.Refresh else LoadType.Get)
    }

    /**
     * Appends the lines to the adapter; the caller is responsible for clearing it first. indexOf
     * returns -1 when the current line is missing, and the max with 0 then selects the first line
     * and also makes it current in ConnectManager. For example, if the current line is at index 5,
     * that line is selected and the list scrolls to index 3, leaving two rows above it. With an
     * empty list nothing is selected and the scroll goes to 0.
     */
    private fun bindLines(lines: List<Line>) {
        if (StringUtils.isEmpty(lines)) {
            findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).showEmpty()
        } else {
            findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).showContent()
            displayNative()
        }
        adapter?.addAll(lines, false)
        val currentLine: Line? = ConnectManager.getCurrentLine()
        // 默认选中当前线路
        var oldSelectedItem = 0
        if (currentLine != null) {
            // The match depends on Line's equality check against the entries in the list.
            oldSelectedItem = lines.indexOf(currentLine)
        }
        oldSelectedItem = MathUtils.max(oldSelectedItem, 0)
        if (lines.isNotEmpty() && lines.size > oldSelectedItem) {
            adapter?.selectedId = lines[oldSelectedItem].id
            ConnectManager.setCurrentLine(lines[oldSelectedItem])
        }
        findViewById<PlusDefaultRecyclerView>(ResourceIds.Id.recycler).recycler.scrollToPosition(MathUtils.max(0, oldSelectedItem - 2))
    }

    /**
     * Returns null for a null line. Otherwise ping errors are replaced by a single -1 through
     * PingFallbackMapper, so subscribers receive a value instead of an error.
     */
    private fun pingObservable(line: Line?): Observable<Int>? {
        return line?.let {
            NetworkUtils.pingRetry(line.host, line.port)
                .onErrorResumeNext(PingFallbackMapper)
        }
    }

    /**
     * View type 1 marks the row whose id equals selectedId and 0 marks every other row.
     * createViewHolder uses the type as an index into a two-item list, so types must stay 0 or 1.
     */
    inner class LineAdapter constructor(context: Context) : AdapterPlus<Line>(context) {
        /**
         * -1 means no row is selected; bindLines or a row click sets it.
         */
        var selectedId = -1L
        override fun getItemViewType(position: Int): Int {
            return if (getItems()[position].id
                == selectedId) 1 else 0
        }

        override fun createViewHolder(parent: ViewGroup, viewType: Int, layoutInflater: LayoutInflater): ItemViewHolder<Line> {
            val layoutRes = ListFactory.of(ResourceIds.Layout.item_line_new, ResourceIds.Layout.item_line_new_selected)[viewType]
            val itemView = createView(layoutRes, parent)
            return LineViewHolder(itemView)
        }

        inner class LineViewHolder(itemView: View) : ItemViewHolder<Line>(itemView) {
            /**
             * Indexed by the band computed in the Finish branch of the ping state. The last entry
             * is used for a failed ping (-1).
             */
            private val pingColors = intArrayOf(
                Color.parseColor("#29b6f6"),
                Color.parseColor("#43A047"),
                Color.parseColor("#FFAB40"),
                Color.parseColor("#ff5237"),
                Color.parseColor("#66000000")
            )

            /**
             * Fills in the name, location, flag, background and type icon. The speed and ping
             * states then decide which of the text, progress and button views are visible. The
             * Request branches set no visibility themselves; the views keep their previous state
             * until the re-bind posted by the measurement.
             */
            public override fun bind(position: Int, line: Line) {
                itemView.tag = line
                (itemView.findViewById(ResourceIds.Id.textName) as TextView).text = line.getName()
                (itemView.findViewById(ResourceIds.Id.textLocation) as TextView).text = line.locationName()
                ImageLoader.loadImage(context, itemView.findViewById(ResourceIds.Id.imageFlag), line.getLocationFlag())
                // 背景
                (itemView.findViewById(ResourceIds.Id.contentPanel) as CardView).setCardBackgroundColor(
                    context.resources.getColor(
                        if (selectedId == line.id) ResourceIds.Color2.colorPrimaryLight else ResourceIds.Color2.colorCardLine
                    )
                )
                // 类型
                (itemView.findViewById(ResourceIds.Id.imageType) as ImageView).setImageResource(
                    when (line.type) {
                        // The loginless variants share icons with their plain counterparts, and
                        // any unknown type gets a transparent image.
                        Line.TYPE_SS -> ResourceIds.Drawable2.draw_vector_line_ss
                        Line.TYPE_SSR -> ResourceIds.Drawable2.draw_vector_line_ssr
                        Line.TYPE_V2RAY -> ResourceIds.Drawable2.draw_vector_line_v2
                        Line.TYPE_VLESS -> ResourceIds.Drawable2.draw_vector_line_v2
                        Line.TYPE_TROJAN -> ResourceIds.Drawable2.draw_vector_line_tj
                        Line.TYPE_LOGINLESS_SS -> ResourceIds.Drawable2.draw_vector_line_ss
                        Line.TYPE_LOGINLESS_SSR -> ResourceIds.Drawable2.draw_vector_line_ssr
                        Line.TYPE_LOGINLESS_V2RAY -> ResourceIds.Drawable2.draw_vector_line_v2
                        Line.TYPE_LOGINLESS_VLESS -> ResourceIds.Drawable2.draw_vector_line_v2
                        Line.TYPE_LOGINLESS_TROJAN -> ResourceIds.Drawable2.draw_vector_line_tj
                        else -> ResourceIds.Drawable2.transparent
                    }
                )
                when (line.speedState) {
                    Line.Companion.TestState.None -> {
                        itemView.findViewById<TextView>(ResourceIds.Id.textSpeed).visibility = View.INVISIBLE
                        itemView.findViewById<ProgressBar>(ResourceIds.Id.progressSpeed).visibility = View.INVISIBLE
                        itemView.findViewById<ImageView>(ResourceIds.Id.btnSpeed).visibility = View.VISIBLE
                    }

                    Line.Companion.TestState.Request -> {
                        measureSpeed(line)
                    }

                    Line.Companion.TestState.Running -> {
                        itemView.findViewById<TextView>(ResourceIds.Id.textSpeed).visibility = View.INVISIBLE
                        itemView.findViewById<ProgressBar>(ResourceIds.Id.progressSpeed).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(ResourceIds.Id.btnSpeed).visibility = View.INVISIBLE
                    }

                    Line.Companion.TestState.Finish -> {
                        itemView.findViewById<TextView>(ResourceIds.Id.textSpeed).visibility = View.VISIBLE
                        itemView.findViewById<ProgressBar>(ResourceIds.Id.progressSpeed).visibility = View.INVISIBLE
                        itemView.findViewById<ImageView>(ResourceIds.Id.btnSpeed).visibility = View.INVISIBLE
                        // A failed speed test stores -1, and that value is passed to formatMillis
                        // like any other.
                        itemView.findViewById<TextView>(ResourceIds.Id.textSpeed).text = TrafficFormatter
                            .formatMillis(line.speed)
                    }

                    else -> {
                    }
                }
                when (line.pingState) {
                    Line.Companion.TestState.None -> {
                        itemView.findViewById<TextView>(ResourceIds.Id.textPing).visibility = View.INVISIBLE
                        itemView.findViewById<ProgressBar>(ResourceIds.Id.progressPing).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(ResourceIds.Id.btnPing).visibility = View.VISIBLE
                    }

                    Line.Companion.TestState.Request -> {
                        measurePing(line)
                    }

                    Line.Companion.TestState.Running -> {
                        itemView.findViewById<TextView>(ResourceIds.Id.textPing).visibility = View.INVISIBLE
                        itemView.findViewById<ProgressBar>(ResourceIds.Id.progressPing).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(ResourceIds.Id.btnPing).visibility = View.INVISIBLE
                    }

                    Line.Companion.TestState.Finish -> {
                        itemView.findViewById<TextView>(ResourceIds.Id.textPing).visibility = View.VISIBLE
                        itemView.findViewById<ProgressBar>(ResourceIds.Id.progressPing).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(ResourceIds.Id.btnPing).visibility = View.INVISIBLE
                        itemView.findViewById<TextView>(ResourceIds.Id.textPing).text = TrafficFormatter
                            .formatMillis(line.ping)
                        // The band is chosen by ping value: -1 gives 4, up to 100 gives 0, up to
                        // 200 gives 1, up to 500 gives 2, and above that gives 3. For example, 150
                        // is not -1 and is over 100 but at most 200, so the band is 1. Any
                        // negative value other than -1 falls into band 0.
                        val idx: Int
                        if (line.ping == -1L) {           // 测速失败
                            idx = 4
                        } else if (line.ping <= 100) { // 100ms 满速
                            idx = 0
                        } else if (line.ping <= 200) { // 200ms 中等速度
                            idx = 1
                        } else if (line.ping <= 500) { // 500ms 低速度
                            idx = 2
                        } else {
                            idx = 3
                        }
                        itemView.findViewById<TextView>(ResourceIds.Id.textPing).setTextColor(pingColors[idx])
                    }

                    else -> {
                    }
                }
            }

            /**
             * The listeners are attached once per holder and read itemObject at click time, so a
             * recycled holder acts on the line it currently shows. A click is ignored while a test
             * is Running, but a finished test can be requested again by clicking its text.
             */
            init {
                val testSpeed = View.OnClickListener { v ->
                    val line = itemObject
                    if (line.speedState == Line.Companion.TestState.Running) {
                        return@OnClickListener
                    }
                    line.speedState = Line.Companion.TestState.Request
                    // Posting defers the re-bind until the click handling has returned; that
                    // re-bind then starts the measurement.
                    Handler().post { update(line) }
                }
                val pingSpeed = View.OnClickListener { v ->
                    val line = itemObject
                    if (line.pingState == Line.Companion.TestState.Running) {
                        return@OnClickListener
                    }
                    line.pingState = Line.Companion.TestState.Request
                    Handler().post { update(line) }
                }
                itemView.findViewById<ImageView>(ResourceIds.Id.btnSpeed).setOnClickListener(testSpeed)
                itemView.findViewById<TextView>(ResourceIds.Id.textSpeed).setOnClickListener(testSpeed)
                itemView.findViewById<TextView>(ResourceIds.Id.btnPing).setOnClickListener(pingSpeed)
                itemView.findViewById<TextView>(ResourceIds.Id.textPing).setOnClickListener(pingSpeed)
                // A row click stores the choice in the adapter and in ConnectManager, posts an
                // empty "line_changed" event on RxBus, and closes the activity.
                itemView.setOnClickListener { v ->
                    selectedId = itemObject.id
                    ConnectManager.setCurrentLine(itemObject)
                    RxBus.get().post("line_changed", "")
                    finish()
                }
            }

            /**
             * Sets Running and posts a re-bind so the progress view appears. A value from
             * ConnectManager.pingLine becomes the line's speed, and an error stores -1. Both paths
             * end in Finish.
             */
            private fun measureSpeed(line: Line) {
                line.speedState = Line.Companion.TestState.Running
                Handler().post { update(line) }
                val speedObservable: Observable<Long>? = ConnectManager.pingLine(line)
                if (speedObservable != null) {
                    val finishTest: (Long) -> Unit = { speed ->
                        line.speed = speed
                        line.speedState = Line.Companion.TestState.Finish
                        Handler().post { update(line) }
                    }
                    // Each emitted value calls finishTest, so a stream that emits more than once
                    // overwrites the speed each time.
                    speedObservable.subscribe(Action1<Long> { data -> finishTest.invoke(data) },
                        Action1<Throwable> { error -> finishTest.invoke(-1L)})
                }

            }

            /**
             * Works like measureSpeed, but uses pingObservable and widens the Int result to Long.
             * Errors already turn into -1 upstream, and the error callback also stores -1.
             */
            private fun measurePing(line: Line) {
                line.pingState = Line.Companion.TestState.Running
                Handler().post { update(line) }
                val latencyObservable = pingObservable(line)
                if (latencyObservable != null) {
                    val finishTest: (Long) -> Unit = { ping ->
                        line.ping = ping
                        line.pingState = Line.Companion.TestState.Finish
                        Handler().post { update(line) }
                    }
                    latencyObservable.subscribe(Action1<Int> { data -> finishTest.invoke(data.toLong()) },
                        Action1<Throwable> { error -> finishTest.invoke(-1L)})
                }

            }
        }
    }

    companion object {
        private val COLOR_BLUE = Color.parseColor("#197DBF")
        private val COLOR_PINK = Color.parseColor("#BF197D")
        private val COLOR_LIGHT_BLUE = Color.parseColor("#409ed7")
    }


}
