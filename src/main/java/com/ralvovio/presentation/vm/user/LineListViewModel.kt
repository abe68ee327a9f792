/*
 * Builds page sources from the user's subscription links and, when remote config allows loginless
 * use, from remote loginless links. It then asks ConnectManager to query lines for them and hands
 * the result to the base view model's request. list() clears ConnectManager's lines first, so
 * lines from an earlier query are not kept beside the new ones.
 */
package com.ralvovio.presentation.vm.user

import android.app.Application
import android.net.Uri
import com.ralvovio.connect.ConnectManager
import com.ralvovio.connect.Line
import com.ralvovio.connect.PageSource
import com.ralvovio.demo.UserSession
import com.ralvovio.presentation.remote.RemoteConfig
import com.ralvovio.presentation.vm.BaseViewModel
import com.ralvovio.presentation.vm.Resource

class LineListViewModel(application: Application) : BaseViewModel<List<Line>, Resource<List<Line>>>(application){

    fun list(){
        ConnectManager.clearLines()
        // The sources built by sub() are spread into queryLines as varargs.
        request(ConnectManager.queryLines(*sub().toTypedArray())!!)
    }

    /**
     * Loginless sources come first, then the ss, ssr and v2ray links as types 1, 2 and 3. A link
     * that is null or empty is skipped, so with no links and loginless off the list is empty.
     */
    private fun sub() : ArrayList<PageSource> {
        val link = UserSession.instance.getSubLink()
        val list = ArrayList<PageSource>()
        if(RemoteConfig.isLoginless()){
            list.addAll(loginlessSub())
        }
        if (link?.ss != null && link.ss!!.isNotEmpty()){
            list.add(PageSource.create(1, link.ss!!))
        }
        if (link?.ssr != null && link.ssr!!.isNotEmpty()){
            list.add(PageSource.create(2, link.ssr!!))
        }
        if (link?.v2ray != null && link.v2ray!!.isNotEmpty()){
            list.add(PageSource.create(3, link.v2ray!!))
        }
        return list
    }

    /**
     * Keeps only entries whose lt query parameter is 1, 2, 3, 5 or 6, and gives them type 10 plus
     * lt (11, 12, 13, 15, 16). Entries with no lt or another value are dropped. For example
     * "/sub?lt=2" becomes type 12 with the base url put in front.
     */
    private fun loginlessSub() : ArrayList<PageSource> {
        val list = ArrayList<PageSource>()
        RemoteConfig.getLoginlessLink()?.forEach {
            val uri = Uri.parse(it)
            // relative entries are resolved against the remote base url
            fun resolve() : String{
                return if(it.startsWith("/")) RemoteConfig.getBaseUrl()+it else it
            }
            // Inside let, it is the lt value, while resolve() still reads the outer entry string.
            uri.getQueryParameter("lt")?.let {
                when(it){
                    "1" -> list.add(PageSource.create(11, resolve()))
                    "2" -> list.add(PageSource.create(12, resolve()))
                    "3" -> list.add(PageSource.create(13, resolve()))
                    "5" -> list.add(PageSource.create(15, resolve()))
                    "6" -> list.add(PageSource.create(16, resolve()))
                }
            }
        }
        return list
    }
}
