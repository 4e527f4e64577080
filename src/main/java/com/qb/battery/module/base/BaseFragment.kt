/*
 * Base for MVP fragments. onCreateView inflates the layout and marks the view ready. onViewCreated
 * creates and attaches the presenter, registers with EventBus, and calls initView. The first
 * onResume after that calls loadData once. The presenter is detached in onDestroy, and the
 * EventBus registration is dropped in onDetach.
 */
package com.qb.battery.module.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.model.IntValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.properties.Delegates

abstract class BaseFragment<V : BaseView, P : BasePresenter<V>> : Fragment() {
    /**
     * notNull: reading it before onViewCreated throws, and createPresenter must not return null.
     */
    var mPresenter: P by Delegates.notNull()
    var mActivity: Activity? = null
    private var mView: View? = null
    private var isViewInitiated = false
    private var isVisibleToUser = false
    private var isDataLoaded = false
    var isForceUpdate = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be an Activity; any other context makes this cast throw.
        mActivity = context as Activity?
    }

    /**
     * initView
     */
    abstract fun initView(view: View?)

    /**
     * loadData
     */
    abstract fun loadData()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = createPresenter()
        mPresenter.onAttach(this as V)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView(this.mView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout_ attributes are not applied.
        mView = inflater.inflate(getLayoutId(), null)
        isViewInitiated = true
        return this.mView
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onResume() {
        super.onResume()
        initLoadData()
    }

    /**
     * isDataLoaded is never reset, so loadData runs at most once per fragment instance. Later
     * resumes and recreated views do not load again.
     */
    private fun initLoadData() {
        if (isViewInitiated && !isDataLoaded) {
            loadData();
            isDataLoaded = true;
        }
    }

    /**
     * getLayoutId
     */
    abstract fun getLayoutId(): Int

    /**
     * createPresenter
     */
    abstract fun createPresenter(): P

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        isViewInitiated = false;
        mPresenter.onDetach()
    }



    override fun onDetach() {
        super.onDetach()
        this.mActivity = null
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(msg: IntValue?) {
    }
}
