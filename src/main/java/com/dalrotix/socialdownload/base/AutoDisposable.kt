/*
 * Collects RxJava subscriptions and disposes all of them once the observed lifecycle reaches
 * ON_DESTROY. bindTo must be called first: it registers the observer and creates the container,
 * and add throws until then.
 */
package com.dalrotix.socialdownload.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class AutoDisposable : LifecycleObserver {

    private var compositeDisposable: CompositeDisposable? = null

    fun bindTo(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        compositeDisposable = CompositeDisposable()
    }

    fun add(disposable: Disposable) {
        compositeDisposable?.add(disposable)
            ?: throw NotImplementedError("Must bind AutoDisposable to a Lifecycle first.")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        compositeDisposable?.dispose()
    }
}
