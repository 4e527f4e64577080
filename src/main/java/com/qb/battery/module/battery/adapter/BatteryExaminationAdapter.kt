/*
 * Lists battery name/value pairs, one per row, with a divider under every row except the last.
 */
package com.qb.battery.module.battery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import battery.msg.entity.NameValueEntity
import com.qb.battery.R

class BatteryExaminationAdapter(batteryMsgList: ArrayList<NameValueEntity>)  : RecyclerView.Adapter<BatteryExaminationAdapter.ViewHolder>() {

    private val messages = batteryMsgList
    override fun getItemCount(): Int {
        return messages.size
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindRow(batteryMsg: NameValueEntity, position: Int, size: Int) {
            itemView.findViewById<TextView>(R.id.tvBatteryExaminationName)!!.text = batteryMsg.name
            itemView.findViewById<TextView>(R.id.tvBatteryExaminationValue)!!.text = batteryMsg.value
            // Both branches are needed because holders are recycled: a holder whose line was
            // hidden as the last row may later show a middle row. With 5 entries, only position 4
            // hides its line. INVISIBLE keeps the line's space in the layout.
            if (position == size -1) {
                itemView.findViewById<View>(R.id.lineBatteryExamination)!!.visibility = View.INVISIBLE
            } else {
                itemView.findViewById<View>(R.id.lineBatteryExamination)!!.visibility = View.VISIBLE
            }
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val batteryMsg = messages[position]
        holder.bindRow(batteryMsg, position, messages.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.adapter_battery_examination_msg, parent, false)
        return ViewHolder(item)
    }
}
