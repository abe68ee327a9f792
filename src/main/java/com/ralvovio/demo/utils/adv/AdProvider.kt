/*
 * Common contract for ad objects: a format tag and an Rx load of the ad.
 */
package com.ralvovio.demo.utils.adv

import android.content.Context
import rx.Observable

internal interface AdProvider<out T> {

    val type: AdFormat

    fun load(context: Context, vararg args: Any?): Observable<@UnsafeVariance T>

}
