/*
 * Draws random minutes by battery level and random app counts.
 */
package app.util

import java.util.Random

object RandomHelper {
    /**
     * Level 1..9 yields 10..19, level 10..19 yields 20..29, and any other level yields 30..49.
     */
    fun randomExtraMinutes(): Int {
        val level = BatteryInfo.level
        val random = Random()
        return when (level) {
            in 1..9 -> 10.coerceAtLeast(random.nextInt(20))
            in 10..19 -> 20.coerceAtLeast(random.nextInt(30))
            else -> 30.coerceAtLeast(random.nextInt(50))
        }
    }

    /**
     * Up to 10 apps yields 1..size; more apps yield 5..10.
     */
    fun randomCount(userAppSize: Int): Int {
        return if (userAppSize <= 10) Random().nextInt(userAppSize) + 1
        else Random().nextInt(6) + 5
    }
}
