/*
 * Presenter for BlankView that adds nothing to what BasePresenter provides.
 */
package app.update.presenter

import app.update.view.BlankView
import com.qb.battery.module.base.BasePresenter

class BlankPresenter : BasePresenter<BlankView>()
