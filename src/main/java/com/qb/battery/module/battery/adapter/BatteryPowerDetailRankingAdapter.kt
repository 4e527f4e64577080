/*
 * Renders a ranking with two row layouts. Type 1 shows appName as a title, and type 2 shows an
 * app's name, foreground time and icon.
 */
package com.qb.battery.module.battery.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ad.entity.AppInfoEntity
import com.qb.battery.R

class BatteryPowerDetailRankingAdapter(appList: ArrayList<AppInfoEntity>): BaseMultiItemQuickAdapter<AppInfoEntity, BaseViewHolder>(appList) {

    private var rankingList: ArrayList<AppInfoEntity> = appList

    init {
        addItemType(1, R.layout.adapter_battery_power_detail_title)
        addItemType(2, R.layout.adapter_battery_power_detail_ranking)
    }
    override fun convert(helper: BaseViewHolder, item: AppInfoEntity) {
        when (helper.itemViewType) {
            1 -> helper.setText(R.id.tvRankingTitle, item.appName)
            2 -> {
                helper.setText(R.id.tvRankingAppName, item.appName)
                        .setText(R.id.tvRankingTotalTime, item.totalTimeInForegroundStr)
                        .setImageDrawable(R.id.ivRankingAppIcon, item.icon)
                // rankingList is the same list given to the base adapter. With 10 entries, rows 5
                // and 9 lose their divider. The else branch restores it on recycled holders.
                if (helper.layoutPosition == 5 || helper.layoutPosition == rankingList.size - 1) {
                    helper.getView<View>(R.id.viewRankingLine).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.viewRankingLine).visibility = View.VISIBLE
                }
            }
        }
    }
}
