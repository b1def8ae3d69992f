/*
 * Robolectric tests of MainActivity, by default for rider 9000000001 and for 9000000002 where
 * named. main stores a login on the server and then launches the screen. orders counts the rows
 * held by the order list's adapter. The tests drive the availability switch, pull-to-refresh, back
 * presses and the in-app update offer. They then poll with AppHost.settle until the screen or the
 * server's rider record shows the result.
 */
package com.tellatec.allmvrdelivery

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.play.core.appupdate.AppUpdateManager
import com.tellatec.allmvrdelivery.Activity.MainActivity
import com.tellatec.allmvrdelivery.services.ToneService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen, with its part of the push alerts. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = AppHost.prepare()

    private fun main(userId: String = "9000000001", password: String = "rider123"): MainActivity {
        AppHost.storeLogin(userId, password)
        return AppHost.launch(MainActivity::class.java)
    }

    /**
     * Returns null while the RecyclerView has no adapter. Callers write ?: 0 so that case counts
     * as zero.
     */
    private fun orders(main: Activity) = main.findViewById<RecyclerView>(R.id.order_recylcer).adapter?.itemCount

    @Test
    fun availabilityIsReadFromTheServerAndSwitchingOffEmptiesTheList() {
        val main = main()
        val switch = main.findViewById<CompoundButton>(R.id.boy_available)
        // Elvis binds tighter than >, so this reads (orders(main) ?: 0) > 0. The switch must start
        // checked from the server's work status, and then the list fills.
        assertTrue(AppHost.settle { switch.isChecked && orders(main) ?: 0 > 0 })
        switch.isChecked = false
        assertTrue(AppHost.settle { orders(main) == 0 })
        // Switching off is written to the server, so rider 1's "available" becomes false.
        assertFalse(AppHost.delivery.rider(1)["available"].asBoolean)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.locationoff_layout).visibility)
        // Switching off also stops ToneService.
        assertEquals(ToneService::class.java.name, shadowOf(AppHost.app).nextStoppedService.component!!.className)
    }

    @Test
    fun aStatusChangeTheServerRefusesLeavesTheRiderOff() {
        val main = main()
        val switch = main.findViewById<CompoundButton>(R.id.boy_available)
        assertTrue(AppHost.settle { switch.isChecked && orders(main) ?: 0 > 0 })
        // Removing rider 1 from the server makes the status update fail there. The screen must
        // still end with an empty list and the location-off panel shown.
        AppHost.delivery.state.getAsJsonArray("riders").remove(AppHost.delivery.rider(1))
        switch.isChecked = false
        assertTrue(AppHost.settle { orders(main) == 0 })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.locationoff_layout).visibility)
    }

    @Test
    fun ordersNearTheRiderAreListed() {
        val main = main()
        // The rider's five open orders and the one waiting order near the fix; the far one is left out.
        assertTrue(AppHost.settle { orders(main) == 6 })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.neworderstext).visibility)
        // Another rider takes the waiting order; pulling to refresh drops it from the list.
        AppHost.delivery.order(101).addProperty("riderId", 2)
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The six orders minus the one another rider took leaves five.
        assertTrue(AppHost.settle { orders(main) == 5 })
    }

    @Test
    fun aRiderHoldingTooMuchCashReachesTheLimit() {
        // Rider 9000000002 holds more cash than allowed, so switching on shows the limit text and
        // hides the list.
        val main = main("9000000002", "rider456")
        main.findViewById<CompoundButton>(R.id.boy_available).isChecked = true
        assertTrue(AppHost.settle { main.findViewById<TextView>(R.id.order_state).text == "You have reached limit of amount." })
        assertEquals(View.GONE, main.findViewById<View>(R.id.order_recylcer).visibility)
    }

    @Test
    fun withNothingNearbyNoOrdersAreOffered() {
        // Order 112 is marked paid, and the fix moves to 28.6139, 77.2090. This leaves rider
        // 9000000002 nothing to be offered.
        AppHost.delivery.order(112).addProperty("paidIn", true)
        AppHost.moveTo(28.6139, 77.2090)
        val main = main("9000000002", "rider456")
        main.findViewById<CompoundButton>(R.id.boy_available).isChecked = true
        assertTrue(AppHost.settle { main.findViewById<TextView>(R.id.order_state).text == "No orders available current location" })
    }

    @Test
    fun openingTheMainScreenClearsThePushAlert() {
        val notifications = AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posts a notification under id 121, the id that BackgroundTest reads for push alerts,
        // before the screen opens.
        notifications.notify(121, Notification.Builder(AppHost.app, "121").setSmallIcon(R.drawable.delivery_iconnew).build())
        main()
        assertNull(shadowOf(notifications).getNotification(121))
    }

    private fun updateDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull()

    @Test
    fun anOfferedUpdateAsksToInstallAndAFailedInstallIsReported() {
        // Makes the update manager report an update before the screen starts.
        AppUpdateManager.offerUpdateForTest(2)
        val main = main()
        assertTrue(AppHost.settle { updateDialog() != null })
        val dialog = updateDialog()!!
        assertEquals("New Update Available", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the dialog starts the update flow for a result. A RESULT_CANCELED reply is
        // then shown as "Update Failed".
        assertTrue(AppHost.settle { shadowOf(main).peekNextStartedActivityForResult() != null })
        val flow = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW, flow.intent.action)
        shadowOf(main).receiveResult(flow.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Update Failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noUpdateIsOfferedUnlessTheStoreHasOne() {
        // With the update setting that prepare leaves, no dialog appears within a second.
        main()
        AppHost.settle(1)
        assertNull(updateDialog())
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = main()
        main.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        // The press after that falls inside the window and leaves.
        AppHost.settleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
