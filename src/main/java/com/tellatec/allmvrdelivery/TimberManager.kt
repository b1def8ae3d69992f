/*
 * Application subclass whose onCreate plants a ReleaseTree for Timber logging.
 */
package com.tellatec.allmvrdelivery

import android.app.Application

import timber.log.Timber

class TimberManager: Application(){

    override fun onCreate() {
        super.onCreate()

        Timber.plant(ReleaseTree())
    }
}
