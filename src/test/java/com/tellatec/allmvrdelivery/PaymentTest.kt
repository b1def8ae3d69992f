/*
 * Drives PaymentActivity against the Razorpay SDK's test hooks, a UPI app that may or may not be
 * installed, and AppHost's fake delivery server. setUp creates a payment order for order 108
 * through the app's Retrofit service, and pay launches the screen with its id and an amount. Each
 * test then picks a method, lets the gateway or UPI app answer, and checks the toast, snackbar or
 * started screen. paid reports whether the server recorded the payment, by looking for "paidIn" on
 * order 108.
 */
package com.tellatec.allmvrdelivery

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.BaseRazorpay
import com.tellatec.allmvrdelivery.Activity.PaymentActivity
import com.tellatec.allmvrdelivery.Activity.Paymentsuccess
import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.CreateOrder
import com.tellatec.allmvrdelivery.Models.OrderIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Paying the collected cash, and the rules of its card, UPI and result checks. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * Set in setUp before each test; it is the id that the screen and the success page must carry.
     */
    private lateinit var payOrderId: String

    @Before
    fun setUp() {
        AppHost.prepare()
        AppHost.storeLogin()
        // blockingGet waits for the server's answer, so every test starts with a 350.0 payment
        // order covering order 108 already created.
        payOrderId = RetrofitApi.retrofit!!.create(GetService::class.java)
            .createOrderId(CreateOrder(350.0, 1, listOf(OrderIds(108)))).blockingGet()
    }

    /**
     * The default amount matches the 350.0 of the payment order made in setUp.
     */
    private fun pay(amount: Double = 350.0): PaymentActivity {
        val intent = Intent(AppHost.app, PaymentActivity::class.java).putExtra("pay_order_id", payOrderId).putExtra("amount", amount)
        return AppHost.launch(PaymentActivity::class.java, intent)
    }

    private fun sheet(screen: PaymentActivity, row: Int): BottomSheetDialog {
        screen.findViewById<View>(row).performClick()
        // The cast fails, ending the test, if tapping the row opened no bottom sheet.
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    private fun paid() = AppHost.delivery.order(108).has("paidIn")

    @Test
    fun theListedMethodsPayByWalletAndTheGatewayAnswersUnpaid() {
        // Two banks and one enabled wallet are given; the other wallet is false, so the wallet
        // list should hold one row.
        BaseRazorpay.setPaymentMethodsForTest("{netbanking: {SBIN: 'State Bank of India', HDFC: 'HDFC Bank'}, wallet: {paytm: true, olamoney: false}}")
        val screen = pay()
        val wallets = screen.findViewById<RecyclerView>(R.id.wallet_recycler)
        // Both the adapter count and the laid-out child count must be 1, so the row exists to be
        // clicked below.
        assertTrue(AppHost.settle { wallets.adapter?.itemCount == 1 && wallets.childCount == 1 })
        assertEquals(5, screen.findViewById<RecyclerView>(R.id.inb_recyclerView).adapter!!.itemCount)
        screen.findViewById<View>(R.id.morebanks_layout).performClick()
        val banks = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<RecyclerView>(R.id.all_banks)!!
        // The more-banks dialog lists exactly the two banks given to the SDK.
        assertEquals(2, banks.adapter!!.itemCount)
        wallets.getChildAt(0).performClick()
        // The payment is submitted (the toolbar makes way for the gateway's page), then answered unpaid.
        assertTrue(AppHost.settle { screen.findViewById<View>(R.id.toolbar_card).visibility == View.GONE })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.payment_webview).visibility)
        // The unpaid answer leaves no payment mark on order 108.
        assertFalse(paid())
    }

    @Test
    fun withoutThePaymentServiceNoMethodsAreListed() {
        pay()
        // Without setPaymentMethodsForTest the method lookup fails, and the screen shows the error
        // as a toast starting "onError".
        assertTrue(AppHost.settle { ShadowToast.getTextOfLatestToast()?.startsWith("onError") == true })
    }

    @Test
    fun theAmountGoesToTheGatewayInWholePaise() {
        // In doubles, 1.15 × 100 is 114.99999999999999, which a plain toInt would cut to 114, so
        // 115 shows the amount is rounded to whole paise.
        assertEquals(115, pay(1.15).pay_amount!!.toInt())
    }

    private fun payByCard(screen: PaymentActivity) {
        // approvePaymentsForTest(true) makes the SDK approve the card payment submitted below.
        BaseRazorpay.approvePaymentsForTest(true)
        val card = sheet(screen, R.id.cardpaymentlayout)
        card.findViewById<EditText>(R.id.card_number)!!.setText("4111111111111111")
        card.findViewById<EditText>(R.id.card_holder)!!.setText("Ravi Kumar")
        card.findViewById<EditText>(R.id.spinner_month)!!.setText("12")
        card.findViewById<EditText>(R.id.spinner_year)!!.setText("30")
        card.findViewById<EditText>(R.id.cvv)!!.setText("123")
        card.findViewById<View>(R.id.card_paybtn)!!.performClick()
    }

    @Test
    fun aPaidCardPaymentIsSentAndShown() {
        payByCard(pay())
        // Polling for a started screen waits for the asynchronous payment result.
        assertTrue(AppHost.settle { shadowOf(AppHost.app).peekNextStartedActivity() != null })
        assertTrue(paid())
        val success = AppHost.launch(Paymentsuccess::class.java, shadowOf(AppHost.app).nextStartedActivity)
        assertEquals(payOrderId, success.findViewById<TextView>(R.id.orderId).text.toString())
        // The payment id comes from the gateway and starts with "pay_".
        assertTrue(success.findViewById<TextView>(R.id.payId).text.startsWith("pay_"))
    }

    @Test
    fun aPaymentTheServerDoesNotRecordIsReportedWithItsId() {
        val screen = pay()
        // The server goes down after the screen has loaded, so only recording the approved payment
        // fails, and the snackbar names the payment by its id.
        AppHost.delivery.down = true
        payByCard(screen)
        assertTrue(AppHost.settle { AppHost.snackbar(screen)?.startsWith("Payment pay_") == true })
        assertFalse(paid())
    }

    @Test
    fun anInvalidCardNumberOrVpaIsRefused() {
        val screen = pay()
        val card = sheet(screen, R.id.cardpaymentlayout)
        val number = card.findViewById<EditText>(R.id.card_number)!!
        // This number differs from the one paid with above only in its last digit, and the screen
        // refuses it as soon as pay is tapped.
        number.setText("4111111111111112")
        card.findViewById<View>(R.id.card_paybtn)!!.performClick()
        assertEquals("Enter a Valid Card Number!", number.error.toString())
        val upi = sheet(screen, R.id.upilayout)
        val vpa = upi.findViewById<EditText>(R.id.upi_id)!!
        vpa.setText("ravi.at.bank")
        upi.findViewById<View>(R.id.card_paybtn)!!.performClick()
        // The VPA has no "@", and its error appears only after settling, unlike the card error
        // above.
        assertTrue(AppHost.settle { vpa.error?.toString() == "Enter valid VPA!" })
    }

    @Test
    fun aUpiAppMustBeInstalled() {
        pay().findViewById<View>(R.id.google_pay).performClick()
        // No app here handles the upi scheme, so tapping the UPI row only shows a toast.
        assertEquals("Application not Installed", ShadowToast.getTextOfLatestToast())
    }

    /** Installs a UPI app, pays with it and hands its answer back to the payment screen. */
    private fun upiAnswer(response: String?): String? {
        val app = "com.google.android.apps.nbu.paisa.user"
        val component = ComponentName(app, "$app.PayActivity")
        // Registering an activity that handles VIEW intents with the upi scheme makes the screen
        // find an installed UPI app.
        shadowOf(AppHost.app.packageManager).addActivityIfNotPresent(component)
        shadowOf(AppHost.app.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
        val screen = pay()
        screen.findViewById<View>(R.id.google_pay).performClick()
        // The screen must start the app for a result, with a upi: URI.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals("upi", request.intent.data!!.scheme)
        // The answer comes back as RESULT_OK, with the app's text, which may be null, under the
        // "response" extra.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("response", response))
        AppHost.settle(1)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aUpiAppsAnswerIsParsedAndASuccessIsSent() {
        // A SUCCESS status sends the payment, and the server stores the txnId as upiReference.
        assertEquals("Transaction successful.", upiAnswer("txnId=UPI123&responseCode=00&Status=SUCCESS&txnRef=x"))
        assertEquals("UPI123", AppHost.delivery.state.getAsJsonArray("payments")[0].asJsonObject["upiReference"].asString)
        assertTrue(paid())
    }

    @Test
    fun aFailedOrCancelledUpiAnswerIsReportedAndNotSent() {
        // A FAILURE status, the plain text "cancelled" and a null answer each end in a toast, and
        // none of them marks the order paid.
        assertEquals("Transaction failed.Please try again", upiAnswer("txnId=UPI9&Status=FAILURE"))
        assertEquals("Payment cancelled by user.", upiAnswer("cancelled"))
        assertEquals("Payment cancelled by user.", upiAnswer(null))
        assertFalse(paid())
    }
}
