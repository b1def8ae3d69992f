// Stand-in for Razorpay's Razorpay client (see BaseRazorpay).
package com.razorpay;

import android.app.Activity;

public class Razorpay extends BaseRazorpay {
    public Razorpay(Activity activity, String key) {
        super(activity, key);
    }
}
