/*
 * Builds text for TextViews: highlight colours one range, and formatRemainingTime fills a string
 * resource. The remaining functions and the TextView extension only delegate to these two.
 */
package app.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.qb.battery.R

object SpannableHelper {
    /**
     * The text with the range [start, end) drawn in color.
     */
    fun highlight(text: CharSequence, start: Int, end: Int, color: Int): CharSequence {
        val spannable = SpannableString(text)
        // setSpan throws unless 0 <= start <= end <= length. EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either edge uncoloured.
        spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun highlightText(text: CharSequence, start: Int, end: Int, color: Int): CharSequence =
        highlight(text, start, end, color)

    /**
     * Hours and minutes as one text, e.g. "5 h 20 min".
     */
    fun formatRemainingTime(hours: String, minutes: String): CharSequence =
        String.format(ResourceUtil.getString(R.string.time_hours_minutes_text), hours, minutes)

    fun formatTime(hours: String, minutes: String): CharSequence = formatRemainingTime(hours, minutes)

    fun setValues(hours: String, minutes: String): CharSequence = formatRemainingTime(hours, minutes)
}

/**
 * Shows content with the range [startIndex, endIndex) drawn in color.
 */
fun TextView.setHighlightText(content: CharSequence, startIndex: Int, endIndex: Int, color: Int) {
    text = SpannableHelper.highlight(content, startIndex, endIndex, color)
}
