/*
 * Feedback screen: on submit it checks the message and contact fields, builds a FeedBackRequest
 * and hands it to the presenter, which reports back through the FeedBackView callbacks here. Only
 * the message and success callbacks act; success shows a toast and closes the screen.
 */
package com.qb.battery.module.setting

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.qb.battery.R
import com.qb.battery.module.base.BaseActivity

import app.feedback.entity.FeedBackRequest
import app.update.presenter.FeedBackPresenter
import app.update.view.FeedBackView

import app.ui.showToast
import app.util.ResourceUtil

class FeedBackActivity : BaseActivity<FeedBackView, FeedBackPresenter>(), FeedBackView {

    override fun showMessage(msg: String?) {
        msg?.showToast()
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showError() {

    }

    override fun showSubmitSuccess() {
        ResourceUtil.getString(R.string.feedback_hint_10).showToast()
        finish()
    }

    override fun createPresenter(): FeedBackPresenter? {
        return FeedBackPresenter()
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        setToolbar(ResourceUtil.getString(R.string.setting_feed_back_text))
        // Checks run in order and the first failure shows its toast and stops: empty message,
        // empty contact, message over 255 characters, contact over 11. A 256-character message
        // gets hint 9; exactly 255 passes.
        findViewById<TextView>(R.id.tvSubmit)!!.setOnClickListener {
            val etFeedback = findViewById<AppCompatEditText>(R.id.etFeedback)!!
            val editableInfo = etFeedback.text
            if (TextUtils.isEmpty(editableInfo)) {
                ResourceUtil.getString(R.string.feedback_hint_7).showToast()
                return@setOnClickListener
            }
            val etPhone = findViewById<AppCompatEditText>(R.id.etPhone)!!
            val phoneNumber = etPhone.text
            if (TextUtils.isEmpty(phoneNumber)) {
                ResourceUtil.getString(R.string.feedback_hint_6).showToast()
                return@setOnClickListener
            }
            if (editableInfo!!.length > 255) {
                ResourceUtil.getString(R.string.feedback_hint_9).showToast()
                return@setOnClickListener
            }
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber!!.length > 11) {
                ResourceUtil.getString(R.string.feedback_hint_8).showToast()
                return@setOnClickListener
            }
            val request = FeedBackRequest()
            // The contact is sent as typed; only its length is checked, not whether it holds
            // digits.
            request.contact = phoneNumber.toString()
            request.content = editableInfo.toString()
            // If no presenter was created, the safe call sends nothing and no toast appears.
            mPresenter?.submitFeedback(request)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }
}
