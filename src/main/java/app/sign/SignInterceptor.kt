/*
 * Signs every outgoing request by stamping a fixed set of identity headers, building a string from
 * the request's parameters or body, passing it through Md5Signer.md5 and attaching the upper-case
 * result. URLs containing adsdk/api/control use key-plus-trimmed-value pairs, send the digest as a
 * sign query parameter and have their base swapped for a fixed HTTPS host. All other requests hash
 * sorted query values or the raw body, then the path and the secret key, and send the digest in a
 * sign header. The shared AppConfig.deviceId is refreshed on each call before the headers read it.
 */
package app.sign

import android.os.Build
import app.constants.AppConfig
import app.util.AppPrefs
import app.util.DeviceUtils
import app.util.JsonUtils
import app.util.Md5Signer
import com.qb.battery.App
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset
import java.util.Collections
import java.util.Locale
import java.util.TreeMap
import java.util.UUID

class SignInterceptor : Interceptor {
    private val getMethod = "GET"
    private val postMethod = "POST"
    /**
     * Appended after the path on non-control requests only; it is part of the hashed string but
     * never sent itself.
     */
    private val secretKey = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val token = AppPrefs.token
        val channel = DeviceUtils.getMetaDataString(App.instance, "UMENG_CHANNEL")
        // Written to the shared AppConfig field before the headers are built, because both the uid
        // and guid headers read it.
        AppConfig.deviceId = DeviceUtils.getDeviceId(App.instance)
        if (DeviceUtils.FALLBACK_ID == AppConfig.deviceId) {
            AppConfig.deviceId = DeviceUtils.getDeviceId(App.instance)
        }
        // header() replaces any value the caller already set; ts and requestId change on every
        // call but are not part of the hashed string, so they never affect the digest.
        val request = oldRequest.newBuilder()
            .header("token", token)
            .header("uid", AppConfig.deviceId)
            .header("channel", channel)
            .header("platform", "android")
            .header("ts", System.currentTimeMillis().toString())
            .header("guid", AppConfig.deviceId)
            .header("appVersion", DeviceUtils.getVersionName(App.instance) ?: "")
            .header("model", Build.BRAND + " " + Build.MODEL)
            .header("osVersion", Build.VERSION.RELEASE)
            .header("appId", "APP_ID_PLACEHOLDER")
            .header("requestId", UUID.randomUUID().toString())
            .build()
        val sb = StringBuilder()
        // A TreeMap keeps keys in natural string order, so parameters are appended sorted by key
        // whatever their order in the URL or body, e.g. b=2&a=1 on the control path signs "a1b2".
        val params: MutableMap<String?, Any?> = TreeMap<String?, Any?>()
        val url = request.url
        val urlString = url.toString()
        if (urlString.contains("adsdk/api/control")) {
            if (getMethod == request.method) {
                for (paramsKey in url.queryParameterNames) {
                    // Only the first value of a repeated query key is signed.
                    val queryParameter = url.queryParameterValues(paramsKey)[0]!!
                    params[paramsKey] = queryParameter
                }
            } else {
                val requestBody = request.body
                val okio = Buffer()
                try {
                    requestBody?.writeTo(okio)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // A non-GET control request must carry a body or this throws; the charset falls
                // back to UTF-8 when the content type names none.
                val charset = requestBody!!.contentType()?.charset(Charset.forName("UTF-8"))
                val requestParams = okio.readString(charset ?: Charset.forName("UTF-8"))
                val paramsMap = JsonUtils.parseToMap(requestParams)
                val keySet = paramsMap.keys
                for (paramsKey in keySet) {
                    val value = paramsMap[paramsKey]
                    // Every top-level body value must already be a String, or the cast throws.
                    params[paramsKey] = value as String
                }
            }
            val keySet = params.keys
            for (paramsKey in keySet) {
                val valueOld = params[paramsKey]!! as String
                // Trims leading and trailing characters up to and including the space character
                var startIndex = 0
                var endIndex: Int = valueOld.length - 1
                var isLastChange = false
                while (startIndex <= endIndex) {
                    val startOffset = if (isLastChange) endIndex else startIndex
                    val match: Boolean =
                        valueOld[startOffset].code <= ' '.code
                    if (!isLastChange) {
                        if (match) {
                            startIndex += 1
                        } else {
                            isLastChange = true
                        }
                    } else {
                        if (match) {
                            endIndex -= 1
                        } else {
                            break
                        }
                    }
                }
                // Example: "  ab " ends with startIndex 2 and endIndex 3, giving "ab"; an
                // all-blank value leaves startIndex past endIndex and gives "". Key and value are
                // joined with no separator.
                val value = valueOld.subSequence(startIndex, endIndex + 1).toString()
                sb.append(paramsKey)
                sb.append(value)
            }
        } else {
            if (getMethod == request.method) {
                for (paramsKey in url.queryParameterNames) {
                    val listStringOld = url.queryParameterValues(paramsKey)
                    @Suppress("UNCHECKED_CAST")
                    val listString = ArrayList(listStringOld as List<String>)
                    // Repeated values are sorted before JSON encoding, so their order in the URL
                    // does not change the digest.
                    Collections.sort(listString)
                    params[paramsKey] = JsonUtils.toJson(listString)
                }
                val keySet = params.keys
                for (paramsKey in keySet) {
                    // Only the values are appended, in key order; the keys themselves are not part
                    // of the hashed string here.
                    val valueOld = params[paramsKey] as String?
                    sb.append(valueOld?.trim())
                }
            } else {
                val requestBody = request.body
                val okio = Buffer()
                try {
                    requestBody!!.writeTo(okio)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                val charset = requestBody!!.contentType()?.charset(Charset.forName("UTF-8"))
                val requestParams = okio.readString(charset ?: Charset.forName("UTF-8"))
                val paramsMap = JsonUtils.parseToMap(requestParams)
                val keySet = paramsMap.keys
                for (paramsKey in keySet) {
                    val value = paramsMap[paramsKey]!!
                    val jsonParams = JsonUtils.toJson(value)
                    params[paramsKey] = jsonParams
                }
                // The body text is hashed exactly as serialized, so any change in its whitespace
                // or key order changes the digest.
                sb.append(requestParams)
            }

            var path = ""
            // Each segment gets a leading slash, e.g. segments v1 and user give /v1/user; a
            // trailing slash in the URL adds an empty segment and so keeps the trailing slash.
            val pathSegments: List<String> = url.pathSegments
            for (segment in pathSegments) {
                path = "$path/$segment"
            }
            if (getMethod == request.method) {
                sb.append(path)
                sb.append(secretKey)
            } else {
                // The literal POST is appended for every non-GET method, not the request's own
                // method name.
                sb.append(postMethod)
                sb.append(path)
                sb.append(secretKey)
            }
        }

        val data = sb.toString()
        val sign = Md5Signer.md5(data)
        // Locale.ROOT keeps the hex letters from locale-specific case rules.
        val signUpper: String = sign.uppercase(Locale.ROOT)
        val newRequest: Request = if (request.url.toString().contains("adsdk/api/control")) {
            // setQueryParameter replaces any existing sign parameter rather than adding a second
            // one.
            val newUrl = url.newBuilder()
                .setQueryParameter("sign", signUpper)
                .build()
            var httpUrl = newUrl.toString()
            // The scheme, host and port are swapped for a fixed HTTPS base. If the result does not
            // parse, the signed URL on the original host is sent.
            val oldBase = newUrl.resolve("/").toString()
            val newBase = "https://sdk-api-cdn.example/"
            httpUrl = httpUrl.replace(oldBase, newBase)
            request.newBuilder()
                .url(httpUrl.toHttpUrlOrNull() ?: newUrl)
                .build()
        } else {
            request.newBuilder()
                .header("sign", signUpper)
                .build()
        }

        return chain.proceed(newRequest)
    }
}
