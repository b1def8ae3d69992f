/*
 * Shows the delivery person's paid order history. onCreate sets up a toolbar with an up arrow. It
 * then requests the paid orders for the logged-in user's id through GetService on the io
 * scheduler. On the main thread it fills in the total amount, the order count and a list of the
 * orders. The subscription is held in a CompositeDisposable that onDestroy clears.
 */
package com.tellatec.allmvrdelivery.Activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.Payorders
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.adapters.OrderHistoryAdapter

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.Locale
import java.util.Objects

import retrofit2.Retrofit

class OrderhistoryActivity : AppCompatActivity() {
    /**
     * Created in onCreate before the request starts; onDestroy relies on it being non-null.
     */
    var disposable: CompositeDisposable? = null
    var getService: GetService? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orderhistory)
        setSupportActionBar(findViewById<Toolbar>(R.id.tool))
        val actionBar: ActionBar? = supportActionBar
        actionBar!!.title = "Orders History"
        actionBar.elevation = 4.0f
        actionBar.setDisplayShowHomeEnabled(true)
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow_white)
        actionBar.setDisplayUseLogoEnabled(true)
        // The layout manager is set up front, so the adapter can be attached whenever the response
        // arrives.
        findViewById<RecyclerView>(R.id.history_recycler).layoutManager = LinearLayoutManager(this)
        val retrofit: Retrofit? = RetrofitApi.getRetrofit()
        disposable = CompositeDisposable()
        getService = retrofit!!.create(GetService::class.java)
        // The user id comes from the stored profile, so a profile must exist before this screen
        // opens.
        getService!!.getPayedorders(Utils(this).userProfile.id).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(object : SingleObserver<Payorders> {
                override fun onSubscribe(@NonNull d: Disposable) {
                    disposable!!.add(d)
                }

                override fun onSuccess(payorders: Payorders) {
                    // When ordersdata is null nothing is updated, and the views keep their layout
                    // defaults. An empty list still shows a count of 0.
                    if (payorders.ordersdata != null) {
                        Log.d("Main", payorders.toString())
                        // The amount is formatted with the en-IN currency rules, and " /-" is
                        // appended after it.
                        val format: NumberFormat =
                            NumberFormat.getCurrencyInstance(Locale("en", "IN"))
                        findViewById<TextView>(R.id.payed_amount).text =
                            format.format(payorders.amount)
                                .toString() + " /-"
                        // The count shown is the number of entries in ordersdata, not a separate
                        // field from the server.
                        findViewById<TextView>(R.id.payed_orders_count).setText(java.lang.String.valueOf(
                            payorders.ordersdata!!.size)
                        )
                        val adapter = OrderHistoryAdapter(this@OrderhistoryActivity,
                            payorders.ordersdata
                        )
                        findViewById<RecyclerView>(R.id.history_recycler).adapter = adapter
                    }
                }

                // Errors are only logged; the user sees the screen as laid out, with no message.
                override fun onError(@NonNull e: Throwable) {
                    Log.d("Main", e.message.toString())
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the pending request, so a late response cannot update views of a
        // destroyed activity.
        disposable!!.clear()
    }

    override fun onOptionsItemSelected(@NonNull item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen; other items fall through to the default
        // handling.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
