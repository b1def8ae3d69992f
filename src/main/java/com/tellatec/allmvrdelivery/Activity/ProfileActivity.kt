/*
 * Shows the signed-in delivery person's profile from the locally stored user profile and sends
 * taps on four panels to the payment, dashboard, order history or logout flow. onCreate sets up
 * the toolbar, fills the text fields and wires the click handlers. Each time the screen becomes
 * visible, onStart fetches the pending pay amount and enables the pay panel only when that amount
 * is non-zero. All four handlers share lastClickTime, so a tap on any panel within one second of
 * the last accepted tap on any panel is ignored. Logout clears the local session, cancels
 * scheduled jobs, ends the server session and, on success, sends a token logout.
 */
package com.tellatec.allmvrdelivery.Activity

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.tellatec.allmvrdelivery.utildata.UserSessionData
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.Locale
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class ProfileActivity : AppCompatActivity() {
    var apiCall :GetService?=null
    /**
     * Holds the pay-amount subscriptions from onStart so onDestroy can dispose of them.
     */
    var disposable: CompositeDisposable? = null

    var amount: Double? = null;
    /**
     * Shared debounce timestamp for every panel handler, in SystemClock.elapsedRealtime
     * milliseconds, so changes to the wall clock do not affect it; starting at 0 lets the first
     * tap through.
     */
    var lastClickTime: Long? = 0L
    /**
     * Used only at logout, to cancel all jobs this app has scheduled.
     */
    var jobScheduler : JobScheduler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        val retrofit = RetrofitApi.retrofit
        disposable = CompositeDisposable()
        apiCall = retrofit!!.create(GetService::class.java)
        // Read once for the text fields; the image at the Glide call reads Utils(this).userProfile
        // again.
        val userProfile = Utils(this).userProfile
        jobScheduler=getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        var myToolbar: Toolbar = findViewById(R.id.toolbar3)
        setSupportActionBar(myToolbar)


        supportActionBar!!.title = "Profile"
        supportActionBar!!.elevation = 4.0F
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        Objects.requireNonNull(supportActionBar)?.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_left_arrow_white)
        supportActionBar!!.setDisplayUseLogoEnabled(true)

        findViewById<TextView>(R.id.textView5).text = userProfile.name
        // The stored number is shown as it is, after a fixed "+91 " prefix.
        findViewById<TextView>(R.id.textView46).text = "+91 " + userProfile.phoneNumber
        findViewById<TextView>(R.id.textView44).text = userProfile.email
        findViewById<TextView>(R.id.textView16).text = userProfile.vehicleNumber
        findViewById<TextView>(R.id.textView12).text = userProfile.vehicleType

        Glide.with(this).load(Utils(this).userProfile.image).placeholder(R.drawable.de_placeholder).into(findViewById<CircleImageView?>(R.id.order_image))
        // Pay panel; onStart disables it when the amount is 0.0, and a disabled view does not
        // deliver its click to this listener.
        findViewById<ConstraintLayout?>(R.id.pay_to_companynew).setOnClickListener(object :
            View.OnClickListener {

            override fun onClick(v: View?) {
                // Connectivity is checked before the debounce, so an offline tap only shows the
                // snackbar and leaves lastClickTime unchanged.
                if (InternetConnection.checkConnection(this@ProfileActivity)) {
                    // Debounce example: with lastClickTime 5000, a tap at 5600 gives 600 < 1000
                    // and is dropped, while a tap at 6200 is accepted and sets lastClickTime to
                    // 6200.
                    if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                    startActivity(
                        Intent(
                            this@ProfileActivity,
                            PaymentorderActivity::class.java
                        )
                    )

                }else{
                    Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection",
                        Snackbar.LENGTH_LONG).show()
                }


            }
        })
        // Dashboard panel, with the same connectivity check and shared debounce as the pay panel.
        findViewById<ConstraintLayout?>(R.id.dashboardnew).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (InternetConnection.checkConnection(this@ProfileActivity)) {
                    if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                    startActivity(
                        Intent(
                            this@ProfileActivity,
                            DashboardActivity::class.java
                        )
                    )
                }else{
                    Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection",
                        Snackbar.LENGTH_LONG).show()
                }

            }
        })
        // Order history panel, with the same connectivity check and shared debounce.
        findViewById<ConstraintLayout?>(R.id.orderhistory).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (InternetConnection.checkConnection(this@ProfileActivity)) {
                    if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                    startActivity(
                        Intent(
                            this@ProfileActivity,
                            OrderhistoryActivity::class.java
                        )
                    )


                }else{
                    Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection",
                        Snackbar.LENGTH_LONG).show()
                }

            }
        })






        // Logout panel; the tap is counted for debounce before the logout result is known.
        findViewById<ConstraintLayout?>(R.id.logout_layout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (InternetConnection.checkConnection(this@ProfileActivity)) {
                    if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()

                    // The rest runs only if the local logout reports true; when it returns false,
                    // the screen stays as it is.
                    if (Utils(this@ProfileActivity).logout()) {
                        startActivity(
                            Intent(
                                this@ProfileActivity,
                                LoginActivity::class.java
                            )
                        )
                        // Cancels every job this app has scheduled with JobScheduler, so none of
                        // them run after logout.
                        jobScheduler!!.cancelAll()
                        // The session request runs on the io scheduler and delivers its result on
                        // the main thread. It is not added to disposable, so onDestroy does not
                        // cancel it.
                        apiCall!!.logoutSession(UserSessionData.getInstance(this@ProfileActivity).getuserSession())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                object : SingleObserver<String> {
                                    override fun onSubscribe(d: Disposable) {

                                    }

                                    // The token logout is sent only after the session logout
                                    // succeeds; on error, only a log line is written.
                                    override fun onSuccess(t: String) {
                                        Log.d("Main session ", t)
                                        sendTokenLogout()

                                    }

                                    override fun onError(e: Throwable) {
                                        Log.d("Main session ", e.message)

                                    }

                                }
                            )
                        // Runs right after the request starts, not when it completes, so the
                        // callbacks above arrive after the activity has begun finishing.
                        finish()

                    }
                }else{
                    Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection",
                        Snackbar.LENGTH_LONG).show()
                }

            }
        })



    }
    /**
     * Sends the stored id and token to logouttoken with Retrofit's asynchronous enqueue. The Toast
     * uses applicationContext because this runs after finish() has been called on the activity.
     * onResponse fires for any HTTP response, including error status codes, where body() returns
     * null.
     */
    fun sendTokenLogout(){

        Timber.d("Token data: ${UserSessionData.getInstance(this).id}")
        val responseCall: Call<String> =
            apiCall!!.logouttoken(UserSessionData.getInstance(this).id,UserSessionData.getInstance(this).token )
        responseCall.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                Timber.d("onResponse: " + response.body())

                Toast.makeText(applicationContext, "logout success "+response.body(), Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                Timber.d("onFailure: %s", t.message)
            }
        })
    }

    /**
     * Runs each time the activity becomes visible, so the amount is fetched again after returning
     * from the payment screen.
     */
    override fun onStart() {
        super.onStart()
        if (InternetConnection.checkConnection(this)) {
            apiCall!!.getPayamount(Utils(this).userProfile.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : SingleObserver<Double> {
                        override fun onSuccess(t: Double) {
                            // Formats the amount as currency for the en-IN locale, with the rupee
                            // symbol and two decimal places.
                            val localeEN = Locale("en", "IN")
                            val en = NumberFormat.getCurrencyInstance(localeEN)
                            Log.d("Main", t.toString())
                            findViewById<TextView>(R.id.textView50)?.text = en.format(t)
                            findViewById<TextView>(R.id.textView50).visibility = View.VISIBLE

                            // Only exactly 0.0 disables the panel; any other value, including a
                            // negative one, enables it.
                            findViewById<ConstraintLayout?>(R.id.pay_to_companynew).isEnabled =
                                t != 0.0
                        }

                        override fun onSubscribe(d: Disposable) {
                            // Registered so onDestroy can dispose of it and no callback touches
                            // views after the activity is destroyed.
                            disposable!!.add(d)
                        }

                        override fun onError(e: Throwable) {
                            Log.d("Main", e.message)
                            // On error, the amount view is still shown, with whatever text the
                            // layout or an earlier success left in it.
                            findViewById<TextView>(R.id.textView50).visibility = View.VISIBLE
                        }

                    }
                )
        }else{

            Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection",
                Snackbar.LENGTH_LONG).show()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow reports android.R.id.home and simply closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

override fun onDestroy() {
    super.onDestroy()

    // clear() disposes only the pay-amount subscriptions; the logout requests were never added to
    // disposable.
    disposable!!.clear()
}


}
