/*
 * Wraps the outcome of a network call: status codes, message, an optional exception and the
 * payload. The factories build a result from data, from an exception, or by copying another
 * result's status.
 */
package com.netease.cloudmusic.minisdkbase.network.retrofit

import com.netease.cloudmusic.minisdkbase.network.exception.CMNetworkIOException

/**
 * Result of a network call: codes, message, exception and payload.
 */
data class ApiResult<Data>(
    var code: Int = 200,
    var subCode: Int = 200,
    var message: String? = null,
    @Transient var exception: CMNetworkIOException? = null,
    var httpCode: Int = 200,
    var data: Data? = null
) {
    /** Successful when there is no exception and the return code is 2xx  */
    fun isSuccess(): Boolean = exception == null && code in 200..299

    /**
     * subCode is left out of this text.
     */
    override fun toString(): String =
        "ApiResult(code=$code, message=$message, exception=$exception, httpCode=$httpCode, data=$data)"

    companion object Factory {
        /** 包装响应对象  */
        fun <Data> ofData(data: Data?): ApiResult<Data> = ApiResult(data = data)

        /** 包装异常  */
        fun <Data> ofException(exception: CMNetworkIOException) =
            ApiResult<Data>(code = 0, exception = exception)

        /**
         * Copies every status field from ret but drops its payload, so a result can be passed on
         * as another data type. For example, a failed ApiResult<String> becomes an ApiResult<Int>
         * with the same code and exception.
         */
        fun <Data> ofResult(ret: ApiResult<*>): ApiResult<Data> =
            ApiResult<Data>(
                code = ret.code,
                subCode = ret.subCode,
                message = ret.message,
                exception = ret.exception,
                httpCode = ret.httpCode,
                data = null
            )
    }
}
