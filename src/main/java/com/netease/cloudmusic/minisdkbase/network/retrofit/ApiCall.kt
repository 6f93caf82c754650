package com.netease.cloudmusic.minisdkbase.network.retrofit

import com.netease.cloudmusic.minisdkbase.network.exception.CMNetworkIOException
import retrofit2.HttpException
import java.io.IOException

/**
 * Runs one API call; a network failure or an HTTP error status comes back as an ApiResult
 * holding a CMNetworkIOException instead of being thrown.
 */
suspend fun <T> apiCall(call: suspend () -> ApiResult<T>): ApiResult<T> =
    try {
        call()
    } catch (e: HttpException) {
        ApiResult.ofException<T>(CMNetworkIOException("HTTP ${e.code()} ${e.message()}", e))
            .also { it.httpCode = e.code() }
    } catch (e: IOException) {
        ApiResult.ofException(CMNetworkIOException(e.message, e))
    }
