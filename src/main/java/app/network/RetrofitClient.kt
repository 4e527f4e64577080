/*
 * Builds one shared Retrofit instance with the signing and logging OkHttp client and the custom
 * Gson converter, and hands out ApiService proxies from it. The holder object creates the client
 * on the first getInstance call, and the init block then fills the companion's retrofit field.
 */
package app.network

import app.network.converter.GsonConverterFactory
import app.sign.NetLogger
import app.sign.SignInterceptor
import app.util.AppPrefs
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * retrofit封装类
 */
class RetrofitClient {

    companion object {
        private lateinit var retrofit: Retrofit
        fun getInstance(): RetrofitClient = ClientHolder.instance
    }

    private object ClientHolder {
        var instance = RetrofitClient()
    }

    //构建OkHttpClient，添加请求拦截器、日志拦截器
    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(SignInterceptor())
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * Declared above init so it is already set when buildClient runs there; BODY level logs full
     * request and response bodies.
     */
    private val loggingInterceptor = HttpLoggingInterceptor(NetLogger())
        .setLevel(HttpLoggingInterceptor.Level.BODY)

    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .disableHtmlEscaping()
        .serializeNulls()
        .create()

    // api管理类
    fun getApiService(): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    /**
     * Reads AppPrefs.baseUrl only once, so later changes to it do not reach this client.
     */
    init {
        //retrofit构建
        retrofit = Retrofit.Builder()
            .client(buildClient())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(AppPrefs.baseUrl)
            .build()
    }


}
