/*
 * Caches bitmaps by path in an LRU sized to a twentieth of the heap; before init or after clear,
 * puts are dropped and gets return null.
 */
package app.util

import android.graphics.Bitmap
import android.util.LruCache

object BitmapCache {

    private class SizedLruCache(val cacheSize: Int, maxSize: Int) : LruCache<String, Bitmap>(maxSize) {

        /**
         * Counts each entry in KB to match init's budget, so a 256 MB heap allows 13107 KB.
         */
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    @Volatile private var cache: LruCache<String, Bitmap>? = null
    fun init() {
        if (null != cache) return
        // a twentieth of the max heap, in KB
        val canUseMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt() / 20
        cache = SizedLruCache(canUseMemory, canUseMemory)
    }

    fun put(path: String, bitmap: Bitmap?) {
        cache?.put(path, bitmap)
    }
    fun get(path: String?) = if (null != path && "" != path) cache?.get(path) else null
    fun clear() {
        cache?.evictAll()
        cache = null
    }
}
