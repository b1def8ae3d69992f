package com.tellatec.allmvrdelivery

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.EditText
import com.tellatec.allmvrdelivery.Activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way a rider does, in Robolectric as its host: from the launcher activity to
 * the screen it reaches, which is printed and saved as target/start.png. With -Dstart.login=id:password
 * the rider signs in on the login screen first, and the launcher then goes to the stored login.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        AppHost.prepare()
        var screen: Activity = runToScreen(AppHost.launch(SplashActivity::class.java))
        val login = System.getProperty("start.login")
        if (login != null) {
            screen.findViewById<EditText>(R.id.userid).setText(login.substringBefore(':'))
            screen.findViewById<EditText>(R.id.userpassword).setText(login.substringAfter(':'))
            screen.findViewById<Button>(R.id.usersubmitbutton).performClick()
            AppHost.settle { Utils(screen).isLogin() }
            // The sign-in opened MainActivity itself; drop that, so the screen reached is the launcher's.
            shadowOf(AppHost.app).clearNextStartedActivities()
            screen = runToScreen(AppHost.launch(SplashActivity::class.java))
        }
        AppHost.settle(3)
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app reached ${screen.javaClass.simpleName}; its screen is in ${file.absolutePath}")
    }

    private fun runToScreen(first: Activity): Activity {
        var screen = first
        while (true) {
            AppHost.settle(1)
            screen = AppHost.follow() ?: return screen
        }
    }
}
