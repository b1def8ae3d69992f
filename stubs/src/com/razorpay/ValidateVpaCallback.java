// Stand-in for Razorpay's ValidateVpaCallback.
package com.razorpay;

public interface ValidateVpaCallback {
    void onResponse(boolean isValid);

    void onFailure();
}
