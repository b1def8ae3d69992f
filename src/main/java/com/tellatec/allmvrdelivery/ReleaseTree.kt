/*
 * A Timber tree that passes only WARN and higher levels to Android's Log. It splits long messages
 * so that each Log call gets at most 4000 characters.
 */
package com.tellatec.allmvrdelivery

import android.util.Log

import timber.log.Timber

class ReleaseTree : Timber.Tree() {

    private val MAX_LOG_LENGTH = 4000

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        // Only log WARN, ERROR and ASSERT
        if (isLoggable(tag, priority)) {

            // Message is short enough, does not need to be broken into chunks
            if (message.length < MAX_LOG_LENGTH) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, message)
                } else {
                    Log.println(priority, tag, message)
                }

                return
            }

            // Long messages are cut at each newline, then into pieces of at most MAX_LOG_LENGTH.
            // For example, 9000 characters with no newline are printed as 0–4000, 4000–8000 and
            // 8000–9000.
            var i = 0
            val length = message.length

            while (i < length) {
                var newline = message.indexOf('\n', i)

                newline = if (newline != -1) newline else length

                do {
                    val end = Math.min(newline, i + MAX_LOG_LENGTH)
                    val part = message.substring(i, end)

                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part)
                    } else {
                        Log.println(priority, tag, part)
                    }

                    i = end

                } while (i < newline)

                // Steps past the newline character itself, so it is never printed. After the last
                // piece this moves i to length + 1, which ends the loop.
                i++
            }
        }
    }

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return when (priority) {
            Log.VERBOSE, Log.DEBUG, Log.INFO -> false
            else -> true
        }
    }
}
