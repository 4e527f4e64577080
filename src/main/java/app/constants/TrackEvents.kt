/*
 * Defines the identifiers the app reports and posts: string IDs for statistics events on pages and
 * clicks, Int codes that ride on EventBus events, and four Int keys drawn at random when the
 * object is first loaded. Each string ID equals its constant name in lowercase. The Int codes are
 * compared by value, so each one must stay distinct from the other codes that share a channel.
 */
package app.constants

import java.util.UUID

/**
 * 统计事件ID常量类
 * 存储所有统计事件的ID
 */
object TrackEvents {

    /**
     * 通知栏-电池降温功能
     */
    const val NOTIFICATION_BAR_BATTERY_COOLING_CLICK: String = "notification_bar_battery_cooling_click"

    const val NOTIFICATION_BAR_SPEED_CLICK: String = "notification_bar_speed_click"

    const val NOTIFICATION_BAR_CLEAN_CLICK: String = "notification_bar_clean_click"
    const val NOTIFICATION_BAR_SAVING_CLICK: String = "notification_bar_saving_click"

    /**
     * 省电页面
     */
    const val SAVING_PAGE: String = "saving_page"

    /**
     * 功率测试
     */
    const val POWER_TESTING_PAGE: String = "power_testing_page"

    /**
     * 降温页面
     */
    const val BATTERY_COOLING_PAGE: String = "battery_cooling_page"

    const val SPEED_PAGE: String = "speed_page"

    /**
     * 清理页面
     */
    const val CLEAN_PAGE: String = "clean_page"

    /**
     * 检测页面
     */
    const val BATTERY_CHECK_PAGE: String = "battery_check_page"

    /**
     * 主页—充电壁纸
     */
    const val HOME_CHARGE_PAGE: String = "home_charge_page"

    /**
     * 导航栏-首页点击
     */
    const val NAV_BAR_HOME_CLICK: String = "nav_bar_home_click"

    /**
     * 导航栏-充电页点击
     */
    const val NAV_BAR_CHARGE_CLICK: String = "nav_bar_charge_click"

    /**
     * 导航栏-设置页点击
     */
    const val NAV_BAR_SET_CLICK: String = "nav_bar_set_click"

    /**
     * 功率检测卡片点击
     */
    const val DETAIL_POWER_TESTING_CLICK: String = "detail_power_testing_click"

    /**
     * 摄像头检测卡片点击
     */
    const val DETAIL_CAMERA_CLICK: String = "detail_camera_click"

    /**
     * 省电优化卡片点击
     */
    const val DETAIL_SAVING_CLICK: String = "detail_saving_click"

    /**
     * 电池降温功能卡片点击
     */
    const val DETAIL_COOLING_CLICK: String = "detail_cooling_click"

    /**
     * 一键清理卡片点击
     */
    const val DETAIL_CLEAN_CLICK: String = "detail_clean_click"

    const val DETAIL_SPEED_CLICK: String = "detail_speed_click"

    /**
     * 首页-功率详情授权点击
     */
    const val HOME_POWER_DETAILS_AUTHORITY_CLICK: String = "home_power_details_authority_click"

    /**
     * 首页界面省电点击
     */
    const val HOME_SAVING_CLICK: String = "home_saving_click"

    /**
     * 首页界面功率测试点击
     */
    const val HOME_POWER_TESTING_CLICK: String = "home_power_testing_click"

    /**
     * 首页界面电池降温点击
     */
    const val HOME_BATTERY_COOLING_CLICK: String = "home_battery_cooling_click"

    const val HOME_SPEED_CLICK: String = "home_speed_click"

    /**
     * 首页界面一键清理点击
     */
    const val HOME_CLEAN_CLICK: String = "home_clean_click"

    /**
     * 首页界面电池检测点击
     */
    const val HOME_BATTERY_CHECK_CLICK: String = "home_battery_check_click"

    /**
     * 功率详情-一键省电点击
     */
    const val POWER_DETAIL_SAVING_CLICK: String = "power_detail_saving_click"

    /**
     * 设置页面
     */
    const val SET_PAGE: String = "set_page"

    /**
     * EventBus codes: a job's state changed, the app list is loaded, or the notification is due.
     */
    const val POWER_SAVING_CHANGED: Int = 600
    /**
     * Codes 600 to 605 are set by hand; 603 is not used, and MEMORY_USAGE_CHANGED takes 605
     * further down.
     */
    const val COOLING_CHANGED: Int = 601
    const val BOOST_CHANGED: Int = 602
    const val CLEAN_CHANGED = 604
    /**
     * Private compile-time base, so REFRESH_NOTIFICATION is the constant 45660000 + 1 = 45660001.
     */
    private const val BASE_CODE = 45660000
    const val REFRESH_NOTIFICATION: Int = BASE_CODE + 1
    /**
     * Numbered apart from the 600 range; TaskIdValue carries it as a sticky event, so a subscriber
     * that registers late still receives it.
     */
    const val APP_LIST_LOADED: Int = 10021
    const val MEMORY_USAGE_CHANGED: Int = 605

    /**
     * 启动页面
     */
    const val START_PAGE: String = "start_page"

    /**
     * 同意隐私政策的点击
     */
    const val RECOMMAND_PRIVATE_ARGEE_CLICK: String = "recommand_private_argee_click"

    /**
     * 不同意隐私政策的点击
     */
    const val RECOMMAND_PRIVATE_DISAGREE_CLICK: String = "recommand_private_disagree_click"

    /**
     * 首页
     */
    const val HOME_PAGE: String = "home_page"

    /**
     * 首页-功率详情点击
     */
    const val HOME_POWER_DETAILS_CLICK: String = "home_power_details_click"

    /**
     * Each key is the hashCode of a fresh random UUID, so it differs on every process start and
     * means nothing across launches; two keys can, rarely, be equal, since a hash has only 32
     * bits.
     */
    val SESSION_A =  UUID.randomUUID().hashCode()
    val SESSION_B =  UUID.randomUUID().hashCode()
    val SESSION_C =  UUID.randomUUID().hashCode()
    /**
     * Computed the same way, once, when TrackEvents is first accessed, so the value stays fixed
     * for the life of the process. It is not a compile-time constant, though, so it cannot be used
     * where a const is required, such as an annotation argument.
     */
    val RUBBISH_SELECTION_CHANGED =  UUID.randomUUID().hashCode()

}
