/*
 * Base RxJava Observer. It cancels the request at subscription when there is no network, and it
 * sends every error to ErrorHandler. onNext and onComplete do nothing, so subclasses override what
 * they need.
 */
package com.qb.battery.module.base

import android.content.Context
import app.error.ApiException
import app.error.ErrorConfigHolder
import app.error.ErrorHandler
import app.util.NetworkChecker
import com.qb.battery.App
import com.qb.battery.R
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

open class BaseObserver<T> : Observer<T> {

    private var mContext: Context? = null

    /**
     * Connectivity is checked only at subscription; offline, the request is dropped and the offline
     * error goes through onError.
     */
    override fun onSubscribe(d: Disposable) {
        if (!NetworkChecker.isConnected()) {
            d.dispose()
            onError(
                ApiException(
                    ErrorConfigHolder.offlineErrorCode,
                    App.instance.getString(R.string.common_network_offline),
                    null
                )
            )
        }
    }

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        // A subclass that overrides onError without calling super skips ErrorHandler, including
        // for the offline error.
        ErrorHandler.handle(e)
    }

    override fun onComplete() {

    }
}
