/*
 * Turns a string into its MD5 digest as lowercase hex.
 */
package app.util

import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Signer {
    /**
     * Each byte is masked to 0..255 and padded to two digits, so 10 gives "0a" and -1 gives "ff".
     */
    private fun toHex(b: ByteArray): String {
        val builder = StringBuffer()
        for (i in b.indices) {
            val hv = Integer.toHexString(b[i].toInt() and 0xFF)
            if (hv.length == 1) {
                builder.append("0")
            }
            builder.append(hv)
        }
        return builder.toString()
    }

    /**
     * Returns 32 hex characters; any failure becomes a RuntimeException.
     */
    fun md5(content: String): String {
        try {
            val res = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charset.forName("utf-8")))
            return toHex(res)
        } catch (e: Exception) {
            throw RuntimeException("sign error !")
        }
    }
}
