/*
 * Supplies the property delegates AppPrefs uses: one ReadWriteProperty class per stored type, plus
 * factory functions carrying defaults. Each getter looks up the key equal to the property's name
 * in thisRef.prefs and returns the default when the key is absent. Each setter opens an editor,
 * puts one value and calls apply, so every assignment is a separate asynchronous write. The
 * delegates accept only AppPrefs as owner.
 */
package app.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object PrefDelegates {

    class BooleanPref(private val defaultValue: Boolean) : ReadWriteProperty<AppPrefs, Boolean> {
        /**
         * SharedPreferences throws ClassCastException when a key holds another type, so changing a
         * property's type without a new name breaks reads of stored data.
         */
        override fun getValue(thisRef: AppPrefs, property: KProperty<*>): Boolean = thisRef.prefs.getBoolean(property.name, defaultValue)
        override fun setValue(thisRef: AppPrefs, property: KProperty<*>, value: Boolean) = thisRef.prefs.edit().putBoolean(property.name, value).apply()
    }

    class IntPref(private val defaultValue: Int) : ReadWriteProperty<AppPrefs, Int> {
        override fun getValue(thisRef: AppPrefs, property: KProperty<*>): Int = thisRef.prefs.getInt(property.name, defaultValue)
        override fun setValue(thisRef: AppPrefs, property: KProperty<*>, value: Int) = thisRef.prefs.edit().putInt(property.name, value).apply()
    }

    class LongPref(private val defaultValue: Long) : ReadWriteProperty<AppPrefs, Long> {
        override fun getValue(thisRef: AppPrefs, property: KProperty<*>): Long = thisRef.prefs.getLong(property.name, defaultValue)
        override fun setValue(thisRef: AppPrefs, property: KProperty<*>, value: Long) = thisRef.prefs.edit().putLong(property.name, value).apply()
    }


    class FloatPref(private val defaultValue: Float) : ReadWriteProperty<AppPrefs, Float> {
        override fun getValue(thisRef: AppPrefs, property: KProperty<*>): Float = thisRef.prefs.getFloat(property.name, defaultValue)
        override fun setValue(thisRef: AppPrefs, property: KProperty<*>, value: Float) = thisRef.prefs.edit().putFloat(property.name, value).apply()
    }


    class StringPref(private val defaultValue: String) : ReadWriteProperty<AppPrefs, String> {
        /**
         * getString is nullable to Kotlin, so a null result becomes an empty string, not
         * defaultValue.
         */
        override fun getValue(thisRef: AppPrefs, property: KProperty<*>): String = thisRef.prefs.getString(property.name, defaultValue) ?: ""
        override fun setValue(thisRef: AppPrefs, property: KProperty<*>, value: String) = thisRef.prefs.edit().putString(property.name, value).apply()
    }

    fun booleanPref(defaultValue: Boolean = false) = BooleanPref(defaultValue)
    fun intPref(defaultValue: Int = 0) = IntPref(defaultValue)
    fun floatPref(defaultValue: Float = 0f) = FloatPref(defaultValue)
    fun longPref(defaultValue: Long = 0L) = LongPref(defaultValue)
    /**
     * Unlike the others, stringPref has no default argument, so each caller must pass one.
     */
    fun stringPref(defaultValue: String) = StringPref(defaultValue)
}
