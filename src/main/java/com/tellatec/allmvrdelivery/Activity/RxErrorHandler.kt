package com.tellatec.allmvrdelivery.Activity

import android.util.Log
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import java.io.IOException
import java.net.SocketException

// Global RxJava error handler: forwards fatal errors to the thread's handler, ignores network and interrupt errors
internal object RxErrorHandler : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // The real error is unwrapped from the UndeliverableException and handled like any other, so
        // a network cause is ignored and the thread's handler sees the original cause, not the wrapper.
        if (e is UndeliverableException && e.cause != null) {
            accept(e.cause!!)
            return
        } else if (e is IOException || e is SocketException) {
            return
        } else if (e is InterruptedException) {
            return
        } else if (e is NullPointerException || e is IllegalArgumentException) {
            Thread.currentThread().uncaughtExceptionHandler
                ?.uncaughtException(Thread.currentThread(), e)
            return
        } else if (e is IllegalStateException) {
            Thread.currentThread().uncaughtExceptionHandler
                ?.uncaughtException(Thread.currentThread(), e)
            return
        } else {
            // Any other type is only logged.
            Log.w("Undeliverable exception", e)
        }
    }
}
