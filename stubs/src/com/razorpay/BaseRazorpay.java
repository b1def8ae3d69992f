// Stand-in for Razorpay's custom-UI SDK, a payment service that can't be had here (it is not
// served). The checks it can do on the device are computed from the input; everything that needs
// the payment service answers as an unpaid or failed request unless a test's own call has set it.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseRazorpay {
    public interface PaymentMethodsCallback {
        void onPaymentMethodsReceived(String result);

        void onError(String error);
    }

    public interface ValidationListener {
        void onValidationSuccess();

        void onValidationError(Map<String, String> error);
    }

    public static final int PAYMENT_CANCELED = 0;

    private static String paymentMethodsForTest;
    private static boolean paymentsApprovedForTest;

    protected final Activity activity;
    protected final String key;
    protected WebView webView;

    BaseRazorpay(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    /** Only for a test's own call: the methods (JSON) the payment service would list. */
    public static void setPaymentMethodsForTest(String methods) {
        paymentMethodsForTest = methods;
    }

    /** Only for a test's own call: the payment service completes the payments submitted. */
    public static void approvePaymentsForTest(boolean approved) {
        paymentsApprovedForTest = approved;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Fetches nothing: it gives the JSON set by setPaymentMethodsForTest, or an error when none is
     * set, unlike Razorpay's SDK, which asks its servers for the methods enabled on the key.
     */
    public void getPaymentMethods(PaymentMethodsCallback callback) {
        String methods = paymentMethodsForTest;
        post(() -> {
            if (methods != null) callback.onPaymentMethodsReceived(methods);
            else callback.onError("Payment methods are not available: no payment service");
        });
    }

    public String getBankLogoUrl(String bankCode) {
        return logoBase() + "/bankcode/" + bankCode.toLowerCase(Locale.ROOT) + ".gif";
    }

    public String getWalletLogoUrl(String wallet) {
        return logoBase() + "/wallet/" + wallet.toLowerCase(Locale.ROOT) + ".png";
    }

    private static String logoBase() {
        return System.getProperty("razorpay.cdn", "https://cdn.razorpay.com");
    }

    public boolean isValidCardNumber(String number) {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public String getCardNetwork(String number) {
        if (number == null) return "unknown";
        if (number.matches("^4\\d*")) return "visa";
        if (number.matches("^(5[1-5]|2(2[2-9]|[3-6]\\d|7[01]|720))\\d*")) return "mastercard";
        if (number.matches("^3[47]\\d*")) return "amex";
        if (number.matches("^3(0[0-5]|[68])\\d*")) return "diners";
        if (number.matches("^(508|60|65|81|82)\\d*")) return "rupay";
        if (number.matches("^(50|5[6-9]|6)\\d*")) return "maestro";
        return "unknown";
    }

    public int getCardNetworkLength(String network) {
        switch (network) {
            case "amex":
                return 15;
            case "diners":
                return 14;
            case "maestro":
                return 19;
            default:
                return 16;
        }
    }

    /**
     * Decided on the device by a pattern match, with onFailure only for a null or empty address,
     * whereas Razorpay's SDK asks its servers whether the address exists.
     */
    public void isValidVpa(String vpa, ValidateVpaCallback callback) {
        boolean valid = vpa != null && vpa.matches("[A-Za-z0-9.\\-_]{2,256}@[A-Za-z][A-Za-z0-9]{1,64}");
        post(() -> {
            if (vpa == null || vpa.isEmpty()) callback.onFailure();
            else callback.onResponse(valid);
        });
    }

    public void validateFields(JSONObject payload, ValidationListener listener) {
        String[] error = check(payload);
        post(() -> {
            if (error == null) {
                listener.onValidationSuccess();
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("field", error[0]);
                map.put("description", error[1]);
                listener.onValidationError(map);
            }
        });
    }

    private String[] check(JSONObject payload) {
        if (payload == null) return new String[]{"payload", "no payment details"};
        if (payload.optInt("amount", 0) <= 0) return new String[]{"amount", "must be a positive amount in paise"};
        for (String field : new String[]{"currency", "contact", "email", "method"}) {
            if (payload.optString(field, "").isEmpty()) return new String[]{field, "is required"};
        }
        switch (payload.optString("method")) {
            case "card":
                if (!isValidCardNumber(payload.optString("card[number]"))) return new String[]{"card[number]", "is invalid"};
                int month = payload.optString("card[expiry_month]").matches("\\d{1,2}") ? Integer.parseInt(payload.optString("card[expiry_month]")) : 0;
                if (month < 1 || month > 12) return new String[]{"card[expiry_month]", "is invalid"};
                if (!payload.optString("card[expiry_year]").matches("\\d{2}|\\d{4}")) return new String[]{"card[expiry_year]", "is invalid"};
                if (!payload.optString("card[cvv]").matches("\\d{3,4}")) return new String[]{"card[cvv]", "is invalid"};
                if (payload.optString("card[name]").trim().isEmpty()) return new String[]{"card[name]", "is required"};
                return null;
            case "upi":
                return payload.optString("vpa").contains("@") ? null : new String[]{"vpa", "is invalid"};
            case "wallet":
                return payload.optString("wallet").isEmpty() ? new String[]{"wallet", "is required"} : null;
            case "netbanking":
                return payload.optString("bank").isEmpty() ? new String[]{"bank", "is required"} : null;
            default:
                return new String[]{"method", "is not supported"};
        }
    }

    /**
     * Loads nothing into the web view and charges nothing, unlike Razorpay's SDK, which runs the
     * payment in that web view; here the result is a made-up payment id if
     * approvePaymentsForTest(true) was called before this call, else PAYMENT_CANCELED.
     */
    public void submit(JSONObject payload, PaymentResultListener listener) {
        boolean approved = paymentsApprovedForTest;
        post(() -> {
            if (approved) {
                listener.onPaymentSuccess("pay_" + Long.toString(System.nanoTime(), 36));
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed: no payment service");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
