/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable of an ApiResponse envelope,
 * so every call passes through GsonResponseBodyConverter's code check before reaching subscribers.
 */
package app.network

import androidx.collection.ArrayMap
import app.ad.entity.AdConfigEntity
import app.ad.entity.AppVersionEntity
import app.ad.entity.UserSession
import app.feedback.entity.FeedBackRequest
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * api 接口统一管理类
 */
interface ApiService {

    /** 登录 */
    @POST("cwqlds/api/login/login")
    fun login(): Observable<ApiResponse<UserSession>>

    /**
     * Paths are relative to the base URL set in RetrofitClient; both arguments go out as query
     * parameters.
     */
    @GET("cwqlds/api/config/appUpgradeInfo")
    fun getAppUpgradeInfo(
        @Query("appType") appType: String,
        @Query("appVersion") appVersion: String
    ): Observable<ApiResponse<AppVersionEntity>>

    @GET("cwqlds/api/config/loadAppConfig")
    fun getAppConfig(): Observable<ApiResponse<Map<String, String>>>

    /**
     * Each entry of the map becomes one query parameter.
     */
    @GET("adsdk/api/control/cfg")
    fun getAdControlConfig(@QueryMap params: ArrayMap<String, Any>): Observable<ApiResponse<AdConfigEntity>>

    @POST("sxttpjc/api/common/suggestion")
    fun postSuggestion(@Body requestBody: FeedBackRequest): Observable<ApiResponse<Any>>
}
