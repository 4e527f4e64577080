package com.qb.battery.module.base

import android.content.Context
import app.error.ApiException
import app.error.ConfigHolder
import app.error.ErrorHandler
import app.util.NetworkChecker
import com.qb.battery.App
import com.qb.battery.R
import e.a.a.c.p0
import e.a.a.d.f_2

open class BaseObserver<T> : p0<T> {

    private var mContext: Context? = null

    /**
     * Connectivity is checked only at subscription; the offline error goes through onError and
     * leaves d untouched.
     */
    override fun onSubscribe(d: f_2) {
        if (!NetworkChecker.isConnected()) {
            onError(
                ApiException(
                    ConfigHolder.instance.getLevel(),
                    App.instance.getString(R.string.common_network_offline),
                    null
                )
            )
        }
    }

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
        ErrorHandler.instance.handle(e)
    }

    override fun onComplete() {

    }
}
