/*
 * Holds a nullable list of invite codes and a nullable integer stat list.
 */
package com.ralvovio.presentation.entity

class InviteEntity {
    var codes: List<Code>? = null
    var stat: List<Int>? = null
}
