/*
 * Concatenates a list of Line lists into one new list, keeping their order, as an Rx mapping
 * function.
 */
package com.ralvovio.connect.v2

import com.ralvovio.connect.Line
import rx.functions.Func1

internal object LineListFlattener: Func1<List<List<Line>>, List<Line>> {
  override fun call(t: List<List<Line>>): List<Line> = flatten(t)

  fun flatten(t: List<List<Line>>): List<Line> = ArrayList<Line>().apply { t.forEach { addAll(it) } }
}
