/*
 * Reads forceUpdate from the intent and turns off touch on the dpDownload widget. On the main
 * thread it takes each TaskRecord whose value is the progress session key and sets the progress
 * from its taskId; other records are ignored.
 */
package com.qb.battery.module.upgrade

import app.model.TaskRecord
import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import kotlinx.android.synthetic.main.activity_translucent.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the update download progress posted by NotificationService. A forced update cannot be
 * left with back; the page closes itself at 100%.
 */
class TranslucentActivity : BasicActivity() {

    private var forceUpdate = false

    override fun getLayout(): Int = R.layout.activity_translucent

    override fun initViewFlow() {
        forceUpdate = intent.getBooleanExtra("forceUpdate", false)
        dpDownload.setTouch(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(record: TaskRecord) {
        // taskId carries the percent on the progress session key
        if (record.value != TaskRecord.progressSessionKey) return
        dpDownload.progress = record.taskId
        // Only a taskId of exactly 100 closes the page.
        if (record.taskId == 100) finish()
    }

    override fun onBackPressed() {
        // With forceUpdate set, back is swallowed and the page stays.
        if (!forceUpdate) super.onBackPressed()
    }
}
