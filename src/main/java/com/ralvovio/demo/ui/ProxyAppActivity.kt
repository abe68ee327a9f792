/*
 * Shows installed apps with switches so the user can choose which ones ConnectManager's per-app
 * proxy mode covers, and saves that choice. onInitView restores the saved package names into the
 * adapter's selectedPackages. It then loads the app list on an IO thread, marks and sorts the
 * apps, and hands them to the adapter. The adapter keeps the full list in allItems and shows a
 * copy narrowed by the search text. Each toggle or menu action changes selectedPackages and then
 * saves the selected apps from allItems. Because the listeners and callbacks read adapter, it must
 * be assigned before the list load starts.
 */
package com.ralvovio.demo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.icu.text.Collator
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus
import com.ralvovio.common.widget.recyclerview.adapter.ItemViewHolder
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.AppInfo
import com.ralvovio.demo.CollectionUtils
import rx.schedulers.Schedulers
import rx.Observable
import com.ralvovio.demo.R
import rx.android.schedulers.AndroidSchedulers
import com.ralvovio.presentation.remote.RemoteConfig
import java.util.Locale

class ProxyAppActivity : ParentActivity() {

    /**
     * Assigned in onInitView; reading it earlier, for example through isSelected, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: AppListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy_app)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        (findViewCached(R.id.switchProxy) as SwitchCompat).isChecked = ConnectManager.isProxyApp
        (findViewCached(R.id.switchProxy) as SwitchCompat).setOnCheckedChangeListener { _, isChecked ->
            ConnectManager.setProxyApp(isChecked)
            // Redraws every row, because bind reads ConnectManager.isProxyApp to set each row's
            // enabled state and switch.
            adapter.notifyDataSetChanged()
        }
        (findViewCached(R.id.recycler) as RecyclerView).layoutManager = LinearLayoutManager(context)
        adapter = AppListAdapter(context)

        (findViewCached(R.id.recycler) as RecyclerView).adapter = adapter
        // The saved selection is one string with one package name per line, so lines() splits it
        // back into names.
        val joined = ConnectManager.splitTunnelApps.orEmpty()
        adapter.selectedPackages.addAll(joined.lines())
        showLoading()
        ConnectManager.loadInternetApps()
                .doOnNext {
                    // Runs on the IO thread and fills allItems with the same AppInfo objects that
                    // map then flags, so both lists share the selected values.
                    adapter.allItems.clear()
                    adapter.allItems.addAll(it)
                }
                .map { apps ->
                    for (app in apps) {
                        app.selected = isSelected(app)
                    }
                    // sortWith is stable, so the second sort groups apps by selection while
                    // keeping the name order inside each group.
                    apps.sortWith(NameComparator())
                    apps.sortWith(SelectionComparator())
                    apps
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread because of observeOn, so the adapter is only changed
                    // from the UI thread here.
                    adapter.addAll(it, false)
                    hideLoading()
                }, {
                    it.printStackTrace()
                })
        (findViewCached(R.id.search) as SearchView).onActionViewExpanded()
        (findViewCached(R.id.search) as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean = false
            override fun onQueryTextChange(newText: String): Boolean {
                // Filter runs performFiltering on a worker thread and then delivers publishResults
                // on the main thread, so typing does not block the UI.
                adapter.filter.filter(newText)
                return true
            }
        })
        (findViewCached(R.id.actionMore) as ImageView).setOnClickListener { view ->
            val popup = PopupMenu(context, view)
            popup.menuInflater.inflate(R.menu.menu_proxy_app, popup.menu)
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.actionAuto -> {
                        // Auto mode starts from an empty saved selection and an enabled switch,
                        // then adds only the remotely listed apps once the fetch returns.
                        clearAllSelections()
                        ConnectManager.setProxyApp(true)
                        ConnectManager.saveSelectedApps(ArrayList())
                        (findViewCached(R.id.switchProxy) as SwitchCompat).isChecked = true
                        showLoading()
                        // Select the apps whose package names the remote list contains
                        RemoteConfig.fetchProxyLists().subscribe({ list ->
                            for (proxyApp in adapter.list) {
                                if (list.contains(proxyApp.packageName)) {
                                    proxyApp.selected = true
                                    adapter.selectedPackages.add(proxyApp.packageName)
                                }
                            }
                            // The list was sorted by name in clearAllSelections, so this stable
                            // sort moves the newly selected apps into one group and keeps names in
                            // order within each group.
                            adapter.list.sortWith(SelectionComparator())
                            // Saves whatever selectedPackages now holds, using the full allItems
                            // list.
                            saveSelectedApps()
                            hideLoading()
                            adapter.notifyDataSetChanged()
                        }, {
                            hideLoading()
                        })
                        true
                    }
                    R.id.actionReset -> {
                        // Reset clears the selection, turns the mode off and saves an empty list,
                        // without fetching anything.
                        clearAllSelections()
                        ConnectManager.setProxyApp(false)
                        ConnectManager.saveSelectedApps(ArrayList())
                        (findViewCached(R.id.switchProxy) as SwitchCompat).isChecked = false
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Clears the in-memory selection only; the saved app list is replaced through
     * saveSelectedApps by the callers.
     */
    private fun clearAllSelections() {
        adapter.selectedPackages.clear()
        for (app in adapter.list) {
            app.selected = false
        }
        adapter.list.sortWith(NameComparator())
        // An empty constraint makes the filter rebuild the shown list from all of allItems, with
        // the usual name and selection sort.
        adapter.filter.filter("")
    }

    class NameComparator : Comparator<AppInfo?> {
        override fun compare(lhs: AppInfo?, rhs: AppInfo?): Int {
            return if (Build.VERSION.SDK_INT >= 24)
                // Orders labels with a collator for the Chinese locale, using ICU on API 24 and
                // later and java.text on older systems. A new collator is fetched for each
                // comparison.
                Collator.getInstance(Locale.CHINA).compare(lhs?.label, rhs?.label)
            else
                java.text.Collator.getInstance(Locale.CHINA).compare(lhs?.label, rhs?.label)
        }
    }

    class SelectionComparator : Comparator<AppInfo?> {
        override fun compare(lhs: AppInfo?, rhs: AppInfo?): Int {
            // Uses AppInfo.compareSelection for the order; a null left item counts as equal to
            // anything.
            return lhs?.compareSelection(rhs) ?: 0
        }
    }

    @SuppressLint("CheckResult")
    private fun saveSelectedApps() {
        // Saved from the full list, so apps hidden by an active search keep their selection.
        Observable.from(adapter.allItems)
                .filter {
                    // The filter and toList run on the calling thread, and only the save moves to
                    // the IO scheduler.
                    isSelected(it)
                }
                .toList()
                .observeOn(Schedulers.io())
                .subscribe {
                    ConnectManager.saveSelectedApps(it)
                }
    }

    /**
     * An inner class, so rows and the filter can call the activity's isSelected and
     * saveSelectedApps.
     */
    inner class AppListAdapter(context: Context) : AdapterPlus<AppInfo>(context), Filterable {
        // Unfiltered list of all apps; the filter builds the shown list from it
        val allItems: MutableList<AppInfo> = ArrayList()
        /**
         * Package names are the source of truth for selection; AppInfo.selected is only refreshed
         * from this set before sorting.
         */
        val selectedPackages = HashSet<String>()
        private val appFilter: Filter

        override fun createViewHolder(parent: ViewGroup, viewType: Int, inflater: LayoutInflater): ItemViewHolder<AppInfo> {
            return AppViewHolder(createView(R.layout.item_proxy_app, parent))
        }

        init {
            appFilter = object : Filter() {
                override fun performFiltering(constraint: CharSequence): FilterResults {
                    val result = FilterResults()
                    val list = ArrayList<AppInfo>()
                    // An empty query or an empty allItems copies every app. Otherwise an app is
                    // kept if its label or package contains the query with case-sensitive
                    // matching, so "mail" matches "com.example.mail" but not a label "Mail".
                    if (!CollectionUtils.isEmpty(allItems) && !TextUtils.isEmpty(constraint)) {
                        for (app in allItems) {
                            try {
                                if (app.label.toString().contains(constraint, false) || app.packageName.contains(constraint, false)) {
                                    list.add(app)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        list.addAll(allItems)
                    }
                    // Refreshes the selected flags so SelectionComparator sees the current set,
                    // then sorts the same way as the first load.
                    for (app in list) {
                        app.selected = isSelected(app)
                    }
                    list.sortWith(NameComparator())
                    list.sortWith(SelectionComparator())
                    result.values = list
                    result.count = list.size
                    return result
                }

                @Suppress("UNCHECKED_CAST")
                override fun publishResults(constraint: CharSequence, results: FilterResults) {
                    // Qualified with this@AppListAdapter so the adapter's own list is cleared
                    // before the filtered results replace it.
                    this@AppListAdapter.clear()
                    try {
                        addAll(results.values as List<AppInfo>, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun getFilter(): Filter {
            return appFilter
        }

        inner class AppViewHolder(itemView: View) : ItemViewHolder<AppInfo>(itemView) {
            override fun bind(position: Int, proxyApp: AppInfo) {
                // When per-app mode is off, rows are disabled and every switch shows unchecked,
                // whatever the saved selection.
                itemView.isEnabled = ConnectManager.isProxyApp
                (itemView.findViewById(R.id.image) as ImageView).setImageDrawable(proxyApp.icon)
                (itemView.findViewById(R.id.textName) as TextView).text = proxyApp.label
                (itemView.findViewById(R.id.textPackage) as TextView).text = proxyApp.packageName
                (itemView.findViewById(R.id.switchEnable) as SwitchCompat).isChecked = ConnectManager.isProxyApp && isSelected(proxyApp)
            }

            init {
                itemView.setOnClickListener {
                    // Only selectedPackages changes here, not AppInfo.selected, so the row keeps
                    // its place until the next filter pass re-sorts the list.
                    if (isSelected(itemObject)) {
                        selectedPackages.remove(itemObject.packageName)
                    } else {
                        selectedPackages.add(itemObject.packageName)
                    }
                    refresh(position)
                    saveSelectedApps()
                }
            }
        }
    }

    private fun isSelected(app: AppInfo): Boolean {
        // Selection is tested by package name, so two entries with the same package name always
        // share one state.
        return adapter.selectedPackages.contains(app.packageName)
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Looks each view up once and keeps it by id. A null result is stored but still triggers a new
     * lookup on the next call, because of the ?: operator.
     */
    override fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!![id] ?: findViewById<View>(id).also {
           viewCache!![id] = it
        }
    }
}
