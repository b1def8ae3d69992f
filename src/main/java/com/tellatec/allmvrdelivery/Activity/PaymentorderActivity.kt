/*
 * Loads the signed-in user's pending orders and lets the user pay for all of them in one online
 * payment. On creation it fetches the orders as a Payorders object with RxJava, doing the network
 * work on an IO thread and handling the result on the main thread. The result fills the total, the
 * order count and the list, and it is kept in paymentOrders for the pay button. A pay tap that
 * passes the connection, loaded and debounce checks posts a CreateOrder built from the total, the
 * user id and every order's id. It then opens PaymentActivity with the returned payment order id
 * and the amount. Both requests register with one CompositeDisposable, which onDestroy clears so
 * that no result arrives after the screen is gone.
 */
package com.tellatec.allmvrdelivery.Activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.CreateOrder
import com.tellatec.allmvrdelivery.Models.OrderIds
import com.tellatec.allmvrdelivery.Models.Payorders
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.adapters.OrderHistoryAdapter
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.snackbar.Snackbar

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_paymentorder.*

class PaymentorderActivity : AppCompatActivity() {

    // Holds the subscriptions of both requests; it is created in onCreate before any request and
    // cleared in onDestroy.
    var disposable: CompositeDisposable? = null
    var apiCall: GetService? = null
    // Stays null until the list request succeeds, and the pay handler reads the amount and the
    // order ids from it.
    var paymentOrders: Payorders? = null
    // Uptime in milliseconds of the last accepted pay tap; starting at 0 lets the first tap
    // through once the device has been up more than a second.
    var lastClickTime: Long? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymentorder)
        val retrofitApi = RetrofitApi.retrofit
        disposable = CompositeDisposable()
        apiCall = retrofitApi!!.create(GetService::class.java)
        supportActionBar!!.title="Pending Orders"
        payorders_recycler.layoutManager= LinearLayoutManager(this)
        payorders_recycler.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        apiCall!!.getPayordersList(Utils(this).userProfile.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Payorders> {
                override fun onSuccess(t: Payorders) {
                    paymentOrders=t
                    // Currency symbol, grouping and decimals follow the en-IN locale rather than
                    // the device locale.
                    val indiaNumberFormat = NumberFormat.getCurrencyInstance(Locale("en", "IN"))
                    total_pay.text= indiaNumberFormat.format(t.amount)
                    no_of_orders.text=t.ordersdata.size.toString()
                    payorders_recycler.adapter=OrderHistoryAdapter(this@PaymentorderActivity,t.ordersdata!!)
                }

                override fun onSubscribe(d: Disposable) {
                    // Registering here is what lets onDestroy cancel a request that is still in
                    // flight.
                    disposable!!.add(d)
                }

                override fun onError(e: Throwable) {
                    Log.d("Main", e.message)
                    Snackbar.make(findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG).show()
                }

            })

        pay_online.setOnClickListener {
            if (InternetConnection.checkConnection(this)) {
                // Nothing can be paid before the pending orders have loaded.
                if (paymentOrders == null) return@setOnClickListener
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                    return@setOnClickListener
                }
                // Stamped only after the checks pass: with an accepted tap at 5000 ms, a tap at
                // 5600 ms gives 600 < 1000 and is dropped, and a tap at 6100 ms is accepted.
                lastClickTime = SystemClock.elapsedRealtime()

                progressBar2.visibility = View.VISIBLE
                // One OrderIds per loaded order, in list order, so the payment request covers
                // exactly the orders shown.
                val ordersList = ArrayList<OrderIds>()
                for (i in paymentOrders!!.ordersdata) {
                    ordersList.add(OrderIds(i.orderId))
                }
                val creatorder =
                    CreateOrder(paymentOrders!!.amount, Utils(this).userProfile.id, ordersList)
                // The server answers with a plain string, which is passed on as the payment order
                // id.
                apiCall!!.createOrderId(creatorder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<String> {
                        override fun onSuccess(t: String) {
                            val intent =
                                Intent(this@PaymentorderActivity, PaymentActivity::class.java)
                            intent.putExtra("pay_order_id", t)
                            intent.putExtra("amount", paymentOrders!!.amount)
                            startActivity(intent)
                            // The spinner is hidden on both success and error, so it does not stay
                            // visible after either result.
                            progressBar2.visibility = View.GONE
                        }

                        override fun onSubscribe(d: Disposable) {
                            disposable!!.add(d)
                        }

                        override fun onError(e: Throwable) {
                            Log.d("Main",e.message)
                            progressBar2.visibility = View.GONE
                            Snackbar.make(findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG).show()
                        }

                    })


            }else{
                // When offline no request is sent, and lastClickTime is left unchanged.
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Check Internet Connection",
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes pending requests so their callbacks don't touch views of a destroyed
        // activity.
        disposable!!.clear()
    }
}
