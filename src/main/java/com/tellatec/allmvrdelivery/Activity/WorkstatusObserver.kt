/*
 * Receives the string reply of an Rx Single. When the reply is exactly "success", it updates the
 * user's work status through Retrofit and closes the activity once that call answers. Any other
 * reply is shown as a Toast. The progress dialog is dismissed first in both onSuccess and onError,
 * and errors from the Single are only logged.
 */
package com.tellatec.allmvrdelivery.Activity

import android.util.Log
import android.view.View
import android.widget.Toast
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class WorkstatusObserver(private val listener: ActionClickListener) :SingleObserver<String>{
    override fun onSuccess(t: String) {
        listener.activity.progress!!.dismiss()
        if(t == "success") {

            listener.activity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

            // The id comes from the user profile that Utils builds from the activity. A failed
            // update shows a Snackbar and leaves the activity open.
            listener.activity.apiCall!!.updateWorkstatus(Utils(listener.activity).userProfile.id)?.enqueue(object :
                Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.d("Main",t.message)

                    listener.activity.progress!!.dismiss()
                    Snackbar.make(listener.activity.findViewById(android.R.id.content),t.message.toString(),Snackbar.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {

                    listener.activity.progress!!.dismiss()

                    listener.activity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

                    Log.d("Main",response.body())

                    listener.activity.finish()
                }
            })
        }else{
            // The server's reply text is shown exactly as received, for example an error message
            // instead of "success".
            Toast.makeText(listener.activity,t,Toast.LENGTH_SHORT).show()
        }
    }

    override fun onError(e: Throwable) {
        Log.d("Main",e.message)

        listener.activity.progress!!.dismiss()
    }

    override fun onSubscribe(d: Disposable) {

    }
}
