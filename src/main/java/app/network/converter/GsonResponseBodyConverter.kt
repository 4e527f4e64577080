/*
 * Turns a response body into the declared type, first checking the envelope's code: 1 lets the
 * JSON be parsed in full, anything else becomes an ApiException.
 */
package app.network.converter

import app.network.ApiResponse
import app.error.ApiException
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Converter response转换
 */
class GsonResponseBodyConverter<T>(private val mGson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {

    companion object {
        private val UTF8_CHARSET: Charset = Charset.forName("UTF-8")
    }

    /**
     * 解析json数据
     */
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        val json = value.string()
        // This first pass reads only code, msg and data through the raw ApiResponse class, so data
        // stays untyped here.
        val repo: ApiResponse<T>? = mGson.fromJson(json, ApiResponse::class.java) as ApiResponse<T>?
        if (json.isEmpty() || repo == null) {
            value.close()
            // An empty body or a JSON null ends in code 10000 with no message or data.
            throw ApiException(10000, null, null)
        }
        if (repo.code == 1) {

            val contentType = value.contentType()
            val charset = contentType?.charset(UTF8_CHARSET) ?: UTF8_CHARSET
            // Round-trips the already read string through bytes in the response charset, because
            // value.string() consumed the body stream.
            val inputStream = ByteArrayInputStream(json.toByteArray(charset))
            val reader = InputStreamReader(inputStream, charset)
            val jsonReader = mGson.newJsonReader(reader)
            try {
                return adapter.read(jsonReader)
            } finally {
                value.close()
            }
        } else {
            value.close()
            // Example: {"code":0,"msg":"fail"} throws ApiException(0, "fail", null).
            throw ApiException(repo.code, repo.msg, repo.data)
        }
    }
}
