/*
 * Base screen that fills in BaseActivity's presenter plumbing: the layout comes from the
 * subclass's getLayout, a plain BasePresenter is created, onCreateFollow hands off to
 * initViewFlow, and the loading and error callbacks do nothing.
 */
package com.qb.battery.module.base

import android.os.Bundle

abstract class BasicActivity : BaseActivity<BaseView, BasePresenter<BaseView>>(), BaseView {

    override fun getLayoutId(): Int {
        return getLayout()
    }

    abstract fun getLayout(): Int

    override fun createPresenter(): BasePresenter<BaseView>? {
        return BasePresenter()
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        initViewFlow()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    abstract fun initViewFlow()

}
