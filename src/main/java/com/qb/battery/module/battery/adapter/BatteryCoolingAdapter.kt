/*
 * Shows one app icon per AppInfoEntity. Each bitmap comes from BitmapCache, or is loaded and
 * cached, then drawn as a circle, with ic_apk_img as fallback.
 */
package com.qb.battery.module.battery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ad.entity.AppInfoEntity
import app.util.AppUtils
import app.util.BitmapCache
import app.util.BitmapUtil
import com.qb.battery.R

class BatteryCoolingAdapter(appList: ArrayList<AppInfoEntity>) : RecyclerView.Adapter<BatteryCoolingAdapter.ViewHolder>() {

    private var appList: ArrayList<AppInfoEntity> = appList
    /**
     * appList and displayList refer to the same list object. An entry appended through displayList
     * is therefore counted by getItemCount and read by onBindViewHolder.
     */
    private var displayList: ArrayList<AppInfoEntity> = appList

    override fun getItemCount(): Int = appList.size

    /**
     * Appends at the end and notifies only the new last position. For example, index 3 is notified
     * when the list grows from 3 to 4 entries.
     */
    fun addAppInfo(appInfoEntity: AppInfoEntity) {
        displayList.add(appInfoEntity)
        notifyItemInserted(displayList.size - 1)
        notifyItemRangeChanged(displayList.size -1, 1)
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindIcon(appInfoEntity: AppInfoEntity) {
            val ivAppIcon = itemView.findViewById<ImageView>(R.id.ivAppIcon)!!
            var bm = BitmapCache.get(appInfoEntity.packageName)
            // On a cache miss, the icon is loaded by package name and stored under it, so later
            // binds for that package reuse the bitmap.
            if (bm == null) {
                bm = AppUtils.getAppIconBitmap(itemView.context, appInfoEntity.packageName!!)
                BitmapCache.put(appInfoEntity.packageName!!, bm)
            }
            val circleBitmap = BitmapUtil.toCircleBitmap(bm, ivAppIcon)
            // A null result from toCircleBitmap shows the ic_apk_img placeholder instead.
            if (circleBitmap == null) {
                ivAppIcon.setImageResource(R.drawable.ic_apk_img)
            } else {
                ivAppIcon.setImageBitmap(circleBitmap)
            }
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appInfo = appList[position]
        holder.bindIcon(appInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.adapter_battery_cooling_app, parent, false)
        return ViewHolder(item)
    }
}
