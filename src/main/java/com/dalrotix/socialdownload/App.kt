/*
 * Stores the Application in onCreate so code without a Context can reach the application context;
 * reading it earlier throws.
 */
package com.dalrotix.socialdownload

import android.app.Application
import android.content.Context

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
        val context: Context get() = instance.applicationContext
    }
}
