/*
 * Signs a delivery rider in. If a saved profile exists, it jumps straight to MainActivity;
 * otherwise onCreate collects a push token and a device id through callbacks. The submit button
 * then sends the typed id, password and token to the login endpoint. A reply with the success
 * message is stored twice: the rider id goes into the "usersession" preferences and the whole
 * LoginResponse is saved through Utils. A SessionInfo is then posted by createSession before
 * MainActivity starts. The click handler reads token and imeiNumber as they stand at click time.
 */
package com.tellatec.allmvrdelivery.Activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.SessionInfo
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.TimberManager
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.tellatec.allmvrdelivery.utildata.UserSessionData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import timber.log.Timber

import com.tellatec.allmvrdelivery.Models.LoginResponse

class LoginActivity : AppCompatActivity() {

    /**
     * Built from RetrofitApi's shared instance in onCreate. The click handler and createSession
     * dereference it with !!, so both rely on onCreate having run.
     */
    var api: GetService? = null
    var retrofit: Retrofit? = null
    var token: String? = null
    var imeiNumber: String?=null
    /**
     * Elapsed-realtime of the last accepted submit, in milliseconds. It starts at 0, so a first
     * click normally passes the one-second guard.
     */
    var lastClickTime: Long? = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)



        TimberManager()
        this.supportActionBar!!.hide()
        check_permission()
        // isLogin is true once Utils.DeliveryLogin has saved a LoginResponse on an earlier
        // successful login; Utils.logout clears it.
        if(Utils(this).isLogin()){
            startActivity(Intent(applicationContext, MainActivity::class.java))
            finish()
        }
        retrofit = RetrofitApi.retrofit
        api = retrofit?.create(GetService::class.java)

        // The token arrives asynchronously and stays null until this succeeds or if it fails. A
        // login sent without it leaves the token field out.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object:
            OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {

                if (!task.isSuccessful) {

                    return
                }

                // The token is kept both in this field, for the click handler, and under "token"
                // in the "usersession" preferences.
                token = task.result!!.token

                val sharedPreferences = applicationContext.getSharedPreferences("usersession", Context.MODE_PRIVATE)
                val editer = sharedPreferences.edit()
                editer.putString("token", token)
                editer.apply()
                editer.commit()
                Log.d("Token data:", token)
            }
        })


        val telephonyManager = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // Without READ_PHONE_STATE imeiNumber stays null on this launch; the submit listener is
        // attached either way.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // From Android P on, the ANDROID_ID secure setting is used in place of the telephony
            // device id. Either value ends up in SessionInfo.imeiNumber.
            imeiNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
            } else {
                telephonyManager.getDeviceId()
            }
        }


        val btnsubmit = findViewById<Button>(R.id.usersubmitbutton)
        btnsubmit.isEnabled=true
        btnsubmit.alpha=1.0F

        btnsubmit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val connection = InternetConnection.checkConnection(this@LoginActivity)
                if (connection){
                    // Debounces taps. With lastClickTime at 5000 ms, a tap at 5600 ms gives 600 <
                    // 1000 and is ignored, while a tap at 6200 ms goes through.
                    if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                    // The button stays disabled and dimmed until Retrofit calls back. Both
                    // onFailure and onResponse restore it, so this button has only one login
                    // request in flight at a time.
                    btnsubmit.isEnabled=false
                    btnsubmit.alpha=0.5F

                    Timber.d("Token  : " + token)

                    val userID = findViewById<TextInputEditText>(R.id.userid)?.text.toString()
                    val userPassword = findViewById<TextInputEditText>(R.id.userpassword)?.text.toString()

                      // enqueue runs the request off the main thread and delivers the callbacks on
                      // it, which lets both callbacks touch views directly.
                      api!!.login(userID, userPassword, token).enqueue(object: Callback<LoginResponse>{
                          override fun onFailure(call: Call<LoginResponse>, t: Throwable) {

                              Timber.d("Failed " + t.message)
                              btnsubmit.isEnabled=true
                              btnsubmit.alpha=1.0F
                              Timber.tag("SERVER").d("Failed message " + t.message )
                              Snackbar.make(findViewById(android.R.id.content), t.message.toString(), Snackbar.LENGTH_LONG).show()
                          }

                          override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                              btnsubmit.isEnabled=true
                              btnsubmit.alpha=1.0F
                              var obj=response.body()?.message
                              // Success is decided only by an exact match of the body's message
                              // with this text. Any other message, or a missing body, takes the
                              // else branch and is shown to the user.
                              if(obj=="Successfully LogIn"){

                                  var usersession= applicationContext.getSharedPreferences("usersession",MODE_PRIVATE)
                                  var edit=usersession?.edit()
                                  edit?.apply()
                                  // The rider id goes into the "usersession" file, the same one
                                  // holding the push token. That file is separate from the
                                  // "delivery_preferences" file that Utils writes.
                                  edit?.putLong("id",response.body()!!.id)
                                  edit?.commit()
                                  // Saving the profile here is what makes Utils.isLogin true on
                                  // the next launch of this screen.
                                  Utils(this@LoginActivity).DeliveryLogin(response.body()!!)

                                  val delOperation = SessionInfo()
                                  delOperation.imeiNumber = imeiNumber
                                  delOperation.userId = findViewById<TextInputEditText>(R.id.userid)?.text.toString()
                                  delOperation.userType = "DeliveryRider"

                                  // createSession is asynchronous, so MainActivity below starts
                                  // before the session reply is stored.
                                  createSession(delOperation)
                                  // prefEditor returns a new editor on each access, so the put and
                                  // the commit must stay chained on one call.
                                  Utils(applicationContext).prefEditor.putString("token_id",token).commit()

                                  Timber.d("token Added..." + token)


                                  startActivity(Intent(applicationContext, MainActivity::class.java))
                              }else{
                                  Toast.makeText(applicationContext,response.body()?.message,Toast.LENGTH_SHORT).show()
                                  Snackbar.make(findViewById(android.R.id.content), response.body()?.message.toString(), Snackbar.LENGTH_LONG).show()
                              }
                              Timber.tag("SERVER").d("Success " +response.body())


                          }

                      })


                }else{

                    Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()

                }
            }

        })






    }

    /**
     * Posts the session record on the IO scheduler and handles the reply on the main thread.
     * onSuccess stores the SessionInfo the server returns through UserSessionData; onError only
     * logs, so a failed post leaves no stored session and login goes on regardless.
     */
    fun createSession(s: SessionInfo) {
        api!!.postUsersession(s)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<SessionInfo> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(t: SessionInfo) {
                    Log.d("session error: ", t.toString())
                    UserSessionData.getInstance(this@LoginActivity).putuserSession(t)

                }

                override fun onError(e: Throwable) {
                    Log.d("session error: ", e.message.toString())

                }

            })
    }


    /**
     * Requests the listed runtime permissions through the Permissions library. onGranted does
     * nothing; a denial runs the library's default handling and then opens SplashActivity.
     */
    fun check_permission() {

        val permission = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.ACCESS_NETWORK_STATE
            , Manifest.permission.CALL_PHONE
            , Manifest.permission.INTERNET
            , Manifest.permission.READ_PHONE_STATE
        )

        Permissions.check(

            this@LoginActivity/*context*/,
            permission,
            null /*rationale*/,
            null /*options*/,
            object : PermissionHandler() {
                override fun onGranted() {

                }

                override fun onDenied(context: Context?, deniedPermissions: java.util.ArrayList<String>?) {
                    // `onDenied` can be overriden to customize the default behaviour.
                    super.onDenied(context, deniedPermissions)
                    val intent = Intent(this@LoginActivity, SplashActivity::class.java)
                    startActivity(intent)
                }
            })
    }
}
