package com.qb.battery.module.base

/**
 * Callback contract for one request: success with data, failure with an optional message, error,
 * and completion.
 */
interface BaseNetListener<T> {
    fun onSuccess(data: T)
    fun onFailure(msg: String?)
    fun onError()
    fun onComplete()
}
