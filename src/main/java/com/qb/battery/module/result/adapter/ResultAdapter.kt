/*
 * Renders result cards from a list of ResultItemEntity and turns a tap on a card's action text
 * into navigation. The fragment supplies the list, the host activity and a finish flag. Each bind
 * wires the action text to routeTo with the item's routing type. routeTo logs a tracking event,
 * starts the matching screen, and then closes the host when the flag is set. updateList swaps in a
 * new list and redraws every row.
 */
package com.qb.battery.module.result.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qb.battery.R
import com.qb.battery.module.battery.BatteryCoolingScanActivity
import com.qb.battery.module.battery.BatteryScanActivity
import com.qb.battery.module.boost.ui.PhoneBoostActivity
import com.qb.battery.module.clean.PhoneCleanActivity
import com.qb.battery.module.setting.HtmlWebActivity
import app.constants.AppConfig
import app.home.entity.ResultItemEntity
import app.util.EventTracker

/**
 * resultList is a var because updateList replaces it.
 */
class ResultAdapter(
    private val activity: Activity,
    private var resultList: ArrayList<ResultItemEntity>,
    private val isFinishAfterRoute: Boolean,
) : RecyclerView.Adapter<ResultAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A type outside the five handled cases starts nothing. The host is still finished if
         * isFinishAfterRoute is true.
         */
        private fun routeTo(type: Int, activity: Activity, isFinishAfterRoute: Boolean) {
            when (type) {
                AppConfig.RESULT_POWER_SAVING -> {
                    EventTracker.onEvent("detail_saving_click")
                    // Power saving opens the shared scan screen with argument 2 rather than a
                    // screen of its own.
                    activity.startActivity(
                        BatteryScanActivity.newIntent(
                            activity,
                            2,
                        ),
                    )
                }

                AppConfig.RESULT_COOLING -> {
                    EventTracker.onEvent("detail_cooling_click")
                    activity.startActivity(
                        Intent(
                            activity,
                            BatteryCoolingScanActivity::class.java,
                        ),
                    )
                }

                AppConfig.RESULT_CAMERA_CHECK -> {
                    EventTracker.onEvent("detail_camera_click")
                    // The camera check opens the in-app web screen, passing a title and a page
                    // address as extras.
                    activity.startActivity(
                        Intent(activity, HtmlWebActivity::class.java).also {
                            it.putExtra("title", "摄像头偷拍检测")
                            it.putExtra("url", "https://h5.battery.example/sxttpjc/h5/download")
                        },
                    )
                }

                AppConfig.RESULT_PHONE_BOOST -> {
                    EventTracker.onEvent("detail_speed_click")
                    activity.startActivity(Intent(activity, PhoneBoostActivity::class.java))
                }

                AppConfig.RESULT_PHONE_CLEAN -> {
                    EventTracker.onEvent("detail_clean_click")
                    activity.startActivity(Intent(activity, PhoneCleanActivity::class.java))
                }
            }
            // Finishing after startActivity removes the result screen, so going back from the new
            // screen does not return to it.
            if (isFinishAfterRoute) {
                activity.finish()
            }
        }

        /**
         * The click listener is set again on every bind, so a recycled holder always routes for
         * the item it currently shows.
         */
        fun bind(resultItemEntity: ResultItemEntity, activity: Activity, isFinishAfterRoute: Boolean) {
            itemView.findViewById<ImageView>(R.id.ivItemLogo)!!.setImageResource(resultItemEntity.imgId)
            itemView.findViewById<TextView>(R.id.tvItemTitle)!!.text = resultItemEntity.title
            itemView.findViewById<TextView>(R.id.tvItemDesc)!!.text = resultItemEntity.desc
            itemView.findViewById<TextView>(R.id.tvItemAction)!!.text = resultItemEntity.routerDesc
            itemView.findViewById<TextView>(R.id.tvItemAction)!!.setOnClickListener {
                routeTo(resultItemEntity.routerType, activity, isFinishAfterRoute)
            }
        }
    }

    override fun getItemCount(): Int = resultList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The activity and the flag are passed on every bind because ViewHolder is a nested class,
        // not an inner one, and cannot reach the adapter's fields.
        holder.bind(resultList[position], activity, isFinishAfterRoute)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_result_item, parent, false),
        )
    }

    /**
     * Stores the given reference, not a copy. notifyDataSetChanged rebinds every row because no
     * per-item difference is computed.
     */
    fun updateList(list: ArrayList<ResultItemEntity>) {
        resultList = list
        notifyDataSetChanged()
    }
}
