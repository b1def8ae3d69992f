package com.tellatec.allmvrdelivery.utildata

import android.content.Context
import com.google.gson.Gson
import com.tellatec.allmvrdelivery.Models.SessionInfo

/**
 * The rider's server session, kept in the "usersession" preferences beside the "id" and "token"
 * that LoginActivity stores there.
 */
class UserSessionData private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("usersession", Context.MODE_PRIVATE)

    val id: Long
        get() = preferences.getLong("id", 0L)

    val token: String?
        get() = preferences.getString("token", null)

    fun putuserSession(session: SessionInfo) {
        preferences.edit().putString("session", Gson().toJson(session)).apply()
    }

    fun getuserSession(): SessionInfo? =
        preferences.getString("session", null)?.let { Gson().fromJson(it, SessionInfo::class.java) }

    companion object {
        fun getInstance(context: Context) = UserSessionData(context.applicationContext)
    }
}
