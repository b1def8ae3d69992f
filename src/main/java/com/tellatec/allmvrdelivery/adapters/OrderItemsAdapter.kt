/*
 * Lists the items of one order, each row showing the name, the quantity, an image loaded by Glide
 * and a price. How the price is computed depends on the coupon string. setData swaps in a new list
 * and coupon and redraws everything, while couponPrice stays as given to the constructor.
 */
package com.tellatec.allmvrdelivery.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellatec.allmvrdelivery.Models.OrderItem
import com.tellatec.allmvrdelivery.R
import com.bumptech.glide.Glide

import java.text.NumberFormat
import java.util.Locale

class OrderItemsAdapter(val mainActivity: Context,var orderItems:List<OrderItem>?,var coupn:String?,var couponPrice:Double) :
    RecyclerView.Adapter<OrderItemsAdapter.Viewholders>() {

    class Viewholders(itemView: View):RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemsAdapter.Viewholders {
        val v= LayoutInflater.from(parent.context).inflate(R.layout.orderitems,parent,false)
        return Viewholders(v)
    }

    override fun getItemCount(): Int {
        // orderItems must be non-null whenever RecyclerView asks for the count.
        return orderItems!!.size
    }

    override fun onBindViewHolder(holder: OrderItemsAdapter.Viewholders, position: Int) {
        val indianNumberFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale("en", "IN"))
        holder.itemView.findViewById<TextView>(R.id.product_name).text=orderItems!![position].productName
        holder.itemView.findViewById<TextView>(R.id.product_quantity).text=orderItems!![position].productQuantity.toString()
        // When coupn is null, the price text isn't written in this bind.
        if (coupn!=null) {
            if (coupn.equals("banner")) {  ///this if for discount
                // The line total is initialPrice × couponPrice / 100 × quantity; for example 200 ×
                // 90 / 100 = 180, and 180 × 3 = 540, formatted as rupees.
                holder.itemView.findViewById<TextView>(R.id.product_price).text =
                    indianNumberFormat.format((orderItems!![position].initialPrice * couponPrice / 100) * orderItems!![position].productQuantity)
            } else {   ///now without discount
                // This branch shows the unit initialPrice, not multiplied by the quantity.
                holder.itemView.findViewById<TextView>(R.id.product_price).text =
                    indianNumberFormat.format(orderItems!![position].initialPrice)
            }
        }
        Glide.with(mainActivity).load(orderItems!![position].productImagePath).into(holder.itemView.findViewById(R.id.product_img))
    }
    /**
     * orderlist must be non-null, since its size is logged with !!.
     */
    fun setData(orderlist:List<OrderItem>?,couponCode:String?)
    {
        this.orderItems=orderlist
        this.coupn=couponCode
        Log.d("Main","adapter "+orderItems!!.size)
        notifyDataSetChanged()
    }
}
