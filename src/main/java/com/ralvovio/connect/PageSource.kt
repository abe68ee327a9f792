package com.ralvovio.connect

class PageSource {

    var retries = 3

    var url = ""


    companion object {
        fun create(retries: Int, url:String): PageSource {
            val page = PageSource()
            // Values are stored as given; negative retries or empty url are not rejected.
            page.retries = retries
            page.url = url
            return page
        }
    }

}
