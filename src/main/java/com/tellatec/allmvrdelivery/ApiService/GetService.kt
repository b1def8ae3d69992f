/*
 * Declares the delivery server's endpoints for login, device sessions, work status, orders,
 * location, earnings and payouts. A method returning Call sends nothing until the caller runs
 * execute or enqueue. A method returning Single sends when subscribed, through the RxJava2 adapter
 * that RetrofitApi adds. Most values travel as query parameters. Session, order-pick, token and
 * order-creation bodies are serialised to JSON by Gson. Many calls take the rider's numeric id,
 * which a login returns in LoginResponse, and AppHost stores it as "id" in the usersession
 * preferences.
 */
package com.tellatec.allmvrdelivery.ApiService

import com.tellatec.allmvrdelivery.Models.CreateOrder
import com.tellatec.allmvrdelivery.Models.OrderPick
import com.tellatec.allmvrdelivery.Models.Orderdata
import com.tellatec.allmvrdelivery.Models.Orderpayments
import com.tellatec.allmvrdelivery.Models.PaymentResponse
import com.tellatec.allmvrdelivery.Models.Payorders
import com.tellatec.allmvrdelivery.Models.SessionInfo
import com.tellatec.allmvrdelivery.Models.TokenModel
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import com.tellatec.allmvrdelivery.Models.LoginResponse
import com.tellatec.allmvrdelivery.Models.PackedOrders

/**
 * The delivery server's calls, one per use in the app.
 */
interface GetService {
    @POST("delivery/login")
    fun login(@Query("userId") userId: String, @Query("password") password: String, @Query("token") token: String?): Call<LoginResponse>

    @POST("delivery/session")
    fun postUsersession(@Body session: SessionInfo): Single<SessionInfo>

    @POST("delivery/session/logout")
    fun logoutSession(@Body session: SessionInfo?): Single<String>

    @POST("delivery/token/logout")
    fun logouttoken(@Query("id") id: Long, @Query("token") token: String?): Call<String>

    /**
     * Looks the rider up by phone number rather than by id. MainScreenTest expects the Boolean
     * answer to decide whether the availability switch starts checked.
     */
    @GET("delivery/workstatus")
    fun getDEWorkStatus(@Query("phoneNumber") phoneNumber: String): Call<Boolean>

    /**
     * Writes the rider's availability under their id. MainScreenTest reads the result back from
     * the rider's "available" field.
     */
    @POST("delivery/workstatus")
    fun presentStatusupdate(@Query("status") status: Boolean, @Query("id") id: Long): Call<Boolean>

    @POST("delivery/workstatus/free")
    fun updateWorkstatus(@Query("id") id: Long): Call<String>

    /**
     * The coordinates are the device's current fix, so the list depends on where the rider stands.
     * MainScreenTest moves the fix far away to get no orders.
     */
    @GET("delivery/orders/available")
    fun getAailableOrders(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("deliveryBoyId") id: Long): Call<List<PackedOrders>>

    @GET("delivery/orders/{orderId}")
    fun getOrderDetails(@Path("orderId") orderId: Long): Single<Orderdata>

    /**
     * The TokenModel this call returns is the body that sendNotificationsToSeller takes, so its
     * result can be passed straight on.
     */
    @POST("delivery/orders/accept")
    fun updateOrderstatus(@Body orderPick: OrderPick): Single<TokenModel>

    @POST("delivery/notify/seller")
    fun sendNotificationsToSeller(@Body tokens: TokenModel): Single<String>

    /**
     * Sends the new status together with the rider's current coordinates.
     */
    @POST("delivery/orders/status")
    fun updatePickupStatus(@Query("status") status: String, @Query("orderId") orderId: Long, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Call<String>

    @POST("delivery/orders/otp")
    fun OtpVerification(@Query("otp") otp: String, @Query("orderId") orderId: Long, @Query("action") action: String, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Single<String>

    /**
     * BackgroundTest expects this call to fill latitude and longitude on the rider's server
     * record.
     */
    @POST("delivery/location")
    fun updateLocation(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("id") id: Long): Single<String>

    /**
     * date, from and to are sent as text exactly as the caller formats them. This interface fixes
     * no date format.
     */
    @GET("delivery/earnings/week")
    fun getWeeklystatus(@Query("id") id: Long, @Query("date") date: String): Single<Orderpayments>

    @GET("delivery/earnings/month")
    fun getMonthlystatus(@Query("id") id: Long, @Query("date") date: String): Single<Orderpayments>

    @GET("delivery/earnings/between")
    fun getBetweendatastatus(@Query("id") id: Long, @Query("from") from: String, @Query("to") to: String): Single<Orderpayments>

    @GET("delivery/pay/amount")
    fun getPayamount(@Query("id") id: Long): Single<Double>

    @GET("delivery/pay/orders")
    fun getPayordersList(@Query("id") id: Long): Single<Payorders>

    @GET("delivery/pay/paid")
    fun getPayedorders(@Query("id") id: Long): Single<Payorders>

    /**
     * As with each Single here, the order creation and the later payment and UPI reports are not
     * sent until something subscribes.
     */
    @POST("delivery/pay/order")
    fun createOrderId(@Body order: CreateOrder): Single<String>

    @POST("delivery/pay/payment")
    fun updatePaymentId(@Query("paymentId") paymentId: String): Single<PaymentResponse>

    @POST("delivery/pay/upi")
    fun sendUPIresponse(@Query("reference") reference: String, @Query("orderId") orderId: String): Single<String>
}
