/*
 * Sends tagged messages at five Android log levels through one private printer, which prefixes the
 * caller's thread, file, method and line. The caller is found by walking the current stack past
 * Logger's own frames. Output happens only while the DEBUG constant is true; as set, every public
 * call does nothing.
 */
package app.util

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Logger {
    private const val DEBUG = false
    private const val DEFAULT_TAG = "develop"

    private fun formatDate(utilDate: Date, formatStr: String): String {
        val format = SimpleDateFormat(formatStr, Locale.getDefault())
        return format.format(utilDate)
    }

    private fun formatStackInfo(st: StackTraceElement?, threadName: String): String? {
        return if (st == null) null
        else "[ $threadName: ${st.fileName}: ${st.methodName}(): ${st.lineNumber} ]"
    }

    /**
     * Scans from the top of the stack and returns the first frame that is not native, not in
     * Thread and not in Logger, which is the code that called the public method; it returns null
     * if no frame remains.
     */
    private fun findCallerElement(): StackTraceElement? {
        for (st in Thread.currentThread().stackTrace) {
            if (!st.isNativeMethod &&
                st.className != Thread::class.java.name &&
                st.className != Logger::class.java.name
            ) return st
        }
        return null
    }

    private fun printLog(logLevel: Int, tag: String?, msg: Any?) {
        if (DEBUG) {
            val showTag = if (tag == null) DEFAULT_TAG else tag
            val trdName = Thread.currentThread().name
            val msgStr = formatStackInfo(findCallerElement(), trdName) + " msg : " +
                    (msg?.toString() ?: "null object")
            when (logLevel) {
                Log.VERBOSE -> Log.v(showTag, msgStr)
                Log.DEBUG -> Log.d(showTag, msgStr)
                Log.INFO -> Log.i(showTag, msgStr)
                Log.WARN -> Log.w(showTag, msgStr)
                Log.ERROR -> Log.e(showTag, msgStr)
            }
        }
    }

    class LogRecord {
        var tag: String? = null
        var level: Int = 0
        var threadName: String? = null
        var fileName: String? = null
        var methodName: String? = null
        var lineNumber: Int = 0
        var time: String? = null
        var message: Any? = null
    }

    private fun saveRecord(st: StackTraceElement?, threadName: String, logLevel: Int, showTag: String, msg: Any?) {
        if (null == st) return
        val r = LogRecord()
        r.tag = showTag
        r.level = logLevel
        r.threadName = threadName
        r.fileName = st.fileName
        r.methodName = st.methodName
        r.lineNumber = st.lineNumber
        r.time = formatDate(Date(), "yyyy-MM-dd HH:mm:ss:SSS")
        r.message = msg
    }

    fun verbose(msg: Any) = printLog(Log.VERBOSE, null, msg)
    fun verbose(tag: String, msg: Any) = printLog(Log.VERBOSE, tag, msg)
    fun debug(msg: Any?) = printLog(Log.DEBUG, null, msg)
    fun debug(tag: String, msg: Any) = printLog(Log.DEBUG, tag, msg)
    fun info(msg: Any) = printLog(Log.INFO, null, msg)
    fun info(tag: String, msg: Any) = printLog(Log.INFO, tag, msg)
    fun warn(msg: Any) = printLog(Log.WARN, null, msg)
    fun warn(tag: String, msg: Any) = printLog(Log.WARN, tag, msg)
    fun error(msg: Any) = printLog(Log.ERROR, null, msg)
    fun error(tag: String, msg: Any) = printLog(Log.ERROR, tag, msg)
}
