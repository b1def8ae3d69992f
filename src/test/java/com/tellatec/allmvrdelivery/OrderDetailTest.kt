/*
 * Drives the order detail screen under Robolectric against AppHost's fake services, then checks
 * both the views and the server-side records those services keep. Each test opens a numbered order
 * whose stored status decides the action button's label. It then taps the button or a section,
 * waits with AppHost.settle until the expected change appears, and reads the order, rider,
 * notification or call records back from AppHost. The map tests follow the started intent into
 * MapsActivity or DeliveryMapActivity and inspect the GoogleMap through its SupportMapFragment.
 */
package com.tellatec.allmvrdelivery

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Dash
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tellatec.allmvrdelivery.Activity.DeliveryMapActivity
import com.tellatec.allmvrdelivery.Activity.MapsActivity
import com.tellatec.allmvrdelivery.Activity.OrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The order screen, its actions, maps and calls. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    @Before
    fun setUp() {
        AppHost.prepare()
        AppHost.storeLogin()
    }

    /**
     * The screen receives the order twice: as the numeric "order_id" and as the text "orders_id",
     * which for 101 is "ORD-101".
     */
    private fun intent(orderId: Long) =
        Intent(AppHost.app, OrderDetailActivity::class.java).putExtra("order_id", orderId).putExtra("orders_id", "ORD-$orderId")

    /** Opens an order as a tap on its row does, and waits for its data and the location fix. */
    private fun open(orderId: Long): OrderDetailActivity {
        val screen = AppHost.launch(OrderDetailActivity::class.java, intent(orderId))
        // settle's result is asserted, so a screen that never sets deliveryStatus fails here
        // rather than in a later view check.
        assertTrue(AppHost.settle { screen.deliveryStatus != null })
        // A fixed four-second wait, not a condition, gives the location request time to deliver
        // before any test taps an action.
        AppHost.settleFor(Duration.ofSeconds(4))
        return screen
    }

    private fun text(screen: OrderDetailActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Reads the status from the fake server's copy, not from the screen, so the assertions see
     * what was actually sent.
     */
    private fun status(orderId: Long) = AppHost.delivery.order(orderId)["status"].asString

    private fun map(fragmentHost: androidx.fragment.app.FragmentActivity): GoogleMap {
        // getMapAsync answers through a callback, so the map is captured in a local and polled
        // for; if it never arrives, the !! below throws.
        var map: GoogleMap? = null
        (fragmentHost.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        AppHost.settle { map != null }
        return map!!
    }

    @Test
    fun detailsShowShopCustomerItemsTotalAndDate() {
        val screen = open(101)
        assertEquals("Fresh Mart", text(screen, R.id.seller_shop_name))
        assertEquals("Anita Rao", text(screen, R.id.customer_name))
        assertEquals("₹471.00", text(screen, R.id.total_price))
        assertEquals("17 Dec 2026 09:15:00 AM", text(screen, R.id.order_date))
        assertEquals("2 Items ", text(screen, R.id.noofitemstext))
        assertEquals("Accept Order", text(screen, R.id.pick_order))
        // The items are read only after this section is tapped, and settle(1) lets the recycler
        // lay out its first row before it is read.
        screen.findViewById<View>(R.id.layoutone).performClick()
        AppHost.settle(1)
        val row = screen.findViewById<RecyclerView>(R.id.items_recycler).getChildAt(0)
        // The "banner" coupon prices an item at couponPrice percent of its price, times the quantity.
        assertEquals("₹40.00", row.findViewById<TextView>(R.id.product_price).text.toString())
    }

    @Test
    fun acceptSendsDistanceAndTimeNotifiesTheShopAndSchedulesTheJob() {
        val screen = open(101)
        screen.findViewById<View>(R.id.pick_order).performClick()
        // Polling the label waits for the asynchronous accept to finish before the server record
        // is read.
        assertTrue(AppHost.settle { text(screen, R.id.pick_order) == "accepted" })
        val order = AppHost.delivery.order(101)
        assertEquals("accepted", order["status"].asString)
        assertEquals(1L, order["riderId"].asLong)
        // The estimated distance must be within 0.05 of 1.17, so small differences in the computed
        // distance still pass.
        assertEquals(1.17, order["orderEstDistance"].asDouble, 0.05)
        // The shop's device must appear among the server's recorded notifications, which may
        // arrive after the accept itself, hence its own settle.
        assertTrue(AppHost.settle { AppHost.delivery.state.getAsJsonArray("notifications").any { it.asString == "shop11-tablet" } })
        val jobs = AppHost.app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Accepting also leaves a pending JobScheduler job with id 1.
        assertTrue(jobs.allPendingJobs.any { it.id == 1 })
    }

    @Test
    fun pickUpMarksThePickedStatus() {
        val screen = open(104)
        assertEquals("Pick Up", text(screen, R.id.pick_order))
        screen.findViewById<View>(R.id.pick_order).performClick()
        assertTrue(AppHost.settle { text(screen, R.id.pick_order) == "confirm to deliver" })
        assertEquals("picked", status(104))
    }

    @Test
    fun deliverNeedsTheConfirmationThenFreesTheRiderAndCloses() {
        // The rider is marked busy first, so the last assertion can show delivery clearing the
        // flag.
        AppHost.delivery.rider(1).addProperty("busy", true)
        val screen = open(105)
        val pick = screen.findViewById<View>(R.id.pick_order)
        // For a picked order the deliver button stays disabled until the confirmation box is
        // ticked.
        assertTrue(!pick.isEnabled)
        screen.findViewById<CheckBox>(R.id.conform_check).isChecked = true
        assertTrue(pick.isEnabled)
        pick.performClick()
        // A finished delivery closes the screen, so isFinishing signals that the server call has
        // returned.
        assertTrue(AppHost.settle { screen.isFinishing })
        assertEquals("delivered", status(105))
        assertTrue(!AppHost.delivery.rider(1)["busy"].asBoolean)
    }

    @Test
    fun aCancelledOrderIsTakenBack() {
        val screen = open(106)
        assertEquals("Return Order", text(screen, R.id.pick_order))
        screen.findViewById<View>(R.id.pick_order).performClick()
        assertTrue(AppHost.settle { text(screen, R.id.pick_order) == "confirm to Return" })
        assertEquals("return", status(106))
    }

    @Test
    fun anActionThatFailsIsReportedAndLeavesTheOrderAsItWas() {
        val accept = open(101)
        // With the distance service down the accept cannot make its estimate; the test expects a
        // snackbar, a hidden progress dialog and the order still at "accept".
        AppHost.distance.down = true
        accept.findViewById<View>(R.id.pick_order).performClick()
        assertTrue(AppHost.settle { AppHost.snackbar(accept) != null })
        assertFalse(accept.progress!!.isShowing)
        assertEquals("accept", status(101))
        // The server no longer knows the orders, and answers the pickup and the return with an error.
        val pickup = open(104)
        val toReturn = open(106)
        AppHost.delivery.state.getAsJsonArray("orders").apply { remove(AppHost.delivery.order(104)); remove(AppHost.delivery.order(106)) }
        pickup.findViewById<View>(R.id.pick_order).performClick()
        // The pickup failure puts the HTTP status at the start of the snackbar and leaves the
        // label at "Pick Up".
        assertTrue(AppHost.settle { AppHost.snackbar(pickup)?.startsWith("HTTP 404") == true })
        assertEquals("Pick Up", text(pickup, R.id.pick_order))
        toReturn.findViewById<View>(R.id.pick_order).performClick()
        // A failed return only hides the progress dialog; the screen stays open and the action
        // button stays visible.
        assertTrue(AppHost.settle { !toReturn.progress!!.isShowing })
        assertFalse(toReturn.isFinishing)
        assertEquals(View.VISIBLE, toReturn.findViewById<View>(R.id.pick_order).visibility)
    }

    @Test
    fun anOrderOpenedOfflineIsLoadedWhenItsMapIsAskedFor() {
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // The loop runs once for the store button and once for the delivery button, each with the
        // latitude its map intent must carry.
        for ((button, latitude) in listOf(R.id.store_location to "16.5062", R.id.deliver_location to "16.515")) {
            // The network is absent only while the screen starts, so its first load fails; it is
            // restored before anything is tapped.
            shadowOf(connectivity).setActiveNetworkInfo(null)
            val screen = AppHost.launch(OrderDetailActivity::class.java, intent(103))
            shadowOf(connectivity).setActiveNetworkInfo(network)
            AppHost.settleFor(Duration.ofSeconds(4))
            // The first tap, with no order loaded, triggers the load; the second tap, once the
            // order is present, starts the map with its coordinates.
            screen.findViewById<View>(button).performClick()
            assertTrue(AppHost.settle { screen.order != null })
            AppHost.settleFor(Duration.ofSeconds(2))
            screen.findViewById<View>(button).performClick()
            assertEquals(latitude, shadowOf(AppHost.app).nextStartedActivity.getStringExtra("lati"))
        }
    }

    @Test
    fun returnIsConfirmedWithTheRightOtpOnly() {
        val screen = open(107)
        // For order 107 the action opens an OTP bottom sheet instead of calling the server at
        // once.
        screen.findViewById<View>(R.id.pick_order).performClick()
        assertTrue(AppHost.settle { ShadowDialog.getLatestDialog() is BottomSheetDialog })
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<EditText>(R.id.otp)!!.setText("0000")
        sheet.findViewById<Button>(R.id.verify)!!.performClick()
        assertTrue(AppHost.settle { ShadowToast.getTextOfLatestToast() == "Invalid OTP" })
        // A wrong code shows a toast and leaves the status at "return"; the matching code sets
        // "returned" and closes the screen.
        assertEquals("return", status(107))
        sheet.findViewById<EditText>(R.id.otp)!!.setText("4321")
        sheet.findViewById<Button>(R.id.verify)!!.performClick()
        assertTrue(AppHost.settle { screen.isFinishing })
        assertEquals("returned", status(107))
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun theShopMapShowsBothPointsTheDashedLineAndNavigates() {
        // Under the DeviceGeocoder shadow, the destination address reads as a "Near" line built
        // from the coordinates.
        val screen = open(103)
        screen.findViewById<View>(R.id.seller_map_layout).performClick()
        val intent = shadowOf(AppHost.app).nextStartedActivity
        assertEquals("16.5062", intent.getStringExtra("lati"))
        val maps = AppHost.launch(MapsActivity::class.java, intent)
        val map = map(maps)
        assertTrue(AppHost.settle { map.markers.size == 2 })
        assertEquals(" Store Address", maps.findViewById<TextView>(R.id.storeaddtext).text.toString())
        assertEquals("Near 16.5062, 80.6480", maps.findViewById<TextView>(R.id.to_address).text.toString())
        // The amount to collect is hidden on the shop map; the customer map test below checks that
        // it is shown there.
        assertEquals(View.GONE, maps.findViewById<View>(R.id.amount_map).visibility)
        // The single polyline joining the two points is dashed, with a Dash as its first pattern
        // element.
        assertTrue(map.polylines.single().pattern[0] is Dash)
        maps.findViewById<View>(R.id.navigate).performClick()
        val navigate = shadowOf(AppHost.app).nextStartedActivity
        // The navigation URI carries the coordinates as doubles, so the extra "80.6480" appears as
        // 80.648.
        assertEquals("google.navigation:q=16.5062,80.648&mode=l", navigate.data.toString())
    }

    @Test
    fun aMapOpenedWithoutAFixDrawsOnTheFirstOneAndStopsListeningWhenHidden() {
        val manager = AppHost.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Clearing every provider's last known location leaves the map with no fix when it starts.
        for (provider in manager.allProviders) shadowOf(manager).setLastKnownLocation(provider, null)
        val intent = Intent(AppHost.app, MapsActivity::class.java).putExtra("lati", "16.5062").putExtra("lng", "80.6480")
            .putExtra("type", "shop").putExtra("navigate_enable", "non_nav")
        val shown = Robolectric.buildActivity(MapsActivity::class.java, intent).setup()
        val map = map(shown.get())
        // moveTo supplies the first fix after the map is ready, and both markers must appear from
        // that fix alone.
        AppHost.moveTo(16.5080, 80.6460)
        // Robolectric's geocoder knows no address for either point.
        assertTrue(AppHost.settle { map.markers.size == 2 })
        // Pausing and stopping the activity must remove every location listener it registered.
        shown.pause().stop()
        assertTrue(shadowOf(manager).locationUpdateListeners.isEmpty())
    }

    @Test
    @Config(shadows = [DeviceGeocoder::class])
    fun theCustomerMapShowsTheAmountToCollect() {
        val screen = open(104)
        screen.findViewById<View>(R.id.customer_map_layout).performClick()
        val maps = AppHost.launch(MapsActivity::class.java, shadowOf(AppHost.app).nextStartedActivity)
        assertEquals(" Customer Address", maps.findViewById<TextView>(R.id.storeaddtext).text.toString())
        // On the customer map the amount to collect for order 104 is ₹210.00.
        assertEquals("₹210.00", maps.findViewById<TextView>(R.id.amount_map).text.toString())
    }

    @Test
    fun theDeliveryMapShowsTheShopAndTheDeliveryPoint() {
        val screen = open(101)
        screen.findViewById<View>(R.id.deliverylocation_map_layout).performClick()
        val delivery = AppHost.launch(DeliveryMapActivity::class.java, shadowOf(AppHost.app).nextStartedActivity)
        val map = map(delivery)
        assertTrue(AppHost.settle { map.markers.size == 2 })
        // The second marker is the delivery point; the camera bounds reach north to the shop's
        // latitude, the larger of the two, so both points are in view.
        assertEquals(16.4990, map.markers[1].position.latitude, 1e-9)
        assertEquals(16.5062, map.cameraBounds.northeast.latitude, 1e-9)
    }

    @Test
    fun callsConnectTheRiderWithTheShopAndTheCustomer() {
        val screen = open(104)
        screen.findViewById<View>(R.id.seller_call_layout).performClick()
        // The fake call service records each call, so its count shows when the first call has been
        // placed.
        assertTrue(AppHost.settle { AppHost.calls.calls.size == 1 })
        // A pause of just over a second separates the shop call from the customer call.
        AppHost.settleFor(Duration.ofMillis(1100))
        screen.findViewById<View>(R.id.customer_call_layout).performClick()
        assertTrue(AppHost.settle { AppHost.calls.calls.size == 2 })
        // Both calls start from the rider's number; the first goes to the shop and the second to
        // the customer.
        assertEquals(listOf("9000000001" to "9100000011", "9000000001" to "9200000021"),
            AppHost.calls.calls.map { it["From"] to it["To"] })
    }

    @Test
    fun eachDeliveryStatusSetsTheButtonAndSections() {
        // Accepted orders show the shop's call and map section, and picked or return-pending
        // orders show the confirmation box; for 108 and 111 the action button and the shop section
        // are hidden.
        val accepted = open(103)
        assertEquals("Accepted", text(accepted, R.id.pick_order))
        assertEquals(View.VISIBLE, accepted.findViewById<View>(R.id.seller_info_callmap_layout).visibility)
        val picked = open(105)
        assertEquals("confirm to deliver", text(picked, R.id.pick_order))
        assertEquals(View.VISIBLE, picked.findViewById<View>(R.id.conform_check_layout).visibility)
        assertEquals(View.VISIBLE, picked.findViewById<View>(R.id.customer_info).visibility)
        val toReturn = open(107)
        assertEquals("Confirm to Return", text(toReturn, R.id.pick_order))
        assertEquals(View.VISIBLE, toReturn.findViewById<View>(R.id.conform_check_layout).visibility)
        for (done in listOf(open(108), open(111))) {
            assertEquals(View.GONE, done.findViewById<View>(R.id.pick_order).visibility)
            assertEquals(View.GONE, done.findViewById<View>(R.id.seller_info).visibility)
        }
    }
}
