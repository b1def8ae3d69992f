package com.tellatec.allmvrdelivery

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.SessionInfo
import com.tellatec.allmvrdelivery.utildata.UserSessionData
import com.google.android.play.core.appupdate.AppUpdateManager
import com.razorpay.BaseRazorpay
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standins.CallServer
import standins.DeliveryServer
import standins.DistanceServer
import java.time.Duration

/**
 * The host's part, shared by the start and the tests: the server stand-ins on free local ports
 * with the app's settings pointed at them, the device's permissions and location fix, a stored
 * login, launching activities the app starts, and running the main looper until a result arrives.
 */
object AppHost {
    val delivery = DeliveryServer()
    val distance = DistanceServer()
    val calls = CallServer()

    init {
        // Retrofit hands its callbacks to the main looper only on an Android VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik")
        System.setProperty("api.url", delivery.start())
        System.setProperty("distance.url", distance.start())
        System.setProperty("call.url", calls.start())
        System.setProperty("razorpay.cdn", delivery.start().removeSuffix("/"))
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Fresh server state, the app's permissions granted and, unless fix is null, a location fix. */
    fun prepare(fix: Pair<Double, Double>? = 16.5080 to 80.6460) {
        // The device has been up for a while, so the screens' one-second tap guards let a first tap through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        delivery.reset()
        delivery.down = false
        distance.down = false
        calls.calls.clear()
        AppUpdateManager.offerUpdateForTest(0)
        BaseRazorpay.setPaymentMethodsForTest(null)
        BaseRazorpay.approvePaymentsForTest(false)
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE
        )
        if (fix != null) moveTo(fix.first, fix.second)
    }

    fun moveTo(latitude: Double, longitude: Double) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            accuracy = 5f
        })
    }

    /** Logs the rider in on the server and stores what LoginActivity stores on success. */
    fun storeLogin(userId: String = "9000000001", password: String = "rider123") {
        val api = RetrofitApi.retrofit!!.create(GetService::class.java)
        val profile = api.login(userId, password, "host-token").execute().body()!!
        app.getSharedPreferences("usersession", Context.MODE_PRIVATE).edit()
            .putLong("id", profile.id).putString("token", "host-token").commit()
        Utils(app).DeliveryLogin(profile)
        Utils(app).prefEditor.putString("token_id", "host-token").commit()
        val session = SessionInfo().apply { imeiNumber = "host-device"; this.userId = userId; userType = "DeliveryRider" }
        UserSessionData.getInstance(app).putuserSession(api.postUsersession(session).blockingGet())
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Launches the activity the app started last, if any. */
    fun follow(): Activity? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(type, intent)
    }

    /** Lets this much of the device's time pass, running what falls due. */
    fun settleFor(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** The text of the Snackbar shown over the activity's content, if any. */
    fun snackbar(activity: Activity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Runs the main looper, with short pauses for the servers, until done() holds or the time
     * passes. The device's clock moves step milliseconds a round.
     */
    fun settle(seconds: Int = 10, step: Long = 100, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
