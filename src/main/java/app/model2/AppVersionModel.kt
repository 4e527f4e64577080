package app.model2

import app.ad.entity.AppVersionEntity
import app.network.ApiResponse
import app.network.RetrofitClient
import app.util.SchedulerHolder
import com.qb.battery.module.base.BaseModel
import com.qb.battery.module.base.BaseNetListener

class AppVersionModel : BaseModel {
    /**
     * Sends appType and appVersion to getAppUpgradeInfo, and the listener receives the whole
     * ApiResponse, not just its data.
     */
    fun fetchAppVersion(appType: String, appVersion: String, listener: BaseNetListener<ApiResponse<AppVersionEntity>>) {
        RetrofitClient.getInstance().getApiService()
            .getAppUpgradeInfo(appType, appVersion)
            .compose(SchedulerHolder.ioMainTransformer())
            .subscribe(AppVersionObserver(listener))
    }
}
