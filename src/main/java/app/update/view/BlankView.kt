package app.update.view

import com.qb.battery.module.base.BaseView

/**
 * 空白视图
 */
interface BlankView : BaseView
