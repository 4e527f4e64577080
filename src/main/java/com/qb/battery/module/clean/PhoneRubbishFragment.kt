/*
 * Shows a two-group expandable list of cleanable items: app cache entries and running-app memory
 * entries, all preselected, copied from CleanManager. initViewFlow must run initViews first, so
 * the adapter exists, then loadRubbishGroups, which fills the lists shared with the adapter and
 * posts a selection event. onSelectionChanged handles that event by rebuilding the selected lists
 * and sizes and updating the size texts. clean() reads that state to update CleanManager and
 * AppPrefs before handing the selected size to the host activity.
 */
package com.qb.battery.module.clean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView

import com.qb.battery.R
import com.qb.battery.module.base.BasicFragment
import com.qb.battery.widget.PinnedHeaderExpandableListView

import app.ad.entity.AppInfoEntity
import app.state.StatusHolder
import app.clean.CleanManager
import app.constants.TrackEvents
import app.ui.showToast
import app.util.AppPrefs
import app.util.AppUtils
import app.util.ResourceUtil
import rubbish.expand.adapter.RubbishExpandAdapter

import com.gyf.immersionbar.ImmersionBar
import app.model.EventValue
import app.model.TaskIdHolder

import kotlinx.android.synthetic.main.fragment_phone_rubbish.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 垃圾清理
 */
class PhoneRubbishFragment : BasicFragment(), PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Created in initViews; loadRubbishGroups and onSelectionChanged dereference it with !!, so
     * they need initViews to have run.
     */
    private var expandableAdapter: RubbishExpandAdapter? = null
    /**
     * Sum of cacheSize over selected cache entries plus memorySize over selected memory entries,
     * recomputed by onSelectionChanged; clean treats 0 as nothing selected.
     */
    private var selectedSize = 0L
    /**
     * Stays null until the first onSelectionChanged, then is rebuilt from scratch on each event.
     */
    private var selectedCacheList: ArrayList<AppInfoEntity>? = null
    private var selectedMemoryList: ArrayList<AppInfoEntity>? = null

    private var adHeaderView: View? = null


    private var isShowingResult : Boolean = false


    private var selectAllState : Boolean? = null

    /**
     * childList[i] holds the children of groupList[i]; index 0 is the cache group and index 1 the
     * memory group.
     */
    private val groupList : ArrayList<StatusHolder> = ArrayList()
    private val childList : ArrayList<ArrayList<AppInfoEntity>> = ArrayList()
    /**
     * These two lists are added to childList as they are, so their entries are the ones
     * onSelectionChanged reads.
     */
    private var memoryList : ArrayList<AppInfoEntity> = ArrayList()
    private var cacheList : ArrayList<AppInfoEntity> = ArrayList()

    override fun getLayout(): Int = R.layout.fragment_phone_rubbish


    /**
     * 加载数据
     */
    private fun loadRubbishGroups(){
        // Built and added first so the cache group lands at index 0.
        val rubbishGroup = StatusHolder()
        rubbishGroup.label = "应用垃圾"

        // Each CleanManager entry is copied into a new AppInfoEntity marked selected, so selection
        // flags live on the copies, not on CleanManager's objects.
        for(cacheBean in CleanManager.cacheData.mCacheList){
            val infoBean =  AppInfoEntity()
            infoBean.selected = true
            infoBean.cacheSize = cacheBean.cacheSize
            infoBean.icon = cacheBean.icon
            infoBean.packageName = cacheBean.packageName
            infoBean.appName = cacheBean.appName
            cacheList.add(infoBean)
        }
        var selectedRubbishSize :Long = 0

        // Sums every entry, which equals the selected size here because all entries start
        // selected.
        for (cacheBean in cacheList) {
            selectedRubbishSize += cacheBean.cacheSize
        }

        rubbishGroup.size = selectedRubbishSize.toDouble()
        rubbishGroup.selected = true
        groupList.add(rubbishGroup)
        childList.add(cacheList)

        val memoryGroup = StatusHolder()
        memoryGroup.label = "内存加速"

        // An exception while reading running apps is caught; memoryList keeps the entries added
        // before it, and the group is still added, possibly empty with size 0.
        try {
            for(runningAppBean in CleanManager.runningAppData.mAppList){
                val infoBean =  AppInfoEntity()
                infoBean.selected = true
                infoBean.packageName = runningAppBean.packageName
                infoBean.memorySize = runningAppBean.memorySize
                infoBean.icon = runningAppBean.icon
                infoBean.appName = runningAppBean.appName
                memoryList.add(infoBean)
            }
        }catch (_:Exception){

        }
        var selectedMemorySize :Long = 0
        for (memoryBean in memoryList) {
            selectedMemorySize += memoryBean.memorySize
        }
        memoryGroup.size = selectedMemorySize.toDouble()
        memoryGroup.selected = true
        groupList.add(memoryGroup)
        childList.add(memoryList)

        // Hands over the same list objects the adapter received in its constructor.
        expandableAdapter?.groupData = groupList
        expandableAdapter?.childData = childList
        expandableAdapter?.notifyDataSetChanged()
        // Expands every group so the children show without a tap.
        for(i in 0 until expandableAdapter!!.groupCount){
            lvRubbish.expandGroup(i)
        }

        // onSelectionChanged handles this id and computes the selected and total sizes, then reveals
        // the clean button.
        EventBus.getDefault().post(TaskIdHolder(TrackEvents.RUBBISH_SELECTION_CHANGED))
    }

    private fun initViews() {
        ImmersionBar.with(mActivity!!)
                .statusBarColor(R.color.color_ffd6f5c)
                .navigationBarColor(R.color.transparent)
                .fitsSystemWindows(true)
                .init()
        // A null indicator removes the default group arrow.
        lvRubbish.setGroupIndicator(null)
        // 添加广告位
        adHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.item_ad_inside_layout, null)
        lvRubbish.addHeaderView(adHeaderView)
        // groupList and childList are still empty here; loadRubbishGroups fills them later.
        expandableAdapter = RubbishExpandAdapter(mActivity!!, groupList, childList)
        lvRubbish.setAdapter(expandableAdapter)
        lvRubbish.setOnHeaderUpdateListener(this)
        lvRubbish.setOnGroupClickListener(this, true)

        // Kept hidden until onSelectionChanged has computed the sizes.
        tvCleanResult.setVisibility(View.GONE)

        tvCleanResult.setOnClickListener {
            clean()
        }

        llBack.setOnClickListener {

            mActivity?.onBackPressed()



        }
    }



    /**
     * 清理
     */
    private fun clean(){
        // selectedSize is only positive after onSelectionChanged has run, which also guarantees the
        // selection lists are non-null.
        if (selectedSize > 0) {
            // Matches by packageName because the selected entries are copies, not the objects held
            // in mCacheList.
            CleanManager.cacheData.mCacheList.removeAll { c -> selectedCacheList!!.any { it.packageName == c.packageName } }
            var cacheSize :Long = 0
            for (b in selectedCacheList!!) {
                cacheSize += b.cacheSize
            }
            var selectedMemorySize :Long = 0
            for (memoryBean in selectedMemoryList!!) {
                selectedMemorySize += memoryBean.memorySize
            }

            CleanManager.cacheData.mCleanSize = cacheSize
            CleanManager.runningAppData.mCleanMemorySize = selectedMemorySize
            // Multiplies before dividing, then toInt truncates; for example, if mMemoryPercent is
            // 0.5 with 1024 of 4096 selected, 0.5 × 1024 × 100 / 4096 = 12.5, stored as 12.
            val percent = CleanManager.runningAppData.mMemoryPercent * selectedMemorySize * 100 / CleanManager.runningAppData.mMemorySize
            CleanManager.runningAppData.mBoostPercent = percent.toInt()

            // The boost prefs are written only when memory entries were selected; otherwise only
            // the clean flag is set to false.
            if (selectedMemorySize > 0) {
                AppPrefs.phoneBoostTime = System.currentTimeMillis()
                AppPrefs.phoneBoostCleanAppSize = selectedMemoryList!!.size
                AppPrefs.phoneBoostUpPercent = percent.toInt()
                AppPrefs.phoneBoostIsClean = true
            } else {
                AppPrefs.phoneBoostIsClean = false
            }
            //发送清理事件
            EventBus.getDefault().post(EventValue(TrackEvents.REFRESH_NOTIFICATION))

            // The check is on activity, but the call goes through mActivity; showCleaning gets the
            // combined cache and memory size.
            if (activity is PhoneCleanActivity) {
                (mActivity as PhoneCleanActivity?)?.showCleaning(selectedSize)
            }
        } else {
            // Also shown when no selection event has run yet, since selectedSize starts at 0.
            ResourceUtil.getString(R.string.phone_clean_rubbish_no_select_hint_text).showToast()
        }
    }


    override fun initViewFlow(rootView: View?) {
        // Views and adapter must exist before loadRubbishGroups fills and expands the groups.
        initViews()
        loadRubbishGroups()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectionChanged(et: TaskIdHolder){
        // TaskIdHolder events with any other value are ignored.
        if (et.value == TrackEvents.RUBBISH_SELECTION_CHANGED){
            // 所有垃圾size
            var allRubbishSize:Long = 0
            // Totals and lists are reset so repeated events don't add to earlier results.
            selectedSize = 0
            selectedCacheList = ArrayList()
            selectedMemoryList = ArrayList()
            // Index 0 is the cache group and index 1 the memory group, matching the order
            // loadRubbishGroups adds them; reordering those groups breaks this mapping.
            for(position in 0 until expandableAdapter!!.childData.size){
                if(position == 0){
                    // 应用垃圾
                    for(i in expandableAdapter!!.childData[position]){
                        if(i.selected){
                            selectedCacheList?.add(i)
                            selectedSize += i.cacheSize
                        }
                        // The total counts every entry, selected or not; with cache entries of 300
                        // (selected) and 200 (not) and a selected memory entry of 500,
                        // selectedSize is 800 and allRubbishSize is 1000.
                        allRubbishSize += i.cacheSize
                    }
                }else if(position == 1){
                    // 内存加速
                    for(i in expandableAdapter!!.childData[position]){
                        if(i.selected){
                            selectedMemoryList?.add(i)
                            selectedSize += i.memorySize
                        }
                        allRubbishSize += i.memorySize
                    }
                }
            }

            var selectedSizeStr = AppUtils.formatFileSize(selectedSize)
            var totalSizeStr = AppUtils.formatFileSize(allRubbishSize)


            tvCleanResult.text = resources.getString(R.string.phone_clean_rubbish_text,selectedSizeStr)

            var tv_select_size = tvSelectSize
            tv_select_size.text = resources.getString(R.string.phone_clean_rubbish_select_text,selectedSizeStr)

            // Splits the formatted total into number and unit; GB, MB and KB are tested before B
            // because each contains "B", so a text such as "1.5GB" gives "1.5" and "GB". If no
            // unit matches, both views keep their previous text.
            if(totalSizeStr.contains("GB")){
                var tv_total_size = tvTotalSize
                tv_total_size.text = totalSizeStr.replace("GB","")

                var tv_total_unit = tvTotalUnit
                tv_total_unit.text = "GB"
            } else if(totalSizeStr.contains("MB")){
                var tv_total_size = tvTotalSize
                tv_total_size.text = totalSizeStr.replace("MB","")

                var tv_total_unit = tvTotalUnit
                tv_total_unit.text = "MB"
            } else if(totalSizeStr.contains("KB")){
                var tv_total_size = tvTotalSize
                tv_total_size.text = totalSizeStr.replace("KB","")

                var tv_total_unit = tvTotalUnit
                tv_total_unit.text = "KB"
            }else if(totalSizeStr.contains("B")){
                var tv_total_size = tvTotalSize
                tv_total_size.text = totalSizeStr.replace("B","")

                var tv_total_unit = tvTotalUnit
                tv_total_unit.text = "B"
            }

            // Revealed on every matching event, so the clean button appears after the first
            // computation.
            tvCleanResult.visibility = View.VISIBLE
        }
    }




    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

    }

    /**
     * Returning null supplies no pinned header view, and updatePinnedHeader does nothing.
     */
    override fun getPinnedHeader(): ViewGroup? {
        return null
    }

    override fun updatePinnedHeader(headerView: ViewGroup?, firstVisibleGroupPos: Int) {

    }

    override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
        return false
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
