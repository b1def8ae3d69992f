/*
 * Shows one row for each wallet name, with the name and the logo that the Razorpay instance
 * returns for it. A tapped row's name is passed back through sendWalletName.
 */
package com.tellatec.allmvrdelivery.Activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellatec.allmvrdelivery.R
import com.bumptech.glide.Glide
import com.razorpay.Razorpay

class WalletAdapter(var activity:Context, var walletlits: List<String>, var razorpay: Razorpay, val send:sendWalletName) : RecyclerView.Adapter<WalletAdapter.ViewHolder>() {

    /**
     * Implemented by the owner to receive the name of the tapped wallet.
     */
    interface sendWalletName{
        fun getWalletName(wallet : String?)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v : View = LayoutInflater.from(activity).inflate(R.layout.wallet_view,parent,false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       holder.wallet_name.setText(walletlits.get(position))
        // The logo URL comes from Razorpay for this wallet name, and Glide loads it into the row's
        // image.
        Glide.with(activity).load(razorpay.getWalletLogoUrl(walletlits.get(position))).into(holder.wallet_image)

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v : View?) {
                // Reports the name at the position captured when this row was last bound.
                send.getWalletName(walletlits.get(position))
            }
        })

    }

    override fun getItemCount(): Int {
     return walletlits.size
    }

    inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){

        var wallet_name : TextView = itemView.findViewById(R.id.wallet_name)
        var wallet_image : ImageView = itemView.findViewById(R.id.wallet_image)
    }

}
