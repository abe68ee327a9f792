/*
 * Main screen with three pages in a view pager tied to a bottom navigation bar. Choosing a menu
 * item moves the pager. The page-change listener then checks the matching menu item and tells
 * every page whether it is shown or hidden. The adapter caches the page fragments by index, and
 * getCurrentFragment reads that same cache. The activity is registered on RxBus from onCreate to
 * onDestroy, and its tagged handlers forward to the base class.
 */
package com.ralvovio.demo.ui

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.ralvovio.common.widget.NoScrollViewPager
import rx.functions.Action1
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.AuthManager
import com.ralvovio.demo.ResourceIds
import com.ralvovio.presentation.bean.User

class MainNewActivity : MainBaseActivity() {
    /**
     * Caches fragments by page index, so the page-change loop and getCurrentFragment see the same
     * instances the adapter gives out.
     */
    private val fragments = SparseArray<ParentFragment>()

    private val pageChangeListener: ViewPager.SimpleOnPageChangeListener =
        object : ViewPager.SimpleOnPageChangeListener() {
            // Menu item index is used as the page index, so the menu order must match pages 0 to
            // 2.
            override fun onPageSelected(position: Int) {
                val navigationView =
                    findViewById<BottomNavigationView>(ResourceIds.Id.bottomNavigate)
                navigationView.menu.getItem(position).setChecked(true)

                // Goes through the adapter, so a page not yet created is created and cached here.
                // For example, selecting page 1 displays page 1 and hides pages 0 and 2.
                for (i in 0 until pagerAdapter.count) {
                    val parentFragment: ParentFragment =
                        pagerAdapter.getItem(i) as ParentFragment
                    if (i == position) {
                        parentFragment.dispatchDisplay()
                    } else {
                        parentFragment.dispatchHide()
                    }
                }
            }
        }
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page is resumed; the others
     * stay at most started.
     */
    private val pagerAdapter: FragmentStatePagerAdapter =
        object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                // Fixed at three pages, matching the when branches below and the three menu
                // actions.
                return 3
            }

            override fun getItem(position: Int): Fragment {
                // Returns the cached page unless it is detached; a detached page is replaced by a
                // fresh instance.
                if (fragments.get(position) != null && !fragments.get(position)
                        .isDetached
                ) {
                    return fragments.get(position) as Fragment
                }

                var fragment: ParentFragment? = null

                when (position) {
                    0 -> {
                        fragment = MainConnectFragment3.newInstance()
                    }

                    1 -> {
                        fragment = MainStorePageFragment.newInstance()
                    }

                    2 -> {
                        fragment = MainMineFragment.newInstance()
                    }

                    else -> {
                        // Any out-of-range index gets a connect page.
                        fragment = MainConnectFragment3.newInstance()
                    }
                }
                fragments.put(position, fragment)
                return fragments.get(position) as Fragment
            }

            // Returning null means the adapter keeps no saved page state to restore.
            override fun saveState(): Parcelable? {
                return null
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds.Layout.activity_main_new2)

        RxBus.get().register(this)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        // A limit of 3 covers all other pages, so every page, once created, stays attached.
        findViewById<NoScrollViewPager>(ResourceIds.Id.viewPager).offscreenPageLimit = 3
        findViewById<NoScrollViewPager>(ResourceIds.Id.viewPager).adapter = pagerAdapter
        findViewById<NoScrollViewPager>(ResourceIds.Id.viewPager).addOnPageChangeListener(
            pageChangeListener
        )

        findViewById<BottomNavigationView>(ResourceIds.Id.bottomNavigate)
            .setOnNavigationItemSelectedListener(object :
                BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    // Returns true to show the item as selected, and false for unknown ids.
                    return when (item.itemId) {
                        ResourceIds.Id.actionConnect -> {
                            setCurrentPage(0)
                            true
                        }

                        ResourceIds.Id.actionDiscover -> {
                            // For the "v2b" backend type, the discover page opens only from the
                            // callback passed to checkLogin. Other types switch at once.
                            when (AppKeeper.getInstance().getBackendType()) {
                                "v2b" -> {
                                    checkLogin(object : Action1<User> {
                                        override fun call(user: User?) {
                                            setCurrentPage(1)
                                        }
                                    })
                                }

                                else -> {
                                    setCurrentPage(1)
                                }
                            }
                            true
                        }

                        ResourceIds.Id.actionAbout -> {
                            setCurrentPage(2)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                }
            })
    }

    companion object {}

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    /**
     * Changing the item fires onPageSelected, which syncs the menu and the display and hide calls.
     */
    private fun setCurrentPage(pos: Int) {
        findViewById<NoScrollViewPager>(ResourceIds.Id.viewPager).currentItem = pos
    }

    /**
     * Declares main-thread delivery for these tagged events; the bodies only forward to the base.
     */
    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("sign_in_status_changed")])
    override fun onSignStatusChanged(status: AuthManager.SignInStatus) {
        super.onSignStatusChanged(status)
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("sign_in_request")])
    override fun onSignRequest(email: String) {
        super.onSignRequest(email)
    }

    /**
     * Null when the current page has not yet been created through getItem.
     */
    override fun getCurrentFragment(): ParentFragment? {
        return fragments.get(
            findViewById<NoScrollViewPager>(
                ResourceIds.Id.viewPager
            ).currentItem
        )
    }
}
