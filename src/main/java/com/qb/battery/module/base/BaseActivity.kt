/*
 * Base for MVP screens. onCreate runs the window-flag hook, inflates getLayoutId, binds an
 * optional toolbar, creates and attaches the presenter, and registers with EventBus and
 * ActivityStack before handing over to onCreateFollow. onDestroy detaches the presenter and
 * removes both registrations. The toolbar helpers only act when the layout has R.id.toolbar.
 * onResume and onPause report page time to MobclickAgent.
 */
package com.qb.battery.module.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.clean.ActivityStack
import app.model.IntValue
import com.qb.battery.R
import com.umeng.analytics.MobclickAgent
import android.app.Dialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity() {

    var mPresenter: P? = null
    private var mToolbar: Toolbar? = null
    private var mToolbarTitle: TextView? = null
    private var mDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so subclasses can set window flags or features that must
        // come before the content.
        setWindowFlag()
        setContentView(getLayoutId())
        initToolbar()
        // createPresenter may return null; every presenter call then does nothing.
        mPresenter = createPresenter()
        // The subclass must implement V. The cast is unchecked beyond BaseView, so a mismatch
        // shows up later, when the presenter uses the view.
        mPresenter?.onAttach(this as V)

        // EventBus throws if the same object is registered twice. It also throws if a class has no
        // @Subscribe method, which the empty handler at the end prevents for every subclass.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        ActivityStack.addActivity(this)

        // Runs last, so subclasses can use the inflated views, the toolbar and the presenter here.
        onCreateFollow(savedInstanceState)
    }

    open fun setWindowFlag(){
    }

    open fun hideProgressDialog() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

    open fun showProgressDialog() {
        if (mDialog != null) {
            mDialog!!.show()
        }
    }

    /**
     * 初始化方法
     */
    abstract fun onCreateFollow(savedInstanceState: Bundle?)

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        // The toolbar is optional. If it is present, the layout must also contain
        // R.id.toolbarTitleTv, because casting a missing view to TextView throws.
        mToolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        if (mToolbar != null) {
            mToolbarTitle = findViewById<View>(R.id.toolbarTitleTv) as TextView
            setSupportActionBar(findViewById(R.id.toolbar))
        }
    }

    /**
     * 设置标题栏背景色和标题
     *
     * @param title     标题文本
     * @param colorRes  背景色
     */
    open fun setToolbar(title: CharSequence, colorRes: Int? = R.color.color_00c459) {
        setToolBarBackground(colorRes)
        setToolBarTitle(title)
    }

    /**
     * 设置标题栏背景色
     */
    open fun setToolBarBackground(colorRes: Int?) {
        val toolbar = getToolbar()
        if (toolbar != null) {
            // Passing null for colorRes throws here, but only when a toolbar exists.
            toolbar.setBackgroundColor(ContextCompat.getColor(this, colorRes!!))
        }
    }

    /**
     * 设置标题栏标题
     */
    open fun setToolBarTitle(title: CharSequence?) {
        val toolbar = getToolbar()
        if (toolbar != null) {
            toolbar.setTitle(title)
        }
        setSupportActionBar(getToolbar())
    }


    /**
     * 设置标题栏标题
     */
    open fun setTitleText(title: CharSequence?) {
        // The custom title TextView is used when it exists. Otherwise the Toolbar's own title is
        // used.
        if (mToolbarTitle != null) {
            mToolbarTitle!!.text = title
        } else {
            val toolbar = getToolbar()
            if (toolbar != null) {
                toolbar.title = title
            }
            setSupportActionBar(getToolbar())
        }
    }

    /**
     * 是否显示返回按钮
     */
    open fun isShowBacking(): Boolean {
        return true
    }

    /**
     * 设置返回按钮
     */
    private fun showBack() {
        val toolbar = getToolbar()
        toolbar?.setNavigationIcon(R.drawable.ic_back)
        getToolbar()?.setNavigationOnClickListener { onBackPressed() }
    }

    open fun getToolbar(): Toolbar? {
        // Has a side effect: every call sets the toolbar title color to white.
        mToolbar?.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        return mToolbar
    }

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): P?

    override fun onDestroy() {
        super.onDestroy()
        if (mPresenter != null) {
            mPresenter!!.onDetach()
        }

        ActivityStack.removeActivityWithResult(this)

        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this) // pages页统计
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. Override isShowBacking to return false to keep the back arrow off a
        // screen.
        if (getToolbar() != null && isShowBacking()) {
            showBack()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(msg: IntValue?) {
    }


}
