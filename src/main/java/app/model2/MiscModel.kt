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
	 * params go to getAdConfig unchanged, and results reach listener through SubmitObserver.
	 */
	fun submitParams(params: ArrayMap<String, Any>, listener: BaseNetListener<AdConfigEntity>) {
		RetrofitClient.getInstance().getApiService().getAdControlConfig(params)
			.compose(SchedulerHolder.ioMainTransformer())
			.subscribe(SubmitObserver(listener))
	}

	/**
	 * Same getConfig call as ConfigModel.fetchConfig, but delivered through ConfigMapObserver.
	 */
	fun fetchConfigMap(listener: BaseNetListener<Map<String, String>>) {
		RetrofitClient.getInstance().getApiService().getAppConfig()
			.compose(SchedulerHolder.ioMainTransformer())
			.subscribe(ConfigMapObserver(listener))
	}

	/**
	 * Calls getUserSession, and the listener receives UserSession data.
	 */
	fun fetchUpgradeInfo(listener: BaseNetListener<UserSession>) {
		RetrofitClient.getInstance().getApiService().login()
			.compose(SchedulerHolder.ioMainTransformer())
			.subscribe(UpgradeObserver(listener))
	}
}
