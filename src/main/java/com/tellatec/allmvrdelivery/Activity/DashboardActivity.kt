/*
 * Shows a delivery user's order totals and order lists for the week and month around a reference
 * day, plus an optional custom date range. onCreate formats today's date, sets up the toolbar and
 * three collapsible lists, and, when online, fetches the weekly and monthly data. Every date pick
 * goes through onDateSet, which moves the reference day, refreshes both summaries and, once both
 * range ends are set, requests the range. Each request runs on the io scheduler and delivers its
 * result on the main thread. Its subscription is kept in a CompositeDisposable that onDestroy
 * clears.
 */
package com.tellatec.allmvrdelivery.Activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.Models.Orderpayments
import com.tellatec.allmvrdelivery.adapters.OrderHistoryAdapter
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.snackbar.Snackbar

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DashboardActivity : AppCompatActivity(), DatePickerDialog.OnDateSetListener {

    private val TAG = "Main"
    /**
     * Created in onCreate as an English-India currency format. All three success handlers format
     * the amount with it, so it must be set before any request can return.
     */
    var formatter: NumberFormat? = null
    /**
     * Captured once in onCreate and never moved, so every picker opens on the day the screen was
     * created, not on the last day picked.
     */
    var calendar: Calendar? = null
    /**
     * The reference day sent to the weekly and monthly requests. onCreate's pattern pads month and
     * day to two digits, but onDateSet writes them unpadded, so the server receives whichever form
     * was set last.
     */
    var formattedDate: String? = null
    /**
     * Both range ends persist across picks, so a later to_date pick reuses the from_date chosen
     * earlier.
     */
    var fromDate: String? = null
    var toDate: String? = null
    var type: String? = null
    /**
     * True while the weekly list is shown. It starts false, so the first header click treats the
     * list as collapsed and shows it. The monthly and custom-range flags work the same way.
     */
    var weekrecycler: Boolean = false
    var monthrecycler: Boolean = false
    var chooserecycler: Boolean = false
    /**
     * Set by the from_date and to_date buttons just before the picker opens. onDateSet reads it to
     * decide which end of the range the picked day fills. choose_date clears it.
     */
    var datestatus: String? = null
    var tostatus: String? = null
    /**
     * Each request adds its Disposable here in onSubscribe. Clearing it in onDestroy disposes
     * pending requests, so their callbacks no longer run against the finished screen.
     */
    var disposable: CompositeDisposable? = null
    /**
     * Built in onCreate from the shared Retrofit instance. All three fetch methods dereference it
     * with !!, so none may run before onCreate.
     */
    var getService: GetService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        // calendar and formattedDate are set first because the date label and the initial fetches
        // below read formattedDate.
        calendar = Calendar.getInstance()
        Log.d(TAG, calendar!!.time.toString())
        // Locale.US keeps the digits and separators in the request date independent of the device
        // locale.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        formattedDate = format.format(calendar!!.time)
        Log.d(TAG, formattedDate.toString())


        var toolbar: Toolbar? = null
        toolbar = findViewById(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Dashboard")
        supportActionBar!!.elevation = 4.0f
        // The up indicator shows the arrow drawable as a back button, and onOptionsItemSelected
        // finishes the screen when it is tapped.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_left_arrow_white)
        supportActionBar!!.setDisplayUseLogoEnabled(true)

        val date = findViewById<TextView>(R.id.date)
        date.text = formattedDate

        // The en-IN currency format uses Indian digit grouping, so an amount of 123456.5 is shown
        // with grouping 1,23,456.50 after the currency symbol.
        formatter = NumberFormat.getCurrencyInstance(Locale("en", "IN"))

        val retrofit = RetrofitApi.getRetrofit()
        disposable = CompositeDisposable()
        getService = retrofit!!.create(GetService::class.java)

        // All three lists get a vertical linear layout with divider lines and have nested
        // scrolling turned off, so they do not take part in nested scrolling with a parent.
        findViewById<RecyclerView>(R.id.weekly_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.weekly_recycler).layoutManager = LinearLayoutManager(this@DashboardActivity)
        findViewById<RecyclerView>(R.id.weekly_recycler).addItemDecoration(DividerItemDecoration(this@DashboardActivity, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.weekly_recycler).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.monthly_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.monthly_recycler).layoutManager = LinearLayoutManager(this@DashboardActivity)
        findViewById<RecyclerView>(R.id.monthly_recycler).addItemDecoration(DividerItemDecoration(this@DashboardActivity, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.monthly_recycler).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.choose_recycler).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.choose_recycler).layoutManager = LinearLayoutManager(this@DashboardActivity)
        findViewById<RecyclerView>(R.id.choose_recycler).addItemDecoration(DividerItemDecoration(this@DashboardActivity, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.choose_recycler).setNestedScrollingEnabled(false)

        // Connectivity is checked only once here. When offline, only a snackbar is shown and
        // nothing is retried, so both summaries stay empty until a date is picked.
        if (InternetConnection.checkConnection(this@DashboardActivity)) {
            getWeeklyOrders(formattedDate!!)
            getMonthlyOrders(formattedDate!!)
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }

        // This toggle is replaced by an identical listener once weekly data arrives. Because the
        // expanded state lives in the field, toggling behaves the same before and after the swap.
        findViewById<ConstraintLayout>(R.id.week_list_click).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (weekrecycler) {
                    weekrecycler = false
                    findViewById<ImageView>(R.id.week_listshow_img).setImageResource(R.drawable.ic_arrow_down)
                    findViewById<RecyclerView>(R.id.weekly_recycler).visibility = View.GONE
                } else {
                    weekrecycler = true
                    findViewById<ImageView>(R.id.week_listshow_img).setImageResource(R.drawable.ic_arrow_up)
                    findViewById<RecyclerView>(R.id.weekly_recycler).visibility = View.VISIBLE
                }
            }
        })

        findViewById<ConstraintLayout>(R.id.month_list_click).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (monthrecycler) {
                    monthrecycler = false
                    findViewById<ImageView>(R.id.month_listshow_img).setImageResource(R.drawable.ic_arrow_down)
                    findViewById<RecyclerView>(R.id.monthly_recycler).visibility = View.GONE
                } else {
                    findViewById<RecyclerView>(R.id.monthly_recycler).visibility = View.VISIBLE
                    monthrecycler = true
                    findViewById<ImageView>(R.id.month_listshow_img).setImageResource(R.drawable.ic_arrow_up)
                }
            }
        })

        // Clearing datestatus makes onDateSet skip both range branches, so this picker only moves
        // the reference day and refreshes the weekly and monthly summaries.
        findViewById<TextView>(R.id.choose_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                datestatus = null
                DatePickerDialog(
                    this@DashboardActivity,
                    this@DashboardActivity,
                    calendar!!.get(Calendar.YEAR),
                    calendar!!.get(Calendar.MONTH),
                    calendar!!.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })

        // Tags the pick as the range start. onDateSet stores it and makes no range request.
        findViewById<TextView>(R.id.from_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                datestatus = "from_date"
                DatePickerDialog(
                    this@DashboardActivity,
                    this@DashboardActivity,
                    calendar!!.get(Calendar.YEAR),
                    calendar!!.get(Calendar.MONTH),
                    calendar!!.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })

        // Tags the pick as the range end. Only this path can trigger the range request.
        findViewById<TextView>(R.id.to_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                datestatus = "to_date"
                DatePickerDialog(
                    this@DashboardActivity,
                    this@DashboardActivity,
                    calendar!!.get(Calendar.YEAR),
                    calendar!!.get(Calendar.MONTH),
                    calendar!!.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })
    }


    /**
     * monthOfYear is zero-based, so index 2 becomes month 3. Any pick, whichever button opened it,
     * overwrites formattedDate, updates the date label and refetches the weekly and monthly data
     * for that day, so picking a range end also moves the reference day.
     */
    override fun onDateSet(datePicker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        formattedDate = "$year-${monthOfYear + 1}-$dayOfMonth"
        // Kotlin's equals on a nullable String returns false for null here, so a null datestatus
        // falls through both branches.
        if (datestatus.equals("from_date")) {
            fromDate = formattedDate
        } else if (datestatus.equals("to_date")) {
            toDate = formattedDate
            // Checking only for nulls means the range request can go out with a start later than
            // its end. Picking a new from_date alone does not refresh the range until to_date is
            // picked again.
            if (fromDate != null && toDate != null) {
                if (InternetConnection.checkConnection(this@DashboardActivity)) {
                    getchooseDate(fromDate!!, toDate!!)
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Check Internet connection", Snackbar.LENGTH_LONG).show()
                }
            }
        }
        findViewById<TextView>(R.id.date).text = formattedDate
        // Unlike the range request, these calls run without a connectivity check, so an offline
        // failure reaches each onError and shows its message.
        getWeeklyOrders(formattedDate!!)
        getMonthlyOrders(formattedDate!!)
    }

    /**
     * Fetches the current user's orders between the two dates. On success it fills the range
     * amount, the count (the size of the order list) and a fresh adapter. The range header gets
     * its toggle listener only here, so the custom list cannot be expanded before the first
     * successful response.
     */
    private fun getchooseDate(fromdate: String, todate: String) {

        val userProfile = Utils(this).userProfile
        getService!!.getBetweendatastatus(userProfile.id, fromdate, todate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Orderpayments> {
            override fun onSubscribe(d: Disposable) {
                disposable!!.add(d)
            }

            override fun onSuccess(monthlyData: Orderpayments) {
                // A response with null orderDetails leaves the previous amount, count and list on
                // screen unchanged.
                if (monthlyData.orderDetails != null) {
                    Log.d(TAG + " weekly ", monthlyData.amount.toString())
                    findViewById<TextView>(R.id.choose_orders_amount).text = formatter!!.format(monthlyData.amount)
                    findViewById<TextView>(R.id.choose_orders).text = monthlyData.orderDetails.size.toString()
                    // A new adapter replaces the previous list entirely instead of adding to it.
                    findViewById<RecyclerView>(R.id.choose_recycler).adapter = OrderHistoryAdapter(this@DashboardActivity, monthlyData.orderDetails)
                    findViewById<ConstraintLayout>(R.id.choose_list_click).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (chooserecycler) {
                                    chooserecycler = false
                                    findViewById<ImageView>(R.id.choose_listshow_img).setImageResource(R.drawable.ic_arrow_down)
                                    findViewById<RecyclerView>(R.id.choose_recycler).visibility = View.GONE
                                } else {
                                    chooserecycler = true
                                    findViewById<ImageView>(R.id.choose_listshow_img).setImageResource(R.drawable.ic_arrow_up)
                                    findViewById<RecyclerView>(R.id.choose_recycler).visibility = View.VISIBLE
                                }
                            }
                        })
                }
            }

            // When the throwable has no message, the toString call on the null String? makes the
            // snackbar show the text "null".
            override fun onError(e: Throwable) {
                Log.d(TAG + " monthly", e.message.toString())
                Snackbar.make(findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Same flow as getchooseDate, keyed on the reference day. The count shown is the number of
     * returned orders.
     */
    fun getWeeklyOrders(formatterdate: String) {
        val userProfile =
            Utils(this).userProfile
        getService!!.getWeeklystatus(userProfile.id, formatterdate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Orderpayments> {
            override fun onSubscribe(d: Disposable) {
                disposable!!.add(d)
            }

            override fun onSuccess(monthlyData: Orderpayments) {
                if (monthlyData.orderDetails != null) {
                    Log.d(TAG + " weekly ", monthlyData.amount.toString())
                    findViewById<TextView>(R.id.weekly_orders_amount).text = formatter!!.format(monthlyData.amount)
                    findViewById<TextView>(R.id.weekly_orders).text = monthlyData.orderDetails.size.toString()
                    findViewById<RecyclerView>(R.id.weekly_recycler).adapter = OrderHistoryAdapter(this@DashboardActivity, monthlyData.orderDetails)
                    // Registered again after every successful load. This replaces the listener set
                    // in onCreate and keeps the expanded state, because weekrecycler is a field.
                    findViewById<ConstraintLayout>(R.id.week_list_click).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (weekrecycler) {
                                    weekrecycler = false
                                    findViewById<ImageView>(R.id.week_listshow_img).setImageResource(R.drawable.ic_arrow_down)
                                    findViewById<RecyclerView>(R.id.weekly_recycler).visibility = View.GONE
                                } else {
                                    weekrecycler = true
                                    findViewById<ImageView>(R.id.week_listshow_img).setImageResource(R.drawable.ic_arrow_up)
                                    findViewById<RecyclerView>(R.id.weekly_recycler).visibility = View.VISIBLE
                                }
                            }
                        })
                }
            }

            override fun onError(e: Throwable) {
                Log.d(TAG + " monthly", e.message.toString())
                Snackbar.make(findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Same flow as getWeeklyOrders, except the count label uses the server's count field instead
     * of the list size, so the label and the number of rows can disagree if the server reports
     * different values.
     */
    fun getMonthlyOrders(formatterdate: String) {
        val userProfile =
            Utils(this).userProfile
        getService!!.getMonthlystatus(userProfile.id, formatterdate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<Orderpayments> {
            override fun onSubscribe(d: Disposable) {
                disposable!!.add(d)
            }

            override fun onSuccess(monthlyData: Orderpayments) {
                if (monthlyData.orderDetails != null) {
                    Log.d(TAG + " monthly ", monthlyData.amount.toString())
                    findViewById<TextView>(R.id.monthly_orders_amount).text =
                        formatter!!.format(monthlyData.amount)
                    findViewById<TextView>(R.id.monthly_orders).text = monthlyData.count.toString()
                    findViewById<RecyclerView>(R.id.monthly_recycler).adapter = OrderHistoryAdapter(
                        this@DashboardActivity,
                        monthlyData.orderDetails
                    )

                    // Replaces the monthly toggle from onCreate with one that does the same thing,
                    // using the monthrecycler field as the shared expanded state.
                    findViewById<ConstraintLayout>(R.id.month_list_click).setOnClickListener(
                        object : View.OnClickListener {

                            override fun onClick(v: View) {
                                if (monthrecycler) {
                                    monthrecycler = false
                                    findViewById<ImageView>(R.id.month_listshow_img).setImageResource(R.drawable.ic_arrow_down)
                                    findViewById<RecyclerView>(R.id.monthly_recycler).visibility =
                                        View.GONE
                                } else {
                                    findViewById<RecyclerView>(R.id.monthly_recycler).visibility =
                                        View.VISIBLE
                                    monthrecycler = true
                                    findViewById<ImageView>(R.id.month_listshow_img).setImageResource(
                                        R.drawable.ic_arrow_up
                                    )
                                }
                            }
                        })
                }
            }

            // Shows the throwable's message in a snackbar, the same way as the other two handlers.
            override fun onError(e: Throwable) {
                Log.d(TAG + " monthly", e.message.toString())
                Snackbar.make(findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Clearing the disposable stops delivery of in-flight results. The !! assumes onCreate ran and
     * created it.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable!!.clear()
    }

    /**
     * The home item only finishes the screen. The superclass result is still returned for every
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
