/*
 * Displays the battery prolong-life layout under its own toolbar title, and nothing else on the
 * page is set in code.
 */
package com.qb.battery.module.battery

import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity

import app.util.ResourceUtil

/**
 *  des:延长电池寿命
 */

class BatteryProLongLifeActivity : BasicActivity(){
    override fun getLayout(): Int  = R.layout.activity_battery_prolong_life


    override fun initViewFlow() {

        setToolbar(ResourceUtil.getString(R.string.battery_examination_prolong_life_text))
    }
}
