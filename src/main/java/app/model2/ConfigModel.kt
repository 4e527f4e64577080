/*
 * Requests getAppConfig and delivers the resulting string map to the listener through
 * ConfigObserver.
 */
package app.model2

import app.network.RetrofitClient
import app.util.SchedulerHolder
import com.qb.battery.module.base.BaseModel
import com.qb.battery.module.base.BaseNetListener

class ConfigModel : BaseModel {
    fun fetchConfig(listener: BaseNetListener<Map<String, String>>) {
        // Each call issues a fresh request with its own ConfigObserver.
        RetrofitClient.getInstance().getApiService().getAppConfig()
            .compose(SchedulerHolder.ioMainTransformer())
            .subscribe(ConfigObserver(listener))
    }
}
