package app.model2

import androidx.collection.ArrayMap
import app.ad.entity.AdConfigEntity
import app.ad.entity.UserSession
import app.network.RetrofitClient
import app.util.SchedulerHolder
import com.qb.battery.module.base.BaseModel
import com.qb.battery.module.base.BaseNetListener

class MiscModel : BaseModel {
	/**
	 * params go to getAdControlConfig unchanged, and results reach listener through AdConfigObserver.
	 */
	fun fetchAdConfig(params: ArrayMap<String, Any>, listener: BaseNetListener<AdConfigEntity>) {
		RetrofitClient.getInstance().getApiService().getAdControlConfig(params)
			.compose(SchedulerHolder.ioMainTransformer())
			.subscribe(AdConfigObserver(listener))
	}

	/**
	 * Same getAppConfig call as ConfigModel.fetchConfig, but delivered through ConfigMapObserver.
	 */
	fun fetchConfigMap(listener: BaseNetListener<Map<String, String>>) {
		RetrofitClient.getInstance().getApiService().getAppConfig()
			.compose(SchedulerHolder.ioMainTransformer())
			.subscribe(ConfigMapObserver(listener))
	}

	/**
	 * Calls login, and the listener receives UserSession data.
	 */
	fun login(listener: BaseNetListener<UserSession>) {
		RetrofitClient.getInstance().getApiService().login()
			.compose(SchedulerHolder.ioMainTransformer())
			.subscribe(LoginObserver(listener))
	}
}
