/*
 * Robolectric tests that drive several app classes and check what they emit. The logging test
 * plants ReleaseTree alone and reads back through ShadowLog which priorities pass and how long
 * messages are cut. The Rx test swaps the current thread's uncaught-exception handler to catch
 * what RxErrorHandler forwards. The rest store and clear a login through Utils, bind one adapter
 * row and read its text, and round-trip PaymentResponse through a Parcel. The fatal-wtf flag and
 * the thread's handler are restored in finally blocks, since they outlast one test.
 */
package com.tellatec.allmvrdelivery

import android.os.Parcel
import android.util.Log
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.tellatec.allmvrdelivery.Activity.RxErrorHandler
import com.tellatec.allmvrdelivery.Models.OrderItem
import com.tellatec.allmvrdelivery.Models.PaymentResponse
import com.tellatec.allmvrdelivery.adapters.OrderHistoryAdapter
import com.tellatec.allmvrdelivery.adapters.OrderItemsAdapter
import io.reactivex.exceptions.UndeliverableException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import com.tellatec.allmvrdelivery.Models.LoginResponse
import com.tellatec.allmvrdelivery.Models.PackedOrders
import java.io.IOException
import java.net.SocketException
import java.util.Date

/** The rules the jobs rest on: logging, Rx errors, the stored login, item prices and payments. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Priority and message of each line logged under the tag "Rules", in the order written.
     */
    private fun logged() = ShadowLog.getLogsForTag("Rules").map { it.type to it.msg }

    @Test
    fun releaseTreeKeepsWarningsAndAboveInChunksAndAssertsThroughWtf() {
        // Leaves ReleaseTree the only planted tree, so no other tree writes lines under the tag.
        Timber.uprootAll()
        Timber.plant(ReleaseTree())
        Timber.tag("Rules").v("verbose")
        Timber.tag("Rules").d("debug")
        Timber.tag("Rules").i("info")
        assertTrue(logged().isEmpty())
        Timber.tag("Rules").w("short")
        Timber.tag("Rules").e("x".repeat(9000))
        Timber.tag("Rules").w("a".repeat(3000) + "\n" + "b".repeat(1500))
        // Expected cutting: 9000 x's give 4000, 4000 and 1000; the 4501-character warning is split
        // at its newline into 3000 a's and 1500 b's, and the newline itself is dropped.
        assertEquals(listOf(Log.WARN to "short", Log.ERROR to "x".repeat(4000), Log.ERROR to "x".repeat(4000),
            Log.ERROR to "x".repeat(1000), Log.WARN to "a".repeat(3000), Log.WARN to "b".repeat(1500)), logged())
        // With this flag Log.wtf throws, so each assertThrows shows wtf reaching Log.wtf, for a
        // short message and for one longer than a chunk.
        ShadowLog.setWtfIsFatal(true)
        try {
            assertThrows(Throwable::class.java) { Timber.tag("Rules").wtf("short failure") }
            assertThrows(Throwable::class.java) { Timber.tag("Rules").wtf("y".repeat(5000)) }
        } finally {
            ShadowLog.setWtfIsFatal(false)
        }
    }

    @Test
    fun rxErrorHandlerPassesOnlyProgrammingErrorsToTheThreadsHandler() {
        val seen = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        // Forwarded errors land in seen rather than ending the test.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen.add(e) }
        try {
            val cause = IllegalStateException("inside")
            val programming = listOf(NullPointerException(), IllegalArgumentException(), IllegalStateException())
            // Trace: the first UndeliverableException forwards its cause; the second unwraps to an
            // IOException and, like the plain IO, socket and interrupt errors, is dropped; the
            // three programming errors pass in order.
            for (e in listOf(UndeliverableException(cause), UndeliverableException(IOException()), IOException(), SocketException(), InterruptedException()) + programming) {
                RxErrorHandler.accept(e)
            }
            assertEquals(listOf<Throwable>(cause) + programming, seen)
            // A plain Exception is not forwarded, and over all nine calls exactly one warning is
            // written under the tag "Undeliverable exception".
            RxErrorHandler.accept(Exception("other"))
            assertEquals(4, seen.size)
            assertEquals(Log.WARN, ShadowLog.getLogsForTag("Undeliverable exception").single().type)
        } finally {
            thread.uncaughtExceptionHandler = before
        }
    }

    @Test
    fun utilsStoresTheLoginAndLogoutClearsIt() {
        val utils = Utils(AppHost.app)
        assertFalse(utils.isLogin())
        assertEquals("", utils.getTokenId())
        utils.DeliveryLogin(Gson().fromJson("{id: 7, name: 'Asha', phoneNumber: '9000000007'}", LoginResponse::class.java))
        // The token is written straight into the preferences under utils.TOKEN and committed, so
        // getTokenId can read it back.
        utils.prefEditor.putString(utils.TOKEN, "t-7").commit()
        assertTrue(utils.isLogin())
        assertEquals(7L, utils.userProfile.id)
        assertEquals("9000000007", utils.userProfile.phoneNumber)
        assertEquals("t-7", utils.getTokenId())
        assertTrue(utils.logout())
        assertFalse(utils.isLogin())
        assertEquals("", utils.getTokenId())
    }

    private fun price(coupon: String?): String {
        // One item whose price fields hold unlike values, so the text bound for each coupon (with
        // 10.0 given to the adapter) shows which value the adapter picks.
        val item = OrderItem(1, 1, "Rice", "", 2, 400.0, 11, "", 200.0, 200.0, 5.0, 380.0, 20.0, 400.0)
        val adapter = OrderItemsAdapter(AppHost.app, listOf(item), coupon, 10.0)
        val holder = adapter.onCreateViewHolder(FrameLayout(AppHost.app), 0)
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView.findViewById<TextView>(R.id.product_price).text.toString()
    }

    @Test
    fun itemPricesFollowTheCoupon() {
        assertEquals("₹40.00", price("banner"))
        assertEquals("₹200.00", price("WELCOME"))
        assertEquals("", price(null))
    }

    @Test
    fun anOrderRowWithoutAnAmountShowsNone() {
        val screen = ContextThemeWrapper(AppHost.app, R.style.AppTheme)
        // An order whose amount is null shows the label with nothing after it.
        val adapter = OrderHistoryAdapter(screen, listOf(PackedOrders(1, "ORD-1", "2026-12-17 09:15", 2, null, null, false, false, "Delivered")))
        val holder = adapter.onCreateViewHolder(FrameLayout(screen), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Order Amount : ", holder.itemView.findViewById<TextView>(R.id.order_amount).text.toString())
    }

    @Test
    fun paymentResponseSurvivesAParcel() {
        for (response in listOf(PaymentResponse("pay_1", 350.0, "captured", "card", "order_1001", Date(1700000000000)),
                PaymentResponse(null, 0.0, null, null, null, null))) {
            val parcel = Parcel.obtain()
            response.writeToParcel(parcel, 0)
            // Rewinds to the start so createFromParcel reads what writeToParcel wrote; the second
            // response checks that null fields and a zero amount survive.
            parcel.setDataPosition(0)
            assertEquals(response, PaymentResponse.CREATOR.createFromParcel(parcel))
            parcel.recycle()
        }
    }
}
