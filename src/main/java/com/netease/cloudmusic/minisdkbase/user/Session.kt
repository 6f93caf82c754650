package com.netease.cloudmusic.minisdkbase.user

import com.netease.cloudmusic.minisdkbase.mmkv.CMSharedPreferences
import org.json.JSONObject

/**
 * The sign-in state, kept in CMSharedPreferences: the anonymous token and, once a user logged in
 * by code, the user's id and token. Calls are signed with the user's token when there is one.
 */
object Session {

    private const val SP_KEY_ANONYMOUS = "sp_key_session_anonymous"
    private const val SP_KEY_USER = "sp_key_session_user"

    fun getUserId(): String? = read(SP_KEY_USER)?.optString("userId")?.takeIf { it.isNotEmpty() }

    fun getAccessToken(): String? = current()?.optString("accessToken")

    fun getRefreshToken(): String? = current()?.optString("refreshToken")?.takeIf { it.isNotEmpty() }

    fun isTokenExpired(): Boolean = (current()?.optLong("expiresAt") ?: 0L) <= System.currentTimeMillis()

    /** Keeps a token issued by the server: a user's when userId is set, else the anonymous one. */
    fun save(userId: String?, accessToken: String, refreshToken: String?, expiresInSeconds: Long) {
        val json = JSONObject()
            .put("userId", userId ?: "")
            .put("accessToken", accessToken)
            .put("refreshToken", refreshToken ?: "")
            .put("expiresAt", System.currentTimeMillis() + expiresInSeconds * 1000)
        CMSharedPreferences.putString(if (userId.isNullOrEmpty()) SP_KEY_ANONYMOUS else SP_KEY_USER, json.toString())
    }

    /** Logs the user out; calls go on with the anonymous token. */
    fun clearUser() {
        CMSharedPreferences.putString(SP_KEY_USER, "")
    }

    private fun current(): JSONObject? = read(SP_KEY_USER) ?: read(SP_KEY_ANONYMOUS)

    private fun read(key: String): JSONObject? =
        CMSharedPreferences.getString(key)?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
}
