/*
 * Serializable envelope that every ApiService call returns: status code, optional payload and
 * message.
 */
package app.network

import java.io.Serializable

/**
 * 接口返回数据基类
 */
data class ApiResponse<T>(
    var code: Int,
    var data: T?,
    var msg: String
) : Serializable {
    override fun toString(): String {
        return "ApiResponse(code=$code, data=$data, msg=$msg)"
    }
}
