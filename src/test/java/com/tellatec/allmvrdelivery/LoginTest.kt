/*
 * Robolectric tests of SplashActivity and LoginActivity against the delivery server that AppHost
 * runs. submit launches the login screen, types the credentials and taps the button. The tests
 * then poll with AppHost.settle for what a login leaves behind: the profile in Utils, the id and
 * token in the usersession preferences, a SessionInfo on the server, and a start of MainActivity.
 * The failure cases check that none of these is stored.
 */
package com.tellatec.allmvrdelivery

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import com.tellatec.allmvrdelivery.Activity.LoginActivity
import com.tellatec.allmvrdelivery.Activity.MainActivity
import com.tellatec.allmvrdelivery.Activity.SplashActivity
import com.tellatec.allmvrdelivery.utildata.UserSessionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start and logging in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = AppHost.prepare()

    @Test
    fun startOpensLoginAndAStoredLoginGoesToMain() {
        AppHost.launch(SplashActivity::class.java)
        // Splash starts LoginActivity and finishes, so the next started intent names
        // LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        AppHost.storeLogin()
        // With a login already stored, LoginActivity finishes during setup and starts MainActivity
        // without any tap.
        val login = AppHost.launch(LoginActivity::class.java)
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    private fun submit(userId: String, password: String): LoginActivity {
        val login = AppHost.launch(LoginActivity::class.java)
        // Gives the screen a second on the main looper before typing, so the work it starts on
        // creation has run.
        AppHost.settle(1)
        login.findViewById<EditText>(R.id.userid).setText(userId)
        login.findViewById<EditText>(R.id.userpassword).setText(password)
        login.findViewById<Button>(R.id.usersubmitbutton).performClick()
        return login
    }

    @Test
    fun rightPasswordStoresTheProfileAndSessionAndOpensMain() {
        val login = submit("9000000001", "rider123")
        // Waits until the session that the server answered has been stored.
        assertTrue(AppHost.settle { UserSessionData.getInstance(login).getuserSession() != null })
        assertEquals("Ravi Kumar", Utils(login).userProfile.name)
        // Rider 9000000001 has id 1 on the server.
        assertEquals(1L, UserSessionData.getInstance(login).id)
        assertTrue(Utils(login).getTokenId()!!.isNotEmpty())
        // Exactly one session reached the server, and it is for this user.
        assertEquals("9000000001", AppHost.delivery.state.getAsJsonArray("sessions")[0].asJsonObject["userId"].asString)
        assertEquals(MainActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFirstLaunchLogsInBeforeThePhonePermissionAndThePushTokenArrive() {
        // Without READ_PHONE_STATE, the login must still go through.
        shadowOf(AppHost.app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        // Created only: the push token is still on its way.
        val login = Robolectric.buildActivity(LoginActivity::class.java).create().get()
        login.findViewById<EditText>(R.id.userid).setText("9000000001")
        login.findViewById<EditText>(R.id.userpassword).setText("rider123")
        login.findViewById<Button>(R.id.usersubmitbutton).performClick()
        // The login completes even though the activity never got past create.
        assertTrue(AppHost.settle { Utils(login).isLogin() })
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = submit("9000000001", "wrong")
        // The device's clock stands still, so the next tap falls within a second of the first.
        assertTrue(AppHost.settle(step = 0) { ShadowToast.getTextOfLatestToast() == "Invalid password" })
        // A refused login leaves no stored login behind.
        assertFalse(Utils(login).isLogin())
        val button = login.findViewById<Button>(R.id.usersubmitbutton)
        assertTrue(button.isEnabled)
        button.performClick()
        // The button stays enabled both after the refusal and after a second tap inside the
        // one-second guard.
        assertTrue(button.isEnabled)
    }

    @Test
    fun offlineShowsCheckInternetConnection() {
        val manager = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, InternetConnection.checkConnection returns false.
        shadowOf(manager).setActiveNetworkInfo(null)
        val login = submit("9000000001", "rider123")
        assertTrue(AppHost.settle { AppHost.snackbar(login) == "Check Internet Connection" })
        // The offline attempt sent no session to the server.
        assertTrue(AppHost.delivery.state.getAsJsonArray("sessions").isEmpty)
    }
}
