package com.tellatec.allmvrdelivery.Activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.PaymentResponse
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.TimberManager
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.BaseRazorpay
import com.razorpay.PaymentResultListener
import com.razorpay.Razorpay
import com.razorpay.ValidateVpaCallback

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Implements the Razorpay result listener, the adapter callbacks that report a chosen wallet or
 * bank, and the click listener shared by the UPI-app buttons, so all of them reach back into this
 * activity's amount, order id and SDK instance.
 */
class PaymentActivity : AppCompatActivity(), PaymentResultListener,
  WalletAdapter.sendWalletName, MainBanksAdapter.sendBankCode, NetBankingAdapter.sendBankCode, View.OnClickListener {
    val TAG: String = PaymentActivity::class.java.simpleName
    /**
     * getPaymentMethods adds each netbanking code to banksCodesList and the matching name to
     * banksList, in the order the reply's keys come back.
     */
    var banksCodesList = ArrayList<String>()
    var banksList = ArrayList<String>()
    /**
     * Wallet codes whose flag in the payment-methods reply is true; this list backs the wallet
     * RecyclerView.
     */
    var walletsList = ArrayList<String>()
    /**
     * Order total in rupees from the intent; a missing extra gives 0.0, so the !! when converting
     * to paise cannot throw.
     */
    var amount: Double? = null
    /**
     * Order id from the intent, null if the extra is absent; sendRequest, getWalletName and both
     * getMainBankCode overloads read it with !!, so it must be present before a Razorpay payment
     * is submitted.
     */
    var order_id: String? = null
    lateinit var razorpay: Razorpay
    /**
     * Netbanking entries (position, logo URL, code, name) filled by getPaymentMethods and handed
     * to the more-banks dialog; the dialog lists nothing until that reply has been parsed.
     */
    val netbankinglist = ArrayList<NetbankingModel>()
    /**
     * Package ids of the UPI apps behind the six buttons; UpiAppPayment pins its intent to one of
     * them and first checks that it is installed.
     */
    var GOOGLE_PAY_PACKAGE_NAME: String = "com.google.android.apps.nbu.paisa.user"
    var PHONEPE_PACKAGE_NAME:String="com.phonepe.app"
    var PAYTM_PACKAGE_NAME:String="net.one97.paytm"
    var AMAZONPAY_PACKAGE_NAME:String="in.amazon.mShop.android.shopping"
    var FREECHARGE_PACKAGE_NAME:String="com.freecharge.android"
    var MOBIKWIK_PACKAGE_NAME:String="com.mobikwik_new"
    /**
     * Set in onCreate and read with !! in UpiAppPayment.
     */
    var pm : PackageManager?=null
    /**
     * One request code is used for every UPI-app launch, whichever app is chosen; onActivityResult
     * reads only results that carry it.
     */
    var GOOGLE_PAY_REQUEST_CODE=123

    var apiCall: GetService? = null
    /**
     * Collects the subscription of the payment-id update so it can be disposed together with any
     * others added.
     */
    var disposable: CompositeDisposable? = null
    /**
     * Order amount in paise, the unit Razorpay's amount option takes; each options builder reads
     * it with !! and truncates it to Int.
     */
    var pay_amount: Double? = null

    /**
     * Replaced each time the more-banks dialog is opened.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * elapsedRealtime of the last accepted submit, which sendRequest uses to drop a second submit
     * within one second; the starting value of 0 lets the first submit through.
     */
    var lastClickTime: Long? = 0
    /**
     * Order matters here: razorpay is created before getPaymentMethods and the card listeners use
     * it, and apiCall is built before any payment can succeed, since onPaymentSuccess reads it
     * with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        TimberManager()
        Timber.i("Phone :" + Utils(applicationContext).userProfile.getPhoneNumber() + " Email:" + Utils(applicationContext).userProfile.getEmail())
        Timber.i("Starting payment " + getString(R.string.razor_pay_test_key))
        pm=packageManager
        razorpay = Razorpay(this, getString(R.string.razor_pay_live_key))

        amount = intent.getDoubleExtra("amount", 0.0)
        order_id = intent.getStringExtra("pay_order_id")

        // Rounded to whole paise, as 1.15 * 100 is 114.99999999999999 in floating point.
        pay_amount = Math.round(amount!! * 100).toDouble()
        // The label shows the rupee value as Double.toString renders it, e.g. 249.5 rather than
        // 249.50.
        findViewById<TextView>(R.id.textView176).text = amount.toString()
        Timber.d("Main  $amount    Payamount $pay_amount")

        // RetrofitApi.retrofit is nullable, and the !! below throws if it has not been set up.
        val retrofit = RetrofitApi.retrofit
        disposable = CompositeDisposable()
        apiCall = retrofit!!.create(GetService::class.java)
        // getPaymentMethods is called only here, so without a connection the wallet and main-bank
        // lists stay unset and the more-banks dialog stays empty until the screen is opened again.
        if (InternetConnection.checkConnection(this)) {
            getPaymentMethods()
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }

        // Razorpay renders its payment steps in this WebView; sendRequest shows it and both
        // payment callbacks hide it again.
        razorpay.setWebView(findViewById<WebView>(R.id.payment_webview))
        // The UPI-app buttons reach onClick, which picks the app by the button's id.
        for (id in intArrayOf(R.id.google_pay, R.id.phone_pay, R.id.paytm_pay, R.id.amazon_pay, R.id.freecharge_pay, R.id.mobikwik_pay)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        // A new dialog over netbankinglist is built on every tap; its adapter is given that dialog
        // and this activity as the callback target.
        findViewById<ConstraintLayout>(R.id.morebanks_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(this@PaymentActivity)
                val view = LayoutInflater.from(this@PaymentActivity).inflate(R.layout.banks_list, null)
                val recyclerView = view.findViewById<View>(R.id.all_banks) as RecyclerView
                builder.setView(view)
                builder.setCancelable(true)
                alertDialog = builder.create()
                alertDialog.show()
                recyclerView.layoutManager = LinearLayoutManager(this@PaymentActivity)
                recyclerView.isNestedScrollingEnabled = false
                recyclerView.adapter = NetBankingAdapter(
                    this@PaymentActivity,
                    netbankinglist,
                    alertDialog,
                    this@PaymentActivity
                )

            }
        })
        // A new bottom sheet is inflated on every tap, so typed card details do not survive
        // closing it.
        findViewById<ConstraintLayout>(R.id.cardpaymentlayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val view = layoutInflater.inflate(R.layout.cardlayout, null)
                val dialog = BottomSheetDialog(this@PaymentActivity)
                dialog.setContentView(view)
                val card = view.findViewById<View>(R.id.card_number) as EditText
                val card_holder = view.findViewById<View>(R.id.card_holder) as EditText
                val cvv = view.findViewById<View>(R.id.cvv) as EditText
                val mon = view.findViewById<View>(R.id.spinner_month) as EditText
                val year = view.findViewById<View>(R.id.spinner_year) as EditText
                val button = view.findViewById<View>(R.id.card_paybtn) as TextView
                // Once exactly six digits are in the field, Razorpay names the card network from
                // that prefix and the field is capped at that network's full length, e.g. a length
                // of 16 blocks a 17th digit. An unknown network leaves the field uncapped, and
                // setting filters replaces any filters the layout declared.
                card.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        if (s.length == 6) {
                            val cn: String = razorpay.getCardNetwork(s.toString())
                            val length: Int = razorpay.getCardNetworkLength(cn)
                            if (cn != "unknown") {
                                card.filters = arrayOf<InputFilter>(
                                    InputFilter.LengthFilter(length)
                                )
                            }
                        }
                    }
                })
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Only the number is checked locally; the holder name, expiry and CVV go
                        // into the options exactly as typed.
                        if (razorpay.isValidCardNumber(card.text.toString())) {
                            try {
                                // Options start from a JSON literal holding currency INR; amount
                                // is the paise value as an Int, e.g. 24950 for 249.50. No order_id
                                // is put here, because sendRequest adds it.
                                val options = JSONObject("{currency: 'INR'}")
                                options.put("amount", pay_amount!!.toInt())
                                options.put("email", Utils(applicationContext).userProfile.getEmail())
                                options.put("contact",Utils(applicationContext).userProfile.getPhoneNumber())
                                Timber.i("Phone :" + Utils(applicationContext).userProfile.getPhoneNumber() + " Email:" + Utils(applicationContext).userProfile.getEmail())
                                options.put("method", "card")
                                options.put("card[name]", card_holder.text.toString())
                                options.put("card[number]", card.text.toString())
                                options.put("card[expiry_month]", mon.text.toString())
                                options.put("card[expiry_year]", year.text.toString())
                                options.put("card[cvv]", cvv.text.toString())
                                sendRequest(options)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            // The sheet closes after the hand-off even when building the options
                            // threw, since the catch falls through to this line.
                            dialog.dismiss()
                        } else {
                            card.error = "Enter a Valid Card Number!"
                            card.requestFocus()
                        }
                    }
                })
                dialog.show()
            }
        })

        // UPI-address sheet: the typed address is checked through Razorpay before any request is
        // built.
        findViewById<ConstraintLayout>(R.id.upilayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val view = layoutInflater.inflate(R.layout.upilayout, null)
                val dialog = BottomSheetDialog(this@PaymentActivity)
                dialog.setContentView(view)
                val upiid = view.findViewById<View>(R.id.upi_id) as TextInputEditText
                val upibtn = view.findViewById<View>(R.id.card_paybtn) as TextView
                upibtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The check answers asynchronously; a false result is routed to onFailure,
                        // so an invalid address and a failed check mark the field in the same way.
                        razorpay.isValidVpa(upiid.text.toString(), object : ValidateVpaCallback {
                            override fun onResponse(isValid: Boolean) {
                                if (!isValid) return onFailure()
                                try {
                                    val options = JSONObject("{currency: 'INR'}")
                                    options.put("amount", pay_amount!!.toInt())
                                    options.put("email", Utils(applicationContext).userProfile.getEmail())
                                    options.put("contact", Utils(applicationContext).userProfile.getPhoneNumber())
                                    Timber.i("Phone :" + Utils(applicationContext).userProfile.getPhoneNumber() + " Email:" + Utils(applicationContext).userProfile.getEmail())
                                    options.put("method", "upi")
                                    options.put("vpa", upiid.text.toString())
                                    sendRequest(options)
                                    // The sheet closes only after sendRequest is reached, so after
                                    // an invalid address or a JSON error it stays open for another
                                    // try.
                                    dialog.dismiss()
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onFailure() {
                                upiid.error = "Enter valid VPA!"
                                upiid.requestFocus()
                            }
                        })
                    }
                })
                dialog.show()
            }
        })
        // Back arrow: closes the screen without calling the SDK or the backend.
        findViewById<ImageView>(R.id.imageView56).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Asks Razorpay for the enabled methods and builds the bank and wallet lists from the JSON
     * reply: netbanking maps bank code to name, and wallet maps wallet code to an enabled flag. If
     * either object is missing, JSONException is thrown before any entry is added, caught at the
     * end, and no list adapter is set.
     */
    private fun getPaymentMethods() {
        razorpay.getPaymentMethods(object : BaseRazorpay.PaymentMethodsCallback {
            override fun onPaymentMethodsReceived(result: String?) {
                Timber.i("result :$result")
                try {
                    val jsonObject = JSONObject(result)
                    val netbanking = jsonObject.getJSONObject("netbanking")
                    val wallet = jsonObject.getJSONObject("wallet")

                    // c numbers the entries from 1 in key order, e.g. the third bank read gets 3.
                    var c = 1
                    val keys = netbanking.keys()
                    while (keys.hasNext()) {
                        val bankCode = keys.next()
                        banksCodesList.add(bankCode)
                        try {
                            banksList.add(netbanking.getString(bankCode))
                        } catch (e: JSONException) {
                            Timber.d("Reading Banks List "+e.message)
                        }
                        // The logo URL comes from the SDK for each bank code, not from the reply.
                        val url = razorpay.getBankLogoUrl(bankCode)
                        val name = netbanking.getString(bankCode)
                        val netbankingModel =
                            NetbankingModel(
                                c,
                                url,
                                bankCode,
                                name
                            )
                        netbankinglist.add(netbankingModel)
                        c++
                    }
                    Timber.i("NetBanking List size : " + netbankinglist.size)


                    val walletkeys = wallet.keys()
                    while (walletkeys.hasNext()) {
                        val walletCode = walletkeys.next()
                        try {
                            // Only wallets flagged true are listed; a value that is not a boolean
                            // is logged and that wallet is skipped.
                            if (wallet.getBoolean(walletCode)) walletsList.add(walletCode)
                        } catch (e: JSONException) {
                            Timber.tag("Exception").e(e.toString())
                        }
                    }


                    Timber.i("Wallet List size : " + walletsList.size)
                    // The lists are wired inside this callback, so the wallet and main-bank lists
                    // appear only after the reply is parsed. The wallet adapter reports a pick
                    // back through getWalletName.
                    findViewById<RecyclerView>(R.id.wallet_recycler).setLayoutManager(LinearLayoutManager(this@PaymentActivity))
                    findViewById<RecyclerView>(R.id.wallet_recycler).isNestedScrollingEnabled = false
                    findViewById<RecyclerView>(R.id.wallet_recycler).addItemDecoration(
                        DividerItemDecoration(
                            this@PaymentActivity,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                    findViewById<RecyclerView>(R.id.wallet_recycler).adapter =
                        WalletAdapter(
                            this@PaymentActivity,
                            walletsList,
                            razorpay,
                            this@PaymentActivity
                        )
                    findViewById<RecyclerView>(R.id.inb_recyclerView).setLayoutManager(GridLayoutManager(this@PaymentActivity, 5))
                    findViewById<RecyclerView>(R.id.inb_recyclerView).isNestedScrollingEnabled = false

                    //Main Bank Code
                    val mainBanks = arrayOf("SBIN", "HDFC", "ANDB", "UTIB", "ICIC")

                    //Main Bank Name
                    val mainBankName = arrayOf("SBI", "HDFC", "ANDRA", "AXIS", "ICIC")

                    findViewById<RecyclerView>(R.id.inb_recyclerView).adapter =
                        MainBanksAdapter(
                            this@PaymentActivity,
                            razorpay,
                            mainBanks,
                            mainBankName,
                            this@PaymentActivity
                        )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // A failed fetch leaves every list empty; the user sees the SDK's error text and a
            // prompt to check the connection.
            override fun onError(error: String?) {
                Toast.makeText(applicationContext, "onError $error", Toast.LENGTH_SHORT).show()
                Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
                Timber.i(error.toString())
            }
        })
    }

    /**
     * Razorpay passes an error code and a description. Only the WebView is hidden here; the
     * toolbar card that sendRequest hid stays hidden.
     */
    override fun onPaymentError(p0: Int, p1: String?) {
        Timber.i("onPaymentError :$p0   : $p1")
        findViewById<View>(R.id.payment_webview).setVisibility(View.GONE)
    }

    /**
     * p0 is the Razorpay payment id. It is sent to the backend through updatePaymentId, and the
     * returned PaymentResponse goes to Paymentsuccess as payment_info, which putExtra accepts only
     * if PaymentResponse is Parcelable or Serializable.
     */
    override fun onPaymentSuccess(p0: String?) {
        Timber.i("onPaymentSuccess  :$p0  ")
        findViewById<View>(R.id.payment_webview).setVisibility(View.GONE)

        // The call runs on the io scheduler and delivers on the main thread, so the callbacks can
        // show a Snackbar and start an activity. A null id throws here via !!.
        apiCall!!.updatePaymentId(p0!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<PaymentResponse> {
                override fun onSubscribe(d: Disposable) {
                    // Kept in the shared container, so the pending backend call can be disposed
                    // with the group.
                    disposable!!.add(d)
                }

                override fun onSuccess(t: PaymentResponse) {
                    Log.d("Main", t.paymentId)
                    val intent = Intent(this@PaymentActivity, Paymentsuccess::class.java)
                    intent.putExtra("payment_info", t)
                    startActivity(intent)
                }

                // The payment was taken, so its id is shown for the rider to report it.
                override fun onError(e: Throwable) {
                    Log.d("Main", e.message)
                    Snackbar.make(findViewById(android.R.id.content), "Payment $p0 was not recorded: ${e.message}", Snackbar.LENGTH_INDEFINITE).show()
                }
            })

    }

    /**
     * Wallet picked in the wallet list. It builds the same options as the other paths, with method
     * wallet and the wallet code. order_id is put here and again by sendRequest with the same
     * value, and with no try block a null order_id throws out of this callback.
     */
    override fun getWalletName(wallet: String?) {
        Timber.i("$wallet Clicked")
        val options = JSONObject("{currency: 'INR'}")
        options.put("amount", pay_amount!!.toInt())
        options.put("order_id", order_id!!)
        options.put("email", Utils(applicationContext).userProfile.getEmail())
        options.put("contact", Utils(applicationContext).userProfile.getPhoneNumber())
        Timber.i("Phone :" + Utils(applicationContext).userProfile.getPhoneNumber() + " Email:" + Utils(applicationContext).userProfile.getEmail())
        options.put("method", "wallet")
        options.put("wallet", wallet)
        sendRequest(options)
    }

    /**
     * One-argument bank callback: sends a netbanking request for the given code. Any exception,
     * including one from a null order_id or pay_amount, is swallowed and no request is made.
     */
    override fun getMainBankCode(code: String?) {
        Timber.i("$code Clicked")
        try {
            val options = JSONObject("{currency: 'INR'}")
            options.put("amount", pay_amount!!.toInt())
            options.put("order_id", order_id!!)
            options.put("email", Utils(applicationContext).userProfile.getEmail())
            options.put("contact", Utils(applicationContext).userProfile.getPhoneNumber())
            Timber.i("Phone :" + Utils(applicationContext).userProfile.getPhoneNumber() + " Email:" + Utils(applicationContext).userProfile.getEmail())
            options.put("method", "netbanking")
            options.put("bank", code)
            sendRequest(options)
        } catch (e: Exception) {
        }
    }

    /**
     * Common last step for every Razorpay path. The SDK validates the payload first, and only on
     * success is it submitted into the WebView, with the listener set to this activity so
     * onPaymentSuccess or onPaymentError follows.
     */
    fun sendRequest(payload: JSONObject?) {
        razorpay.validateFields(payload, object : BaseRazorpay.ValidationListener {
            override fun onValidationSuccess() {
                try {
                    // The throttle sits after validation, so an invalid payload never moves
                    // lastClickTime. For example, a submit at 5000 ms is accepted, one at 5600 ms
                    // is dropped, and one at 6100 ms goes through.
                    if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                        return
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                    findViewById<WebView>(R.id.payment_webview).setVisibility(View.VISIBLE)
                    findViewById<CardView>(R.id.toolbar_card).setVisibility(View.GONE)
                    // Put last, so this order id overwrites any that a caller set, and the card
                    // and UPI sheets need not set one.
                    payload!!.put("order_id", order_id!!)
                    razorpay.submit(payload, this@PaymentActivity)
                } catch (e: java.lang.Exception) {
                    Log.e("com.example", "Exception: ", e)
                }
            }

            // The SDK reports the failing field and its description in a map; the screen is left
            // as it was for the user to correct.
            override fun onValidationError(error: Map<String, String>) {
                Toast.makeText(
                    this@PaymentActivity,
                    "Validation: ${error["field"]} ${error["description"]}",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Bank callback that also receives a dialog: the dialog is dismissed first, if one is given,
     * so it closes even when building the request then fails.
     */
    override fun getMainBankCode(code: String?, dialog: AlertDialog?) {
        Timber.i("Bank Code $code")
        dialog?.dismiss()

        try {
            val options = JSONObject("{currency: 'INR'}")
            options.put("amount", pay_amount!!.toInt())
            options.put("order_id", order_id!!)
            options.put("email", Utils(applicationContext).userProfile.getEmail())
            options.put("contact", Utils(applicationContext).userProfile.getPhoneNumber())
            Timber.i("Phone :" + Utils(applicationContext).userProfile.getPhoneNumber() + " Email:" + Utils(applicationContext).userProfile.getEmail())
            options.put("method", "netbanking")
            options.put("bank", code)
            sendRequest(options)
        } catch (e: Exception) {
        }

    }

    private fun UpiAppPayment(apppackage: String) {
        // payment can be initiated by just a tap on the payment button
        val uri = Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", "merchant@ybl") //enter the receiver upi id
            .appendQueryParameter("pn", "Demo Store") //enter the receiver name
            .appendQueryParameter("tr", order_id)
            .appendQueryParameter("tn", "demo store shopping") //note to the receiver
            .appendQueryParameter("am", amount.toString()) //rupees.paise
            .appendQueryParameter("cu", "INR")
            .build()

        val intent= Intent(Intent.ACTION_VIEW)
        intent.setData(uri)
        intent.setPackage(apppackage) // package name of each payment app
        // The install check comes first, so a missing app gives the not-installed message, while
        // an installed app that cannot handle the link gives the KYC message.
        val isAppInstalled:Boolean= isPackageInstalled(apppackage,pm!!)
        if (isAppInstalled){
            if (intent.resolveActivity(packageManager)!=null){
                startActivityForResult(intent,GOOGLE_PAY_REQUEST_CODE)
            }else{
                Toast.makeText(this@PaymentActivity,"Please complete KYC Process",Toast.LENGTH_SHORT).show()

            }
        }else{
            Toast.makeText(this@PaymentActivity,"Application not Installed",Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Only results with the UPI request code and RESULT_OK are read; a cancelled return or missing
     * data shows nothing. The app's reply is in the response extra and is wrapped in a one-item
     * list for upiPaymentDataOperation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode== GOOGLE_PAY_REQUEST_CODE) && Activity.RESULT_OK== resultCode){
            if (data != null){
                val trxt=data.getStringExtra("response")
                Log.d(TAG, "onActivityResult: "+trxt)
                val dataList:ArrayList<String?> = ArrayList()
                dataList.add(trxt)
                upiPaymentDataOperation(dataList)
            }
        }
    }

    @SuppressLint("LogNotTimber")
    private fun upiPaymentDataOperation(data: ArrayList<String?>?) {
        if (InternetConnection.checkConnection(this)){
            // The reply is a query-style string of key=value pairs joined by &. A null reply
            // becomes discard, which has no = and so counts as a cancel.
            var str: String = data?.get(0) ?:"discard"
            Log.d("UPIPAY","upiPaymentDataOperation: "+str)
            var paymentCancel = ""
            var status = ""
            var approvalRefNo = ""
            // Keys are compared case-insensitively. For example,
            // txnId=AB12&Status=SUCCESS&txnRef=9 gives status success and approvalRefNo AB12. Any
            // piece without = marks a cancel, but a success status still wins because it is tested
            // first.
            val response = str.split("&".toRegex()).toTypedArray()
            for (i in response.indices) {
                val equalStr = response[i].split("=".toRegex()).toTypedArray()
                if (equalStr.size >= 2) {
                    if (equalStr[0].lowercase(Locale.getDefault()) == "Status".lowercase(Locale.getDefault())) {
                        status = equalStr[1].lowercase(Locale.getDefault())
                    } else if (equalStr[0].lowercase(Locale.getDefault()) == "ApprovalRefNo".lowercase(Locale.getDefault()) || equalStr[0].lowercase(Locale.getDefault()) == "txnRef".lowercase(Locale.getDefault())) {
                        // only txnId is kept as the reference
                    } else if (equalStr[0].lowercase(Locale.getDefault()) == "txnId".lowercase(Locale.getDefault())) {
                        approvalRefNo = equalStr[1]
                    }
                }
                else {
                    paymentCancel = "Payment cancelled by user."
                }
            }
            Log.d(TAG, "upiPaymentDataOperation: txt $approvalRefNo")
            // A success is reported to the backend with the txnId and the order id, and the
            // backend's answer is only logged. A reply without a txnId sends an empty reference.
            if (status == "success") {
                Toast.makeText(this@PaymentActivity, "Transaction successful.", Toast.LENGTH_SHORT).show()
                Log.d("UPI", "responseStr: $approvalRefNo")
                apiCall!!.sendUPIresponse(approvalRefNo,order_id!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(object :SingleObserver<String>{
                   override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(t: String) {
                        Log.d(TAG,t)
                    }

                    override fun onError(e: Throwable) {
                        Log.d(TAG,e.message)
                    }
                })
            } else if ("Payment cancelled by user." == paymentCancel) {
                Toast.makeText(this@PaymentActivity, "Payment cancelled by user.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@PaymentActivity, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this@PaymentActivity, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only path that returns false.
     */
    private fun isPackageInstalled(packageName: String, packageManager: PackageManager):Boolean{
        var found = true
        try {
            packageManager.getPackageInfo(packageName, 0)
        }catch (e: PackageManager.NameNotFoundException){
            found= false
        }
        return found
    }

    /**
     * Shared handler for the six UPI-app buttons; each id maps to its app's package, and any other
     * id does nothing. v must not be null because of the !!.
     */
    override fun onClick(v: View?) {
        when(v!!.id)
        {
            R.id.google_pay->
                UpiAppPayment(GOOGLE_PAY_PACKAGE_NAME)
            R.id.phone_pay->
                UpiAppPayment(PHONEPE_PACKAGE_NAME)
            R.id.paytm_pay->
                UpiAppPayment(PAYTM_PACKAGE_NAME)
            R.id.amazon_pay->
                UpiAppPayment(AMAZONPAY_PACKAGE_NAME)
            R.id.freecharge_pay->
                UpiAppPayment(FREECHARGE_PACKAGE_NAME)
            R.id.mobikwik_pay->
                UpiAppPayment(MOBIKWIK_PACKAGE_NAME)
        }
    }

}
