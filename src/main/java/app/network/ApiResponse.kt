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
    /**
     * Log output is tagged RepoEntity, not ApiResponse.
     */
    override fun toString(): String {
        return "RepoEntity(code=$code, data=$data, msg=$msg)"
    }
}
