/*
 * Shows a list of running apps, each row with the app's name, icon, formatted memory size and a
 * flag toggle, and keeps a list of the chosen apps. The adapter owns selectedItems and hands that
 * same list to each ViewHolder when it binds. A flag tap changes the list in place, reports it to
 * the listener and asks the adapter to rebind the row, which reads the list again to redraw the
 * flag.
 */
package com.qb.battery.module.boost.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qb.battery.R

import app.ad.entity.AppInfoEntity
import app.util.AppUtils

import java.util.ArrayList

class RunningAppAdapter(
    private var appList: ArrayList<AppInfoEntity>,
    var listener: SelectionListener?
) : RecyclerView.Adapter<RunningAppAdapter.ViewHolder>() {

    interface SelectionListener {
        fun onSelectionChanged(selectedItems: ArrayList<AppInfoEntity>)
    }

    /**
     * Every bound row shares this list, and the listener is given this same object rather than a
     * copy, so it also sees later toggles.
     */
    private val selectedItems = arrayListOf<AppInfoEntity>()

    private var boundListener: SelectionListener? = null

    // Every running app starts out selected.
    init {
        selectedItems.addAll(appList)
        boundListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            appInfo: AppInfoEntity,
            selectedItems: ArrayList<AppInfoEntity>,
            listener: SelectionListener?,
            adapter: RunningAppAdapter
        ) {
            itemView.findViewById<TextView>(R.id.tvText)!!.text = appInfo.appName
            itemView.findViewById<ImageView>(R.id.ivAppIcon)!!.setImageDrawable(appInfo.icon)
            itemView.findViewById<TextView>(R.id.tvMemSize)!!.text =
                AppUtils.formatFileSize(appInfo.memorySize)

            // This is read once per bind, and the click handler below uses it; notifyItemChanged
            // rebinds the row so the value stays in step with the list.
            val isSelected: Boolean = selectedItems.contains(appInfo)
            itemView.findViewById<ImageView>(R.id.ivFlag)!!.isActivated = isSelected

            itemView.findViewById<ImageView>(R.id.ivFlag)!!.setOnClickListener {
                if (isSelected) {
                    selectedItems.remove(appInfo)
                } else {
                    selectedItems.add(appInfo)
                }
                listener?.onSelectionChanged(selectedItems)
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount() = appList.size

    /**
     * At start this is true only if appList was empty, because init fills the selection from
     * appList.
     */
    fun isSelectionEmpty(): Boolean {
        return selectedItems.isEmpty()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val appInfo = appList[position]
        holder.bind(appInfo, selectedItems, boundListener, this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_running_app, parent, false)
        return ViewHolder(itemView)
    }
}
