/*
 * Base fragment that turns service callbacks into a lazily built loading dialog and toast
 * messages, sends user actions through the hosting ParentActivity's login check, and caches view
 * lookups for the current view hierarchy. The dialog helper is built from the activity on first
 * use and then kept, while the view cache is emptied in onDestroyView.
 */
package com.ralvovio.demo.ui

import android.view.View
import com.ralvovio.common.widget.BaseFragment
import rx.functions.Action1
import com.ralvovio.demo.LoadingDialogHelper
import com.ralvovio.demo.ServiceCallback
import com.ralvovio.presentation.bean.User
import java.util.Objects

open class ParentFragment : BaseFragment(), ServiceCallback {
    private var loadingDialog: LoadingDialogHelper? = null

    open fun performUserAction(action: Action1<User>) {
        // A null activity or a host that is not a ParentActivity throws here, and the exception is
        // only printed, so the action is dropped.
        try {
            (Objects.requireNonNull(activity) as ParentActivity).checkLogin(action)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    protected fun showDialogMessage(string: String){
        getLoadingDialog().showToast(string)
    }

    fun showLoadingDialog(){
        getLoadingDialog().show()
    }

    fun hideLoadingDialog(){
        getLoadingDialog().dismiss()
    }

    // Created lazily on first use, bound to the hosting activity
    private fun getLoadingDialog(): LoadingDialogHelper{
        if(loadingDialog == null){
            // activity!! throws when the fragment is detached, so the dialog methods need an
            // attached fragment.
            loadingDialog = LoadingDialogHelper(activity!!)
        }
        return loadingDialog!!
    }

    fun showMessage(message: String) {
        showDialogMessage(message)
    }

    override fun onStart2() {
        showLoadingDialog()
    }

    override fun onStop2() {
        hideLoadingDialog()
    }

    override fun onError(message: String?) {
        hideLoadingDialog()
        message?.let { showMessage(it) }
    }

    // Views already looked up, keyed by id
    private var viewCache: HashMap<Int, View?>? = null
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // While there is no view nothing is cached; a null lookup result is stored but reads
            // back as null, so it is searched again next time.
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * 页面返回处理
     * @return 是否进行了处理
     */
    open fun handleBackPressed(): Boolean {
        return false
    }
}
