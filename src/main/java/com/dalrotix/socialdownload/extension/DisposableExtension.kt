/*
 * Hands an RxJava disposable to an AutoDisposable through its add method, so registration can be
 * chained onto a subscribe call.
 */
package com.dalrotix.socialdownload.extension

import com.dalrotix.socialdownload.base.AutoDisposable

import io.reactivex.disposables.Disposable

fun Disposable.addTo(autoDisposable: AutoDisposable) {
    autoDisposable.add(this)
}
