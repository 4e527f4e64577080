/*
 * Formats the current time with a given or fixed pattern in the default locale, and renders a
 * millisecond duration as HH:mm:ss with one second taken off.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormat {
    const val DATE_PATTERN = "yyyy-MM-dd"

    fun formatNow(formatStr: String): String {
        return SimpleDateFormat(formatStr, Locale.getDefault()).format(Date(System.currentTimeMillis()))
    }

    val currentTime: String
        get() = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis()))

    fun formatDuration(useTime: Long): String {
        // Whole days are split off and dropped, so only the part under 24 hours is shown: 90061000
        // ms gives 01:01:00.
        val days = useTime / (1000 * 60 * 60 * 24)
        val dayRemainder = useTime - days * (1000 * 60 * 60 * 24)
        var hours = dayRemainder / (1000 * 60 * 60)
        val hourRemainder = dayRemainder - hours * (1000 * 60 * 60)
        var minutes = hourRemainder / (1000 * 60)
        // 秒数先减 1，不足时向分、时借位
        var seconds = (hourRemainder - minutes * (1000 * 60)) / 1000 - 1
        // Example: 60000 ms gives 0 seconds minus 1, borrowed to 00:00:59; 90000 ms gives
        // 00:01:29. With nothing left to borrow from (under one second, or whole days) it gives
        // 00:00:00.
        if (seconds < 0) {
            minutes -= 1
            if (minutes < 0 && hours == 0L) {
                minutes = 0
                seconds = 0
            } else if (minutes < 0) {
                // Borrowing from an hour gives 59 minutes and 59 seconds: 3600000 ms shows
                // 00:59:59.
                hours -= 1
                minutes = 59
                seconds = 59
            } else {
                seconds = 59
            }
        }
        // Single digits get a leading zero; after the borrowing above no field is negative.
        val hour = (if (hours < 10) "0" + hours else "$hours") + ":"
        val minute = (if (minutes < 10) "0" + minutes else "$minutes") + ":"
        val second = if (seconds < 10) "0$seconds" else "$seconds"
        return hour + minute + second
    }
}
