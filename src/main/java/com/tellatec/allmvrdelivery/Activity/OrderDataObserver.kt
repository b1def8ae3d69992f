/*
 * Fills an order detail screen from one Orderdata result delivered by an RxJava Single.
 * onSubscribe registers the subscription with the activity, and then either onSuccess or onError
 * runs. onSuccess closes the progress dialog and sets the action button and panels for the
 * delivery status. It then copies the order, shipping address, item list and shop into the
 * activity's fields, fills the text views, builds the item adapter and attaches the map and call
 * click listeners. onError shows the failure in a Snackbar and re-enables the action button; the
 * activity's progress and disposable must be set before subscribing, because both are dereferenced
 * with !!.
 */
package com.tellatec.allmvrdelivery.Activity

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tellatec.allmvrdelivery.Models.Orderdata
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.adapters.OrderItemsAdapter
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

/**
 * Has no state of its own: it writes straight into the activity's fields and views, and it passes
 * itself to each click listener it creates.
 */
class OrderDataObserver(val activity: OrderDetailActivity) : SingleObserver<Orderdata> {

    /**
     * The status switch runs before the activity fields are assigned, so no branch can read order,
     * shop or shippingAddress from this result.
     */
    override fun onSuccess(t: Orderdata) {

        // Throws if progress was never set, before any view is updated.
        activity.progress!!.dismiss()
        Timber.d("order details data:  ${Gson().toJson(t)}")

        val indicatorView = activity.findViewById<AVLoadingIndicatorView>(R.id.avi)
        indicatorView.visibility = View.GONE
        // Stored on the activity, so it keeps the status from the most recent successful fetch.
        activity.deliveryStatus = t.deliveryStatus
        Log.d("Mainlocation", "deliver status ${t.deliveryStatus}")
        // Matches exact lowercase strings only; any other value, including a case variant, matches
        // no branch and leaves the button and panels as they were. The branches set different
        // properties: alpha, for example, is set only in "picked" and text colour only in "cancel"
        // and "return". A second call on the same views therefore keeps settings from the earlier
        // branch.
        when (t.deliveryStatus) {
            "accept" -> {
                // Offers the order in green, hides the shop call and map panel, and shows the
                // delivery-location map.
                activity.findViewById<TextView>(R.id.pick_order).text = "Accept Order"
                activity.findViewById<TextView>(R.id.pick_order)
                    .setBackgroundColor(Color.parseColor("#43A047"))
                activity.findViewById<ConstraintLayout>(R.id.seller_info_callmap_layout).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                        View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.GONE
            }
            "accepted" -> {
                // Disables the button and shows it in red, and reveals the shop call and map
                // panel.
                activity.findViewById<TextView>(R.id.pick_order).text = "Accepted"
                activity.findViewById<TextView>(R.id.pick_order).isEnabled = false
                activity.findViewById<TextView>(R.id.pick_order)
                    .setBackgroundColor(activity.resources.getColor(R.color.red))
                activity.findViewById<ConstraintLayout>(R.id.seller_info_callmap_layout).visibility =
                    View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.GONE

            }
            "pickup" -> {
                // Reveals the customer panel and re-enables the button so the pickup can be
                // confirmed.
                activity.findViewById<ConstraintLayout>(R.id.customer_info).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.pick_order).text = "Pick Up"
                activity.findViewById<TextView>(R.id.pick_order).isEnabled = true
                activity.findViewById<TextView>(R.id.pick_order)
                    .setBackgroundColor(Color.parseColor("#43A047"))
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.GONE
            }
            "picked" -> {
                // The button stays disabled and dimmed to half opacity while the confirm-check
                // layout is shown; only onError restores full opacity.
                activity.findViewById<ConstraintLayout>(R.id.customer_info).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.pick_order).text = "confirm to deliver"
                activity.findViewById<TextView>(R.id.pick_order).isEnabled = false
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.pick_order)
                    .setBackgroundColor(Color.parseColor("#43A047"))
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.VISIBLE
                activity.findViewById<TextView>(R.id.pick_order).alpha = 0.5F
            }
            "delivered" -> {
                // Removes the action button and seller panel, since no further step follows.
                activity.findViewById<TextView>(R.id.pick_order).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.seller_info).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                        View.GONE
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.GONE
            }
            "cancel" -> {
                // Hides the customer panel and offers a return, with white text on red.
                activity.findViewById<ConstraintLayout>(R.id.customer_info).visibility =
                    View.GONE
                activity.findViewById<TextView>(R.id.pick_order).text = "Return Order"
                activity.findViewById<TextView>(R.id.pick_order).isEnabled = true
                activity.findViewById<TextView>(R.id.pick_order)
                    .setBackgroundColor(activity.resources.getColor(R.color.red))
                activity.findViewById<TextView>(R.id.pick_order)!!.setTextColor(Color.WHITE)
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.GONE

            }
            "return" -> {
                // Sets black text, which undoes the white set by the "cancel" branch on the same
                // view.
                activity.findViewById<TextView>(R.id.pick_order).text = "Confirm to Return"
                activity.findViewById<TextView>(R.id.pick_order).isEnabled = true
                activity.findViewById<TextView>(R.id.pick_order)
                    .setBackgroundColor(Color.parseColor("#43A047"))
                activity.findViewById<TextView>(R.id.pick_order)!!.setTextColor(Color.BLACK)
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.VISIBLE
            }
            "returned" -> {
                // Handled the same way as "delivered".
                activity.findViewById<TextView>(R.id.pick_order).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.seller_info).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.GONE

            }
        }
        // Throws if orders is null; the views below read these fields back through !!.
        activity.order = t.orders
        activity.shippingAddress = t.orders.shippingAddress
        activity.orderlist = t.orders.orderItems

        // Throws here if orderItems is null.
        Log.d("Main", activity.orderlist!!.size.toString())

        // Singular only for exactly one: a size of 1 gives "1 Item " and a size of 3 gives "3
        // Items "; an empty list gives "0 Items ".
        if (activity.orderlist!!.size == 1) {
            activity.findViewById<TextView>(R.id.noofitemstext).text =
                "${activity.orderlist!!.size} Item "
            activity.findViewById<TextView>(R.id.noofitemstextone).text =
                "${activity.orderlist!!.size} Item "

        } else {
            activity.findViewById<TextView>(R.id.noofitemstext).text =
                "${activity.orderlist!!.size} Items "
            activity.findViewById<TextView>(R.id.noofitemstextone).text =
                "${activity.orderlist!!.size} Items "
        }
        activity.shop = t.shop
        // z is used only in the log line below, where "normal" stands in for a null coupon code.
        val z = t.orders.couponCode ?: "normal"
        Timber.i("coupon code is ${t.orders.couponCode}   z: $z")

        Log.d("OTP==>", "delivery Status oncreate: ${activity.deliveryStatus}")
        // Requires a non-null shop; each address part is printed as is, so a null part appears as
        // "null".
        activity.findViewById<TextView>(R.id.seller_shop_name).text =
            activity.shop!!.shopName
        activity.findViewById<TextView>(R.id.seller_address).text =
            "${activity.shop!!.flatNo}, ${activity.shop!!.area}, " +
                    "${activity.shop!!.city}, " +
                    "${activity.shop!!.district}, ${activity.shop!!.pincode}."
        activity.findViewById<TextView>(R.id.seller_phone).text =
            "+91 ${activity.shop!!.phoneNumber}"
        activity.findViewById<TextView>(R.id.customer_name).text =
            activity.shippingAddress!!.name
        // The customer address shows the raw latitude and longitude numbers after the text fields.
        activity.findViewById<TextView>(R.id.customer_address)
            .text = "${activity.shippingAddress!!.landMark}, " +
                "${activity.shippingAddress!!.address}, " +
                "${activity.shippingAddress!!.latitude}, " +
                "${activity.shippingAddress!!.longitude} ."
        activity.findViewById<TextView>(R.id.customer_phone)
            .text = "+91 ${activity.shippingAddress!!.phoneNumber}"
        // Uses the fixed India locale rather than the device locale, so the currency symbol and
        // digit grouping are the same on every device.
        val format1 = NumberFormat.getCurrencyInstance(Locale("en", "IN"))
        activity.findViewById<TextView>(R.id.total_price)
            .text = format1.format(activity.order!!.totalAmount)
        activity.findViewById<TextView>(R.id.payment_type).text =
            activity.order!!.paymentMode
        activity.findViewById<TextView>(R.id.orderid)
            .text = activity.order!!.orderId
        // Repeats the item count with the same singular and plural rule as above, read from the
        // order's own item list.
        activity.findViewById<TextView>(R.id.no_of_items)
            .text = "${activity.order!!.orderItems!!.size} ${if (activity.order!!.orderItems!!.size == 1) "Item" else "Items"}"
        //DateFormatter to format the date
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS")
        // createdAt must start with this pattern, including the literal T, the dot and the
        // milliseconds. Text after the milliseconds is ignored, and the pattern has no zone, so
        // the value is read in the device's default time zone. A string that does not match throws
        // a ParseException out of onSuccess, after the status views have already been updated.
        val date = simpleDateFormat.parse(activity.order!!.createdAt)
        // Shows day, abbreviated month, year and a 12-hour time with an AM/PM marker.
        val newDateFormat = SimpleDateFormat("dd MMM yyyy hh:mm:ss a")
        val formatDate = newDateFormat.format(date!!)
        activity.findViewById<TextView>(R.id.order_date)
            .text = formatDate

        // The adapter also gets the coupon code and price, which the order total above does not
        // show.
        activity.orderitemAdapter = OrderItemsAdapter(
            activity,
            activity.orderlist,
            activity.order!!.couponCode, activity.order!!.couponPrice
        )
        activity.findViewById<RecyclerView>(R.id.items_recycler).adapter =
            activity.orderitemAdapter


        //click listeners for seller map and call

        //map listener
        activity.findViewById<ConstraintLayout>(R.id.seller_map_layout)
            .setOnClickListener(ShopMapClickListener(this))

        //map listener
        activity.findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout)
            .setOnClickListener(DeliveryMapClickListener(this))

        //call listener
        activity.findViewById<ConstraintLayout>(R.id.seller_call_layout)
            .setOnClickListener(ShopCallClickListener(this))

        //map listener
        activity.findViewById<ConstraintLayout>(R.id.customer_map_layout)
            .setOnClickListener(CustomerMapClickListener(this))

        //call listener
        activity.findViewById<ConstraintLayout>(R.id.customer_call_layout)
            .setOnClickListener(CustomerCallClickListener(this))
    }

    /**
     * Adds the subscription to the activity's disposable container, which must be non-null when
     * subscribe is called.
     */
    override fun onSubscribe(d: Disposable) {
        activity.disposable!!.add(d)
    }

    override fun onError(e: Throwable) {
        // A Throwable with no message is logged and shown as the text "null".
        Log.d("Main", e.message.toString())
        Snackbar.make(activity.findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG).show()
        activity.progress!!.dismiss()
        // Re-enables the button at full opacity, undoing the disabled, half-opacity state set by
        // the "picked" branch.
        activity.findViewById<TextView>(R.id.pick_order)!!.isEnabled = true
        activity.findViewById<TextView>(R.id.pick_order)!!.alpha = 1F
    }
}
