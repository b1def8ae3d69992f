/*
 * Binds each PackedOrders entry to an order_history_item row. Each row shows the order id, the
 * time, the item count, the amount as Indian rupees, an optional preparation time, an icon chosen
 * by status and a red cancel label. A tap first checks connectivity. When online it opens
 * OrderDetailActivity with the order's two ids, and when offline it shows a Snackbar. One
 * lastClickTime, shared by every row, drops taps that come less than a second after the last
 * accepted one.
 */
package com.tellatec.allmvrdelivery.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tellatec.allmvrdelivery.Activity.OrderDetailActivity
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

import java.text.NumberFormat
import java.util.Locale

import com.tellatec.allmvrdelivery.Models.PackedOrders

class OrderHistoryAdapter(val context: Context, val list:List<PackedOrders>) : RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder>() {
   /**
    * Belongs to the adapter, not to a row, so a tap on any row blocks taps on all rows for one
    * second; starting at 0 lets the first tap through, and the non-null start is what the !! below
    * relies on.
    */
   private var lastClickTime:Long?=0
    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d("text",list[position].time.toString())
        /**
         * The en-IN currency instance adds the rupee symbol and Indian digit grouping.
         */
        val indianNumberFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale("en", "IN"))
        holder.itemView.findViewById<TextView>(R.id.orderid).text=list[position].ordersId
        holder.itemView.findViewById<TextView>(R.id.order_date).text=list[position].time
        holder.itemView.findViewById<TextView>(R.id.order_quantity).text="No.of Item's : "+list[position].totalItems.toString()
        /**
         * A null amount leaves only the label, with nothing after the colon.
         */
        holder.itemView.findViewById<TextView>(R.id.order_amount).text="Order Amount : "+(list[position].amount?.let { indianNumberFormat.format(it) } ?: "")
        /**
         * Both branches set visibility, because a recycled row would otherwise keep the previous
         * order's preparation block shown or hidden.
         */
        if (list[position].preparationTime!=null){
            holder.itemView.findViewById<TextView>(R.id.prepare_time).visibility= View.VISIBLE
            holder.itemView.findViewById<ConstraintLayout>(R.id.preperation_layout).visibility=View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.prepare_time).text=list[position].preparationTime.toString()
        }
        else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.preperation_layout).visibility=View.GONE
            holder.itemView.findViewById<TextView>(R.id.prepare_time).visibility=View.GONE
        }
        if (list[position].status==true)
        {
            Glide.with(context).load(R.drawable.ic_bike).into(holder.itemView.findViewById(R.id.order_image))
        }
        else
        {
            // A recycled row goes back to the row's own icon instead of keeping a previous bike.
            Glide.with(context).load(R.drawable.delivery_iconnew).into(holder.itemView.findViewById(R.id.order_image))
        }
        /**
         * Like the preparation block, the label is hidden in the else branch so a recycled row
         * doesn't keep "Cancel" from an earlier order.
         */
        if (list[position].cancelStatus==true) {
            holder.itemView.findViewById<TextView>(R.id.cancel_status).visibility=View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.cancel_status).text="Cancel"
            holder.itemView.findViewById<TextView>(R.id.cancel_status).setTextColor(Color.RED)
        }
        else
        {
            holder.itemView.findViewById<TextView>(R.id.cancel_status).visibility=View.GONE
        }
        /**
         * Each bind replaces the row's listener, and the listener reads list[position] with the
         * position captured at this bind.
         */
        holder.itemView.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(p0: View?) {

                val isConnection=InternetConnection.checkConnection(context)

                if (isConnection) {

                    // ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime()-lastClickTime!!<1000){
                        return
                    }
                    // Only an accepted, online tap moves the window; offline taps and ignored taps
                    // leave it unchanged.
                    lastClickTime=SystemClock.elapsedRealtime()
                    val intent=Intent(context, OrderDetailActivity::class.java)
                    // Both ids go to the detail screen under separate keys, orderId as "order_id"
                    // and ordersId as "orders_id".
                    intent.putExtra("order_id",list[position].orderId)
                    intent.putExtra("orders_id",list[position].ordersId)
                    context.startActivity(intent)
                }
                else
                {
                    // The Snackbar is anchored to the activity's content view, found through the
                    // row's root view.
                    val snackbar=Snackbar.make(holder.itemView.rootView.findViewById(android.R.id.content), "Check Internet Connection",Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val v= LayoutInflater.from(context).inflate(R.layout.order_history_item,parent,false)
        return ViewHolder(v)
    }
}
