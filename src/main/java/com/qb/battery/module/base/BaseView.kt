/*
 * Loading and error calls that every screen's view must implement.
 */
package com.qb.battery.module.base

interface BaseView {
    fun showLoading()
    fun hideLoading()
    fun showError()
}
