/*
 * Mutable holder for a list of code strings, a list of Item records, two integer counters and a
 * rate string; both lists start null.
 */
package com.ralvovio.presentation.bean

class Invite {
    var code: MutableList<String?>? = null
    var backList: MutableList<Item>? = null
    var inviteNum = 0
    var backSum = 0
    var backRate: String? = null

    /**
     * One commission record.
     */
    class Item {
        var id: String? = null
        var back: String? = null
        var time: String? = null
    }
}
