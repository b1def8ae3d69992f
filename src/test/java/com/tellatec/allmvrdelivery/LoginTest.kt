package com.tellatec.allmvrdelivery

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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 1 and 2: the start and logging in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = AppHost.prepare()

    @Test
    fun startOpensLoginAndAStoredLoginGoesToMain() {
        AppHost.launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
        AppHost.storeLogin()
        val login = AppHost.launch(LoginActivity::class.java)
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    private fun submit(userId: String, password: String): LoginActivity {
        val login = AppHost.launch(LoginActivity::class.java)
        AppHost.settle(1)
        login.findViewById<EditText>(R.id.userid).setText(userId)
        login.findViewById<EditText>(R.id.userpassword).setText(password)
        login.findViewById<Button>(R.id.usersubmitbutton).performClick()
        return login
    }

    @Test
    fun rightPasswordStoresTheProfileAndSessionAndOpensMain() {
        val login = submit("9000000001", "rider123")
        assertTrue(AppHost.settle { UserSessionData.getInstance(login).getuserSession() != null })
        assertEquals("Ravi Kumar", Utils(login).userProfile.name)
        assertEquals(1L, UserSessionData.getInstance(login).id)
        assertTrue(Utils(login).getTokenId()!!.isNotEmpty())
        assertEquals("9000000001", AppHost.delivery.state.getAsJsonArray("sessions")[0].asJsonObject["userId"].asString)
        assertEquals(MainActivity::class.java.name, shadowOf(AppHost.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = submit("9000000001", "wrong")
        assertTrue(AppHost.settle { ShadowToast.getTextOfLatestToast() == "Invalid password" })
        assertFalse(Utils(login).isLogin())
        assertTrue(login.findViewById<Button>(R.id.usersubmitbutton).isEnabled)
    }

    @Test
    fun offlineShowsCheckInternetConnection() {
        val manager = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
        val login = submit("9000000001", "rider123")
        assertTrue(AppHost.settle { AppHost.snackbar(login) == "Check Internet Connection" })
        assertTrue(AppHost.delivery.state.getAsJsonArray("sessions").isEmpty)
    }
}
