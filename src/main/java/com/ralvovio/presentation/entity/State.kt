/*
 * Holds an invite count and four integer commission figures, all starting at zero.
 */
package com.ralvovio.presentation.entity

class State {
    var invited = 0
    var commissionAmount = 0
    var commissionProcess = 0
    var commissionRate = 0
    var commissionUsable = 0
}
