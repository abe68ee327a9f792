/*
 * Combines two delay readings into one, preferring the smaller non-negative value.
 */
package com.ralvovio.connect.v2

import rx.functions.Func2
import kotlin.math.max
import kotlin.math.min

internal object MinPositiveCombiner: Func2<Long, Long, Long> {
  override fun call(t1: Long, t2: Long): Long = minPositive(t1, t2)

  /**
   * For example, (-1, 250) falls through to max and gives 250, (120, 80) gives 80, and two equal
   * negatives give -1.
   */
  private fun minPositive(t1: Long, t2: Long): Long {
    return when {
      t1 == t2 && t1 <= -1L -> -1
      t1 > -1L && t2 > -1L -> min(t1, t2) // both are non-negative; return min
      else -> max(t1, t2)
    }
  }
}
