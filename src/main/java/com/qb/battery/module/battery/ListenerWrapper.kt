/*
 * Forwards onCheckComplete unchanged to the listener it was constructed with.
 */
package com.qb.battery.module.battery

import com.qb.battery.widget.CheckPowerConsumptionView

class ListenerWrapper constructor(val listener: CheckPowerConsumptionView.OnCheckCompleteListener): CheckPowerConsumptionView.OnCheckCompleteListener {
    override fun onCheckComplete() {
        listener.onCheckComplete()
    }

}
