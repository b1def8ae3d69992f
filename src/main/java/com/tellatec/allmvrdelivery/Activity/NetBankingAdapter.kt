/*
 * Lists NetbankingModel entries as rows that show only the bank name. On each bind it logs the
 * entry's name, code and id. Tapping a row hands that entry's code, together with the alertDialog
 * given at construction, to the sendBankCode callback. The receiver therefore gets both the code
 * and the dialog that holds the list.
 */
package com.tellatec.allmvrdelivery.Activity

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.tellatec.allmvrdelivery.R

class NetBankingAdapter(
    var context: Context,
    var netbankinglist: List<NetbankingModel>,
    var alertDialog: AlertDialog,
    var sendCode: sendBankCode
) :
    RecyclerView.Adapter<NetBankingAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.netbankingitem, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // These three lines log on every bind, so scrolling back over rows repeats them.
        Log.i("bank->", "Bank Name:" + netbankinglist[position].name)
        Log.i("bank->", "Bank Code:" + netbankinglist[position].code)
        Log.i("bank->", "Bank ID:" + netbankinglist[position].id)
        holder.upitext.text = netbankinglist[position].name
        holder.itemView.setOnClickListener {
            // The code can be null because NetbankingModel.code is nullable, and every tap passes
            // the same dialog instance.
            sendCode.getMainBankCode(netbankinglist[position].code, alertDialog)
        }
    }

    override fun getItemCount(): Int {
        return netbankinglist.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var upitext: TextView
        var upiimage: ImageView

        init {
            upitext = view.findViewById<View>(R.id.bank_name) as TextView
            upiimage = view.findViewById(R.id.bank_image)
        }
    }

    /**
     * This interface is a separate type from MainBanksAdapter.sendBankCode and also receives the
     * dialog.
     */
    interface sendBankCode {
        fun getMainBankCode(code: String?, alertDialog: AlertDialog?)
    }
}
