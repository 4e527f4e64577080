/*
 * Lists the running apps from CleanManager.runningAppData and lets the user choose which ones to
 * boost. initView shows the app count and fills a RecyclerView through RunningAppAdapter. Both the
 * adapter's selection callback and an initial call with the full mAppList go to updateSummary,
 * which rewrites mBoostPercent, mCleanAppSize and mCleanAppList and shows the percent. The boost
 * button hands the data back to CleanManager and asks PhoneBoostActivity to show the boosting
 * fragment, which recomputes the same figures from mCleanAppList.
 */
package com.qb.battery.module.boost.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qb.battery.R
import com.qb.battery.module.base.BaseFragment
import com.qb.battery.module.base.BasePresenter
import com.qb.battery.module.base.BaseView
import com.qb.battery.module.boost.adapter.RunningAppAdapter

import app.ad.entity.AppInfoEntity
import app.ad.entity.MemoryBoostInfo
import app.clean.CleanManager
import app.ui.showToast
import app.util.ResourceUtil

import com.gyf.immersionbar.ImmersionBar

import kotlin.properties.Delegates

class RunningAppFragment : BaseFragment<BaseView, BasePresenter<BaseView>>(), BaseView {


    /**
     * Uses a notNull delegate, so reading it before initView assigns it throws
     * IllegalStateException. updateSummary and boostSelectedApps therefore rely on initView having
     * run.
     */
    private var runningAppData by Delegates.notNull<MemoryBoostInfo>()
    private var appAdapter: RunningAppAdapter? = null

    override fun getLayoutId(): Int
        = R.layout.fragment_running_app

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
    }

    override fun createPresenter(): BasePresenter<BaseView> {
        return BasePresenter()
    }

    override fun showLoading() {
    }

    override fun showError() {
    }

    override fun hideLoading() {
    }

    override fun initView(rootView: View?) {
        ImmersionBar
            .with(mActivity!!)
            .navigationBarColorInt(ContextCompat.getColor(mActivity!!, R.color.white))
            .fitsSystemWindows(true)
            .init()

        runningAppData = CleanManager.runningAppData

        // With no app list, neither the count nor the adapter is set, and appAdapter stays null,
        // so tapping boost only shows the no-selection toast.
        if (runningAppData.mAppList != null) {
            requireView().findViewById<TextView>(R.id.tvSize)!!.text = runningAppData.mRunningAppSize.toString()
            val rvRunningApp = requireView().findViewById<RecyclerView>(R.id.rvRunningApp)!!
            rvRunningApp.layoutManager = LinearLayoutManager(activity)
            // Every selection change recomputes the summary from the list the adapter passes in.
            appAdapter = RunningAppAdapter(runningAppData.mAppList, object : RunningAppAdapter.SelectionListener {
                override fun onSelectionChanged(selectedItems: ArrayList<AppInfoEntity>) {
                    updateSummary(selectedItems)
                }
            })
            rvRunningApp.adapter = appAdapter
            rvRunningApp.setNestedScrollingEnabled(false)
            // Starts the summary from the whole mAppList, so the shown percent covers every
            // running app until the adapter reports a change.
            updateSummary(runningAppData.mAppList)
        }

        requireView().findViewById<TextView>(R.id.tvBoost)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                boostSelectedApps()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                mActivity?.onBackPressed()
            }
        })
    }

    private fun boostSelectedApps() {
        // Does nothing once the fragment is detached.
        val currentActivity = activity ?: return
        val adapter = appAdapter
        // Shows a toast and stops when the adapter is missing or reports no selection.
        if (adapter == null || adapter.isSelectionEmpty()) {
            ResourceUtil.getString(R.string.phone_boost_no_select_app_text).showToast()
            return
        }
        // 跳转的逻辑
        if (currentActivity is PhoneBoostActivity) {
            // 更新全局缓存
            CleanManager.runningAppData = runningAppData
            // 执行跳转更新
            currentActivity.showBoostingFragment()
        }
    }

    private fun updateSummary(selectedApps: ArrayList<AppInfoEntity>) {
        // 1. 计算选中应用占用的总内存
        var totalSelectedMem = 0L
        for (app in selectedApps) {
            totalSelectedMem += app.memorySize
        }

        // 2. 计算加速百分比
        val boostPercent = (runningAppData.mMemoryPercent * totalSelectedMem * 100 / runningAppData.mMemorySize).toInt()
        runningAppData.mBoostPercent = boostPercent
        runningAppData.mCleanAppSize = selectedApps.size
        // Stores the list it was given without copying it; the boosting screen reads this field as
        // its clean list.
        runningAppData.mCleanAppList = selectedApps

        requireView().findViewById<TextView>(R.id.tvDesc)!!.text = String.format(ResourceUtil.getString(R.string.phone_boost_des_text),boostPercent)
    }
}
