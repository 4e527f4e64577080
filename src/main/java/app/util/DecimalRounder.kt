package app.util

import java.math.BigDecimal

/**
 * 小数点处理工具类 - 按 ROUND_UP 保留指定位数小数
 */
object DecimalRounder {
    
    /**
     * 将数值保留1位小数
     * @param num 输入的数值
     * @return 保留1位小数的结果
     */
    fun roundToOneDecimal(num: Double): Double =
        BigDecimal.valueOf(num).setScale(1, BigDecimal.ROUND_UP).toDouble()
    
    /**
     * 将字符串数值保留2位小数
     * @param num 输入的数值字符串
     * @return 保留2位小数的结果
     */
    fun roundToTwoDecimals(num: String): Double =
        BigDecimal(num).setScale(2, BigDecimal.ROUND_UP).toDouble()
}
