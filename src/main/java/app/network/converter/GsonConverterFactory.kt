/*
 * Plugs a Gson instance into Retrofit, giving each request and response type a converter built on
 * the TypeAdapter for that full declared type.
 */
package app.network.converter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.util.Objects

/**
 * gson factory
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        /**
         * Also gives Java callers a no-argument overload using a Gson that serializes nulls; an
         * explicit null throws NullPointerException with the message gson == null.
         */
        @JvmOverloads
        fun create(gson: Gson? = GsonBuilder().serializeNulls().create()): GsonConverterFactory {
            return GsonConverterFactory(Objects.requireNonNull(gson, "gson == null")!!)
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // For an ApiService return type this is the whole ApiResponse envelope, not only its data.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return GsonRequestBodyConverter(gson, adapter)
    }

}
