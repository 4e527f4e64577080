/*
 * Fragment version of BasicActivity: getLayoutId forwards to the subclass's getLayout, a plain
 * BasePresenter is supplied, and initView passes its view, which may be null, on to initViewFlow.
 * Data loading and the loading and error callbacks are left empty.
 */
package com.qb.battery.module.base

import android.view.View

abstract class BasicFragment : BaseFragment<BaseView, BasePresenter<BaseView>>(), BaseView {

    override fun getLayoutId(): Int {
        return getLayout()
    }

    abstract fun getLayout(): Int

    override fun createPresenter(): BasePresenter<BaseView> {
        return BasePresenter()
    }

    override fun initView(view: View?) {
        initViewFlow(view)
    }

    override fun loadData() {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun initViewFlow(view: View?)

}
