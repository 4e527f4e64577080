/*
 * Holds the view only through a WeakReference, so a destroyed Activity or Fragment is not kept
 * alive. view returns null before onAttach, after onDetach, and once the view has been collected.
 */
package com.qb.battery.module.base

import java.lang.ref.WeakReference

open class BasePresenter<V : BaseView> {
    private var mViewRef: WeakReference<V>? = null

    private val isViewAttached: Boolean
        get() = mViewRef != null && mViewRef!!.get() != null

    fun onAttach(view: V) {
        mViewRef = WeakReference(view)
    }

    fun onDetach() {
        if (mViewRef != null) {
            mViewRef?.clear()
            mViewRef = null
        }
    }

    val view: V?
        get() = if (isViewAttached) {
            mViewRef?.get()
        } else null
}
