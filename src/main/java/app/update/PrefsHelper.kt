/*
 * Wraps one named SharedPreferences file with typed getters and a putValue() that commits each
 * write immediately. The constructor opens the file and a single editor. reload() reopens both
 * from another context, and clear() and putValue() write through that shared editor.
 */
package app.update

import android.content.Context
import android.content.SharedPreferences

class PrefsHelper(private var context: Context, private val name: String?) {

    val fileName = "sugarBean"

    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    init {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        // One editor is kept and reused for all writes.
        editor = prefs!!.edit()
    }

    fun reload(context: Context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        editor = prefs!!.edit()
        this.context = context
    }

    /**
     * Removes every key, commits at once and returns this for chaining.
     */
    fun clear(): PrefsHelper? {
        editor!!.clear()
        editor!!.commit()
        return this
    }

    fun hasKey(key: String?): Boolean {
        return prefs!!.contains(key)
    }

    /**
     * Exposes all stored entries from prefs.all, typed as a map of Int values by an unchecked
     * cast.
     */
    val allEntries: Map<String, Int>?
        get() = prefs!!.all as Map<String, Int>?

    fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return prefs!!.getBoolean(key, defValue)
    }

    fun getFloat(key: String?, defValue: Float): Float {
        return prefs!!.getFloat(key, defValue)
    }

    fun getInt(key: String?, defValue: Int): Int {
        return prefs!!.getInt(key, defValue)
    }

    fun getLong(key: String?, defValue: Long): Long {
        return prefs!!.getLong(key, defValue)
    }

    fun getString(key: String?, defValue: String?): String? {
        return prefs!!.getString(key, defValue)
    }

    /**
     * 保存键值
     */
    fun putValue(key: String?, value: Any?): PrefsHelper? {
        // Byte values are widened and stored as Int, while Boolean, Int, Long, Float and String
        // keep their own types. Null becomes an empty string, and any other object is stored as
        // its toString() text, for example a Double 1.5 becomes "1.5".
        if (value is Boolean) {
            editor!!.putBoolean(key, value)
        } else if (value is Int
            || value is Byte
        ) {
            editor!!.putInt(key, (value as Number).toInt())
        } else if (value is Long) {
            editor!!.putLong(key, value)
        } else if (value is Float) {
            editor!!.putFloat(key, value)
        } else if (value is String) {
            editor!!.putString(key, value)
        } else if (value == null) {
            editor!!.putString(key, "")
        } else {
            editor!!.putString(key, value.toString())
        }
        // Commits synchronously on every call, so the value is written before the method returns.
        editor!!.commit()
        return this
    }
}
