/*
 * Shows the order id and payment id of a PaymentResponse received in the launching intent under
 * "payment_info", with the order id also used as the toolbar title. The up arrow opens
 * MainActivity and finishes this screen.
 */
package com.tellatec.allmvrdelivery.Activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.tellatec.allmvrdelivery.Models.PaymentResponse
import com.tellatec.allmvrdelivery.R

import kotlinx.android.synthetic.main.activity_paymentsuccess.*

class Paymentsuccess : AppCompatActivity() {

    var payresponse:PaymentResponse?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paymentsuccess)

        // The lines below dereference this extra with !!, so the launching intent has to include
        // it.
        payresponse=intent.getParcelableExtra("payment_info")

        orderId.text=payresponse!!.orderId
        payId.text=payresponse!!.paymentId
        setSupportActionBar(tool)
        val actionbar = supportActionBar
        actionbar!!.title = payresponse!!.orderId
        actionbar.elevation = 4.0f
        actionbar.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_left_arrow_white)
        actionbar.setDisplayUseLogoEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId==android.R.id.home){
            // Up starts MainActivity and finishes this activity instead of returning to the
            // payment screens, and any other item goes to the default handling.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
