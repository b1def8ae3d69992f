/*
 * Wraps the "delivery_preferences" file. A successful LoginResponse is stored there as JSON, and
 * its presence counts as being logged in. userProfile reads the JSON back, and logout clears the
 * whole file, token_id included.
 */
package com.tellatec.allmvrdelivery

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import com.tellatec.allmvrdelivery.Models.LoginResponse

class Utils(val context: Context) {

    val PREF = "delivery_preferences"
    val USER_SESSION = "delivery_profile"
    val TOKEN = "token_id"

    val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /**
     * Each access opens a new editor, so changes must be applied on the same returned object.
     */
    val prefEditor: SharedPreferences.Editor
        get() = preferences.edit()



    fun DeliveryLogin(loginResponse: LoginResponse): String {
        val editor = prefEditor
        val gson = GsonBuilder().create()
        val storeResp = gson.toJson(loginResponse)
        editor.putString(USER_SESSION, storeResp)
        editor.apply()
        return "Saved in Preferences"
    }


    fun isLogin(): Boolean {
        val pref = preferences
        val user = pref.getString(USER_SESSION, null)
        return user != null
    }

    fun getTokenId(): String? {
        // Returns the empty string, not null, when no token has been saved.
        return preferences.getString(TOKEN, "")
    }


    fun logout(): Boolean {
        val editor = prefEditor
        editor.clear()
        editor.apply()
        return true
    }


    fun <T> Gson.fromJson(json: String): LoginResponse? {
        return this.fromJson<LoginResponse>(json, object : TypeToken<LoginResponse>() {

        }.type)
    }


    /**
     * Precondition: isLogin() is true. With no saved profile, Gson parses the empty string to null
     * and the !! throws.
     */
    val userProfile: LoginResponse get() {
        val type = object : TypeToken<LoginResponse>() {}.type
        val userProfile: LoginResponse =
            Gson().fromJson<LoginResponse>(preferences.getString(USER_SESSION, ""), type)!!
        return userProfile

    }

}
