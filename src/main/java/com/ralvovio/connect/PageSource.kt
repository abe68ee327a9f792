package com.ralvovio.connect

class PageSource {

    var type = 3

    var url = ""


    companion object {
        fun create(type: Int, url:String): PageSource {
            val page = PageSource()
            // Values are stored as given; a negative type or empty url are not rejected.
            page.type = type
            page.url = url
            return page
        }
    }

}
