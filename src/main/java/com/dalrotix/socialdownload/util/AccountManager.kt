/*
 * Keeps the signed-in account's user id, session id and access token as strings in a private
 * preferences file. initialize must run before any getter or setter, because pref is lateinit and
 * any earlier use throws.
 */
package com.dalrotix.socialdownload.util

import android.content.Context
import android.content.SharedPreferences

import com.dalrotix.socialdownload.App

object AccountManager {
    private lateinit var pref : SharedPreferences

    /****** Método que abre las preferencias de la cuenta en SharedPreferences  */
    fun initialize() {
        pref = App.context.getSharedPreferences("ACCOUNT_LOGIN", Context.MODE_PRIVATE)
    }

    /**
     * Each getter returns null when its key has never been written.
     */
    fun getUserId(): String? {
        return pref.getString("USER_ID", null)
    }

    fun getSessionId(): String? {
        return pref.getString("SESSION_ID", null)
    }

    fun getAccessToken(): String? {
        return pref.getString("ACCESS_TOKEN", null)
    }

    /**
     * Each setter writes one key, and apply updates memory at once and saves to disk in the
     * background, so nothing is returned.
     */
    fun setAccessToken(accessToken: String) {
        val editor =
            pref.edit()
        editor.putString("ACCESS_TOKEN", accessToken)
        editor.apply() //Guardamos los valores

    }

    fun setUserId(userId: String) {
        val editor =
            pref.edit()
        editor.putString("USER_ID", userId)
        editor.apply() //Guardamos los valores

    }

    fun setSessionId(sessionId: String) {
        val editor =
            pref.edit()
        editor.putString("SESSION_ID", sessionId)
        editor.apply() //Guardamos los valores
    }

}
