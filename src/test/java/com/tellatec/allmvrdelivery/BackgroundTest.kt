/*
 * Robolectric tests of FirebaseService, ToneService, MyService and HomeActivity. Each test starts
 * from AppHost.prepare, which resets the delivery server and places the device at 16.5080,
 * 80.6460. push hands FirebaseService a messaging intent, so the tests see which notification the
 * service posts and which service it starts. The job test collects the LatLngEvents posted on
 * EventBus and checks the server's record of rider 1.
 */
package com.tellatec.allmvrdelivery

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessagingService
import com.tellatec.allmvrdelivery.Activity.HomeActivity
import com.tellatec.allmvrdelivery.Fragments.FavoriteFragment
import com.tellatec.allmvrdelivery.Models.LatLngEvent
import com.tellatec.allmvrdelivery.services.FirebaseService
import com.tellatec.allmvrdelivery.services.MyService
import com.tellatec.allmvrdelivery.services.ToneService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Push alerts, the background location job and the home tabs. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    @Before
    fun setUp() = AppHost.prepare()

    private fun push(vararg data: Pair<String, String>) {
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "delivery-server")
        // Each pair becomes an extra of the intent, the form in which the message's data fields
        // reach the service.
        for ((key, value) in data) intent.putExtra(key, value)
        // startCommand runs onStartCommand with flags 0 and start id 1, so the message is handled
        // before push returns.
        Robolectric.buildService(FirebaseService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aDataMessageRaisesTheNotificationAndRingsTheTone() {
        val notifications = AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        push()
        // A message without a title or body posts nothing under id 121.
        assertNull(shadowOf(notifications).getNotification(121))
        push("title" to "New order", "body" to "ORD-101 is waiting")
        val notification = shadowOf(notifications).getNotification(121)
        assertEquals("New order", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("ORD-101 is waiting", notification.extras.getString(Notification.EXTRA_TEXT))
        // Robolectric only records that the alert started ToneService, so the test builds and
        // starts that service itself from the recorded intent.
        val tone = shadowOf(AppHost.app).nextStartedService
        assertEquals(ToneService::class.java.name, tone.component!!.className)
        // Gives every media source a 400 ms duration and no preparation delay, so the player can
        // prepare and play here.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
        val ringing = Robolectric.buildService(ToneService::class.java, tone).create().startCommand(0, 1)
        val player = ringing.get().mediaPlayer!!
        assertTrue(player.isPlaying && player.isLooping)
        // A second alert while ringing replaces the bell; stopping the service releases it.
        val next = ringing.startCommand(0, 2).get().mediaPlayer!!
        // END means the first player was released when the second alert came in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        ringing.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(next).state)
    }

    class Fixes {
        val seen = mutableListOf<LatLngEvent>()

        @Subscribe
        fun on(event: LatLngEvent) {
            seen.add(event)
        }
    }

    @Test
    fun theJobReArmsItselfPostsTheFixAndSendsItToTheServer() {
        AppHost.storeLogin()
        val fixes = Fixes()
        EventBus.getDefault().register(fixes)
        // JobParameters has no public constructor, so an instance is allocated through Unsafe. All
        // of its fields are left at their default values.
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val params = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, JobParameters::class.java) as JobParameters
        Robolectric.buildService(MyService::class.java).create().get().onStartJob(params)
        val jobs = AppHost.app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The job has scheduled itself again under id 1, with a minimum delay of 10000 ms.
        assertEquals(10000L, jobs.getPendingJob(1)!!.minLatencyMillis)
        // Polls until rider 1's server record gains a latitude, which shows that the fix was sent.
        assertTrue(AppHost.settle { AppHost.delivery.rider(1).has("latitude") })
        EventBus.getDefault().unregister(fixes)
        // Exactly one event is posted, carrying the fix that prepare set.
        assertEquals(listOf(LatLngEvent(16.5080, 80.6460)), fixes.seen)
        assertEquals(80.6460, AppHost.delivery.rider(1)["longitude"].asDouble, 1e-9)
    }

    @Test
    fun theBottomNavigationSwapsTheFragmentAndTitle() {
        val home = AppHost.launch(HomeActivity::class.java)
        AppHost.settle(1)
        // HomeActivity opens with the title Favorites.
        assertEquals("Favorites", home.title)
        home.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_albums
        AppHost.settle(1)
        // Choosing the albums item sets the title to Home and adds one back-stack entry.
        assertEquals("Home", home.title)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.container) is FavoriteFragment)
        assertEquals(1, home.supportFragmentManager.backStackEntryCount)
        // Back returns to the first fragment, and from there leaves.
        home.onBackPressed()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.container) is FavoriteFragment)
        // The first back press pops that entry instead of finishing the activity.
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
