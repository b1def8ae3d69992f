/*
 * Shows banks as rows, each with a logo and a name, and reports the tapped bank's code to the
 * host. The logo URL comes from the Razorpay SDK for each code, and Glide loads it. The codes and
 * codesnames arrays are parallel and share each position. Tapping a row calls the sendBankCode
 * callback with the code at that row's position.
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

class MainBanksAdapter(
    var mainActivity: Context,
    var razorpay: Razorpay,
    var codes: Array<String>,
    var codesnames: Array<String>,
    var sendBank: sendBankCode
) :
    RecyclerView.Adapter<MainBanksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mainActivity).inflate(R.layout.main_bank, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The placeholder image stays visible until Glide finishes loading the logo.
        Glide.with(mainActivity).load(razorpay.getBankLogoUrl(codes[position]))
            .placeholder(R.drawable.ic_launcher_background).into(holder.bankImage)
        holder.bankname.text = codesnames[position]
        holder.itemView.setOnClickListener {
            sendBank.getMainBankCode(codes[position])
        }
    }

    /**
     * The count follows codesnames only, so codes must be at least as long, or binding the last
     * rows throws ArrayIndexOutOfBoundsException.
     */
    override fun getItemCount(): Int {
        return codesnames.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bankImage: ImageView = itemView.findViewById(R.id.main_bank_image)
        var bankname: TextView = itemView.findViewById(R.id.bankname)
    }

    /**
     * The host implements this to receive the tapped code, which is never null here because codes
     * is Array<String>.
     */
    interface sendBankCode {
        fun getMainBankCode(code: String?)
    }
}
