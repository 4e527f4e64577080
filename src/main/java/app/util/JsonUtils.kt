/*
 * Converts between JSON text, org.json objects, Gson trees and typed objects. Both Gson instances
 * use the same date pattern and serializeNulls. toJson and the toGson helpers use gson, while
 * parseClass and parseType use dateGson. The org.json helpers print a JSONException and return
 * whatever they built before it.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

object JsonUtils {

    private var gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
        .serializeNulls().create()
    private var dateGson: Gson = GsonBuilder().setDateFormat(
        "yyyy-MM-dd HH:mm:ss"
    ).serializeNulls().create()

    /**
     * Returns null for a missing key or unparseable text. A JSON null comes back as
     * JSONObject.NULL, and nested values come back as JSONObject or JSONArray.
     */
    fun getJsonValue(jsonStr: String, key: String): Any? {
        var value: Any? = null
        try {
            value = JSONObject(jsonStr).opt(key)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * Serializes obj with a default Gson, which drops null fields, parses the result into a
     * JSONObject, and then puts each param on top. For example, {"a":1} with a=2 and b=3 gives
     * {"a":2,"b":3}. A null param removes that key.
     */
    fun mergeToJsonObject(obj: Any?, params: HashMap<String, Any?>): String {
        var jsonObject: JSONObject? = null
        try {
            jsonObject = if (obj != null) {
                val jsonStr = Gson().toJson(obj)
                JSONObject(jsonStr)
            } else {
                JSONObject()
            }
            for ((key, value) in params) {
                jsonObject.put(key, value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject!!.toString()
    }

    fun toJsonString(params: HashMap<String, Any?>): String {
        return mergeToJsonObject(null, params)
    }

    /**
     * Every value is stored through toString(). For example, {"n":1,"o":{"x":2}} gives n="1" and
     * o="{\"x\":2}", and a JSON null becomes "null". Invalid text gives an empty map.
     */
    fun parseToMap(jsonStr: String): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        try {
            val obj = JSONObject(jsonStr)
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next().toString()
                map[key] = obj[key].toString()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    /**
     * Malformed input reaches the caller as JsonSyntaxException. These wrappers only pass it on.
     */
    fun <T> parseClassWith(gson: Gson, jsonStr: String, classOfT: Class<T>): T {
        try {
            return gson.fromJson(jsonStr, classOfT)
        } catch (e: JsonSyntaxException) {
            throw e
        }
    }

    fun <T> parseTypeWith(gson: Gson, jsonStr: String, typeOfT: Type): T {
        try {
            return gson.fromJson(jsonStr, typeOfT)
        } catch (e: JsonSyntaxException) {
            throw e
        }
    }

    /**
     * Binds to dateGson, so Date fields are read with its yyyy-MM-dd HH:mm:ss pattern.
     */
    fun <T> parseClass(jsonStr: String, classOfT: Class<T>): T {
        try {
            return parseClassWith(dateGson, jsonStr, classOfT)
        } catch (e: JsonSyntaxException) {
            throw e
        }
    }

    fun <T> parseType(jsonStr: String, typeOfT: Type): T {
        try {
            return parseTypeWith(dateGson, jsonStr, typeOfT)
        } catch (e: JsonSyntaxException) {
            throw e
        }
    }

    /**
     * Returns null, not an empty array, for an empty list. Items are put as they are, so org.json
     * decides how each one is written.
     */
    fun listToJsonArray(params: ArrayList<Any>): JSONArray? {
        var array: JSONArray? = null
        if (params.isNotEmpty()) {
            array = JSONArray()
            for (item in params) {
                array.put(item)
            }
        }
        return array
    }

    /**
     * Because of serializeNulls, null properties appear in the output as "key":null.
     */
    fun toJson(obj: Any): String {
        return gson.toJson(obj)
    }

    /**
     * Returns null when objects does not serialize to an array. For example, a single data class
     * instance gives null.
     */
    fun toGsonArray(objects: Any): JsonArray? {
        val jsonSource = gson.toJsonTree(objects)
        return if (jsonSource.isJsonArray) {
            jsonSource.asJsonArray
        } else null
    }

    /**
     * Returns null for anything that does not serialize to a JSON object, such as a list or a
     * string.
     */
    fun toGsonObject(obj: Any): JsonObject? {
        val jsonSource = gson.toJsonTree(obj)
        return if (jsonSource.isJsonObject) {
            jsonSource.asJsonObject
        } else null
    }
}
