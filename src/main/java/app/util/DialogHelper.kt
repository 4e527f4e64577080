/*
 * Builds and shows three modal dialogs from inflated layouts: a reminder about junk that has not
 * been cleaned, a permission prompt, and a privacy consent prompt. Each method inflates its
 * layout, wraps it in an AlertDialog with DialogTheme, fills in text, wires buttons through
 * `clicks`, and shows the dialog inside a try block. Any exception in that block is printed and
 * the dialog stays hidden. Button taps call the caller's listener and then dismiss the dialog,
 * except in the privacy dialog, where agreeing dismisses first.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.battery.OnAgreeListener
import app.ui.showToast
import app.view.clicks
import com.qb.battery.R
import com.qb.battery.module.setting.HtmlWebActivity

object DialogHelper {

    /**
     * Shows the reminder only when DeviceUtils.isMainVisible() is true. Otherwise it calls
     * DeviceUtils.restartToSplash and returns without inflating anything or calling the listener.
     */
    fun showCleanBackHint(activity: Activity, rubbishSize: Long, listener: DialogListener) {
        if (!DeviceUtils.isMainVisible()) {
            DeviceUtils.restartToSplash(activity)
            return
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_clean_back_hint, null)
        val dialog = AlertDialog.Builder(activity, R.style.DialogTheme).setView(view).create()
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)!!

        // The size text comes first so its span can start at index 0 and end at str.length. If
        // formatFileSize gives "12.5 MB", characters 0 to 7 are coloured and the fixed sentence
        // after them is not.
        val spanBuilder = SpannableStringBuilder()
        val str = AppUtils.formatFileSize(rubbishSize)
        spanBuilder.append(str).append("垃圾未清理，垃圾过多会造成手机卡顿")
        // Only the leading formatted size is coloured red.
        spanBuilder.setSpan(ForegroundColorSpan(0xffff2929.toInt()), 0, str.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        tvDesc.text = spanBuilder

        // The button lookups run inside the try, so a missing view is printed and the dialog is
        // never shown.
        try {
            val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)!!
            val tvOk = view.findViewById<TextView>(R.id.tv_ok)!!
            // Only one callback runs per tap, and it runs before dismiss, so the listener sees the
            // dialog still open.
            tvCancel.clicks {
                listener.onCancel()
                dialog.dismiss()
            }
            tvOk.clicks {
                listener.onConfirm()
                dialog.dismiss()
            }
            // Outside touches are ignored, so the dialog closes only through the two buttons or
            // the back key.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the same flow with caller-supplied title and description. The close icon maps to
     * onCancel and the open button maps to onConfirm.
     */
    fun showHomePermissionDialog(activity: Activity, title: String, desc: String, listener: DialogListener) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_home_power_detail_permission, null)
        val dialog = AlertDialog.Builder(activity, R.style.DialogTheme).setView(view).create()

        try {
            val tvTitle = view.findViewById<TextView>(R.id.tvHomePermissionTitle)!!
            val tvDes = view.findViewById<TextView>(R.id.tvHomePermissionDes)!!
            val ivClose = view.findViewById<ImageView>(R.id.ivCloseDialog)!!
            val tvBtn = view.findViewById<TextView>(R.id.tvOpenPermission)!!
            tvTitle.text = title
            tvDes.text = desc

            ivClose.clicks {
                listener.onCancel()
                dialog.dismiss()
            }
            tvBtn.clicks {
                listener.onConfirm()
                dialog.dismiss()
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the consent text as app name + opening text + agreement link + joiner + policy link +
     * closing text. It records each link's start and end offsets while appending.
     */
    fun showPrivacyPolicy(context: Context, listener: OnAgreeListener) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy, null)
        try {
            val dialog = AlertDialog.Builder(context, R.style.DialogTheme).setView(view).create()
            val spanBuilder = SpannableStringBuilder()
            spanBuilder.append(context.getString(R.string.app_name))
            spanBuilder.append(context.getString(R.string.privacy_policy_dialog_hint_begin))
            // Each offset is read right after an append, so the pair covers exactly the linked
            // string. For example, a 4-character app name plus a 6-character opening gives
            // startA=10, and a 4-character link gives endA=14.
            val startA = spanBuilder.length
            spanBuilder.append(context.getString(R.string.privacy_policy_dialog_hint_user_agreement))
            val endA = spanBuilder.length
            spanBuilder.append(context.getString(R.string.privacy_policy_dialog_hint_and))
            val startB = spanBuilder.length
            spanBuilder.append(context.getString(R.string.privacy_policy_dialog_hint_policy))
            val endB = spanBuilder.length

            spanBuilder.append(context.getString(R.string.privacy_policy_dialog_hint_end))

            // 高亮
            spanBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_a4a4a4)),
                startA,
                endA,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spanBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_a4a4a4)),
                startB,
                endB,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            val tvPolicy = view.findViewById<TextView>(R.id.tvPolicyContent)!!
            // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
            tvPolicy.movementMethod = LinkMovementMethod.getInstance()
            // The link opens HtmlWebActivity and passes the page title and URL as the "title" and
            // "url" extras.
            spanBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(context, HtmlWebActivity::class.java)
                    intent.putExtra("title", "用户协议")
                    intent.putExtra("url", PrivacyLinks.getUserAgreementUrl())
                    context.startActivity(intent)
                }

                // Replaces the default link drawing: the link keeps the grey colour and loses its
                // underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.color_a4a4a4)
                    ds.isUnderlineText = false
                }
            }, startA, endA, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spanBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(context, HtmlWebActivity::class.java)
                    intent.putExtra("title", "隐私政策")
                    intent.putExtra("url", PrivacyLinks.getPrivacyPolicyUrl())
                    context.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.color_a4a4a4)
                    ds.isUnderlineText = false
                }
            }, startB, endB, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            tvPolicy.text = spanBuilder

            val tvAgree = view.findViewById<TextView>(R.id.tvAgree)!!
            val tvNotAgree = view.findViewById<TextView>(R.id.tvNotAgree)!!
            // Agreeing is the only path that dismisses the dialog. It dismisses before calling
            // onAgree.
            tvAgree.clicks {
                dialog.dismiss()
                listener.onAgree()
            }
            // Declining leaves the dialog open. It shows a toast built from the not-agree format
            // string with the app name filled in, and logs an analytics event.
            tvNotAgree.clicks {
                val format =
                    ResourceUtil.getString(R.string.privacy_policy_dialog_hint_not_agree)
                val hint = String.format(format, ResourceUtil.getString(R.string.app_name))
                hint.showToast()
                EventTracker.onEvent("recommand_private_disagree_click")
            }
            // With setCancelable(false), the back key cannot close the dialog, so the user must
            // tap agree.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Callbacks for showCleanBackHint and showHomePermissionDialog. Exactly one runs per button
     * tap.
     */
    interface DialogListener {
        fun onConfirm()
        fun onCancel()
    }

}
