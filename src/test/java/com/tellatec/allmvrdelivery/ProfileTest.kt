/*
 * Checks the rider's profile and the screens it leads to, against AppHost's fake delivery server
 * after a stored login. The profile shows the rider and the amount due, and enables its pay row
 * only when something is owed. Logout clears the login, cancels scheduled jobs and ends the server
 * session and tokens. The dashboard totals orders for the week and month of a picked date and for
 * a from-to range. The pending-payments screen creates a payment order and opens PaymentActivity,
 * or only reports a server failure.
 */
package com.tellatec.allmvrdelivery

import android.app.DatePickerDialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellatec.allmvrdelivery.Activity.DashboardActivity
import com.tellatec.allmvrdelivery.Activity.LoginActivity
import com.tellatec.allmvrdelivery.Activity.MainActivity
import com.tellatec.allmvrdelivery.Activity.OrderhistoryActivity
import com.tellatec.allmvrdelivery.Activity.PaymentActivity
import com.tellatec.allmvrdelivery.Activity.PaymentorderActivity
import com.tellatec.allmvrdelivery.Activity.ProfileActivity
import com.tellatec.allmvrdelivery.services.MyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The profile, logging out, the dashboard, order history and pending payments. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun setUp() {
        AppHost.prepare()
        AppHost.storeLogin()
    }

    /**
     * Takes a plain Activity, so it serves the profile, dashboard, history and pending-payment
     * screens alike.
     */
    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Consumes the next started intent and returns its target class name; the !! fails if the
     * intent names no component.
     */
    private fun nextStarted() = shadowOf(AppHost.app).nextStartedActivity.component!!.className

    @Test
    fun profileShowsTheRiderTheAmountDueAndOpensItsRows() {
        val main = AppHost.launch(MainActivity::class.java)
        // The settings item on the main screen starts the profile.
        shadowOf(main).clickMenuItem(R.id.action_settings)
        assertEquals(ProfileActivity::class.java.name, nextStarted())
        val profile = AppHost.launch(ProfileActivity::class.java)
        assertEquals("Ravi Kumar", text(profile, R.id.textView5))
        assertEquals("+91 9000000001", text(profile, R.id.textView46))
        assertEquals("AP16 AB 1234", text(profile, R.id.textView16))
        // The amount due arrives from the server after the screen starts; ₹350.00 is order 108's
        // unpaid total, as the next test shows by marking it paid.
        assertTrue(AppHost.settle { text(profile, R.id.textView50) == "₹350.00" })
        assertTrue(profile.findViewById<View>(R.id.pay_to_companynew).isEnabled)
        // Each row must start its own screen; the pause after each click keeps the clicks just
        // over a second apart.
        for ((row, screen) in listOf(R.id.pay_to_companynew to PaymentorderActivity::class.java,
                R.id.dashboardnew to DashboardActivity::class.java, R.id.orderhistory to OrderhistoryActivity::class.java)) {
            profile.findViewById<View>(row).performClick()
            assertEquals(screen.name, nextStarted())
            AppHost.settleFor(Duration.ofMillis(1100))
        }
    }

    @Test
    fun nothingDueDisablesThePayRow() {
        // With order 108 marked paid nothing is due, which shows as ₹0.00 with a disabled pay row.
        AppHost.delivery.order(108).addProperty("paidIn", true)
        val profile = AppHost.launch(ProfileActivity::class.java)
        assertTrue(AppHost.settle { text(profile, R.id.textView50) == "₹0.00" })
        assertFalse(profile.findViewById<View>(R.id.pay_to_companynew).isEnabled)
    }

    @Test
    fun logoutClearsTheLoginCancelsJobsAndEndsTheSessionAndToken() {
        val jobs = AppHost.app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // A job with id 1 is scheduled first, so an empty pending list afterwards shows that
        // logout cancelled it.
        jobs.schedule(JobInfo.Builder(1, ComponentName(AppHost.app, MyService::class.java)).setMinimumLatency(10000).build())
        val profile = AppHost.launch(ProfileActivity::class.java)
        profile.findViewById<View>(R.id.logout_layout).performClick()
        assertFalse(Utils(profile).isLogin())
        assertTrue(jobs.allPendingJobs.isEmpty())
        assertEquals(LoginActivity::class.java.name, nextStarted())
        // Ending the tokens and session is a server call, so the token list is polled and the
        // session flag is read once it has emptied.
        assertTrue(AppHost.settle { AppHost.delivery.rider(1).getAsJsonArray("tokens").isEmpty })
        assertFalse(AppHost.delivery.state.getAsJsonArray("sessions")[0].asJsonObject["active"].asBoolean)
    }

    private fun pick(dashboard: DashboardActivity, button: Int, year: Int, month: Int, day: Int) {
        dashboard.findViewById<View>(button).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so updateDate(2026, 2, 5) picks 5 March 2026,
        // shown below as "2026-3-5".
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(1)
    }

    @Test
    fun dashboardTotalsTheWeekMonthAndRangeOfAPickedDate() {
        val dashboard = AppHost.launch(DashboardActivity::class.java)
        // Before any pick the weekly count is 0.
        assertTrue(AppHost.settle { text(dashboard, R.id.weekly_orders) == "0" })
        pick(dashboard, R.id.choose_date, 2026, 2, 5)
        assertTrue(AppHost.settle { text(dashboard, R.id.monthly_orders) == "2" })
        assertEquals("2026-3-5", text(dashboard, R.id.date))
        // One order worth ₹350.00 falls in the picked week, and two orders worth ₹700.00 in all
        // fall in March.
        assertEquals("1", text(dashboard, R.id.weekly_orders))
        assertEquals("₹350.00", text(dashboard, R.id.weekly_orders_amount))
        assertEquals("₹700.00", text(dashboard, R.id.monthly_orders_amount))
        pick(dashboard, R.id.from_date, 2026, 1, 1)
        // Month 1 day 1 to month 2 day 31 is 1 February to 31 March 2026, a range that holds three
        // orders worth ₹865.00.
        pick(dashboard, R.id.to_date, 2026, 2, 31)
        assertTrue(AppHost.settle { text(dashboard, R.id.choose_orders) == "3" })
        assertEquals("₹865.00", text(dashboard, R.id.choose_orders_amount))
        // A plain pick afterwards leaves the range as it was.
        pick(dashboard, R.id.choose_date, 2026, 0, 10)
        // 10 January's month has no orders, while the range count stays at 3.
        assertTrue(AppHost.settle { text(dashboard, R.id.monthly_orders) == "0" })
        assertEquals("3", text(dashboard, R.id.choose_orders))
        val header = dashboard.findViewById<View>(R.id.week_list_click)
        val list = dashboard.findViewById<RecyclerView>(R.id.weekly_recycler)
        // Each tap on the week header toggles its list between visible and gone.
        header.performClick()
        assertEquals(View.VISIBLE, list.visibility)
        header.performClick()
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun orderHistoryListsThePaidOrders() {
        val history = AppHost.launch(OrderhistoryActivity::class.java)
        // One paid order worth ₹165.00 is listed, with its count and sum shown above the list.
        assertTrue(AppHost.settle { text(history, R.id.payed_orders_count) == "1" })
        assertEquals("₹165.00 /-", text(history, R.id.payed_amount))
        assertEquals(1, history.findViewById<RecyclerView>(R.id.history_recycler).adapter!!.itemCount)
    }

    @Test
    fun pendingPaymentsCreateAPaymentOrderAndOpenThePayment() {
        val pending = AppHost.launch(PaymentorderActivity::class.java)
        assertTrue(AppHost.settle { text(pending, R.id.no_of_orders) == "1" })
        assertEquals("₹350.00", text(pending, R.id.total_pay))
        // Paying creates a payment order on the server before PaymentActivity is started, so the
        // started intent is polled for.
        pending.findViewById<View>(R.id.pay_online).performClick()
        assertTrue(AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null })
        val intent = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, intent.component!!.className)
        // The intent carries the new payment order's id and the 350.0 due, and the server's
        // payment record covers order 108.
        assertEquals("order_1001", intent.getStringExtra("pay_order_id"))
        assertEquals(350.0, intent.getDoubleExtra("amount", 0.0), 0.0)
        assertEquals(108L, AppHost.delivery.state.getAsJsonArray("payments")[0].asJsonObject.getAsJsonArray("orders")[0].asJsonObject["orderId"].asLong)
    }

    @Test
    fun payingWithTheServerDownOnlyReportsIt() {
        AppHost.delivery.down = true
        // With the server down the list never loads and a snackbar reports it; tapping pay must
        // then start nothing.
        val unloaded = AppHost.launch(PaymentorderActivity::class.java)
        assertTrue(AppHost.settle { AppHost.snackbar(unloaded) != null })
        unloaded.findViewById<View>(R.id.pay_online).performClick()
        AppHost.delivery.down = false
        val pending = AppHost.launch(PaymentorderActivity::class.java)
        assertTrue(AppHost.settle { text(pending, R.id.no_of_orders) == "1" })
        // The server goes down again after a successful load, so only the payment-order request
        // fails.
        AppHost.delivery.down = true
        pending.findViewById<View>(R.id.pay_online).performClick()
        assertTrue(AppHost.settle { AppHost.snackbar(pending) != null })
        // After the failure the progress bar is hidden, and neither tap has started a screen.
        assertEquals(View.GONE, pending.findViewById<View>(R.id.progressBar2).visibility)
        assertEquals(null, shadowOf(AppHost.app).peekNextStartedActivity())
    }
}
