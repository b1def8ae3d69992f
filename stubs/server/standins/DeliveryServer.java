// Stand-in for the app's own delivery server, which GetService calls (not part of the app). Its
// state starts from seed.json (riders, shops, delivery addresses, orders in every delivery status)
// and every answer is computed from the request and that state.
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeliveryServer extends StandInServer {
    /** Orders whose shop lies within this distance of the rider are offered. */
    public static final double NEAR_METRES = 15000;
    /** Cash a rider may hold before the server stops offering orders. */
    public static final double CASH_LIMIT = 3000;
    private static final Pattern ORDER = Pattern.compile("/delivery/orders/(\\d+|status|otp)");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final List<String> OPEN = List.of("accepted", "pickup", "picked", "cancel", "return");

    public JsonObject state;

    public DeliveryServer() {
        reset();
    }

    /** Back to the seed: riders, shops, addresses and orders; no sessions, payments or notifications. */
    public synchronized void reset() {
        try (Reader reader = new InputStreamReader(DeliveryServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (String list : new String[]{"sessions", "payments", "notifications"}) state.add(list, new JsonArray());
    }

    public synchronized JsonObject order(long id) {
        return find("orders", id);
    }

    public synchronized JsonObject rider(long id) {
        return find("riders", id);
    }

    @Override
    protected Reply handle(String method, String path, Map<String, String> p, String body) {
        Matcher order = ORDER.matcher(path);
        if (order.matches()) {
            boolean details = Character.isDigit(order.group(1).charAt(0));
            JsonObject o = find("orders", Long.parseLong(details ? order.group(1) : p.get("orderId")));
            if (o == null) return error(404, "No such order");
            if (details) return method.equals("GET") ? ok(orderData(o)) : null;
            return order.group(1).equals("status") ? ok(moveOrder(o, p.get("status"))) : ok(verifyOtp(o, p.get("otp"), p.get("action")));
        }
        switch (method + " " + path) {
            case "POST /delivery/login":
                return ok(login(p.get("userId"), p.get("password"), p.get("token")));
            case "POST /delivery/session": {
                JsonObject session = JsonParser.parseString(body).getAsJsonObject();
                session.addProperty("active", true);
                state.getAsJsonArray("sessions").add(session);
                return ok(session);
            }
            case "POST /delivery/session/logout":
                return ok(endSession(JsonParser.parseString(body).getAsJsonObject()));
            case "POST /delivery/token/logout": {
                JsonArray tokens = rider(p).getAsJsonArray("tokens");
                boolean removed = tokens != null && tokens.remove(new com.google.gson.JsonPrimitive(p.getOrDefault("token", "")));
                return ok(removed ? "Token removed" : "No such token");
            }
            case "GET /delivery/workstatus": {
                JsonObject rider = first("riders", r -> r.get("phoneNumber").getAsString().equals(p.get("phoneNumber")));
                return rider == null ? error(404, "No such rider") : ok(rider.get("available").getAsBoolean());
            }
            case "POST /delivery/workstatus":
                rider(p).addProperty("available", Boolean.parseBoolean(p.get("status")));
                return ok(rider(p).get("available").getAsBoolean());
            case "POST /delivery/workstatus/free":
                rider(p).addProperty("busy", false);
                return ok("Work status updated");
            case "GET /delivery/orders/available":
                return ok(available(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")), Long.parseLong(p.get("deliveryBoyId"))));
            case "POST /delivery/orders/accept":
                return accept(JsonParser.parseString(body).getAsJsonObject());
            case "POST /delivery/notify/seller": {
                JsonArray tokens = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("tokens");
                state.getAsJsonArray("notifications").addAll(tokens);
                return ok("Notification sent to " + tokens.size() + " device(s)");
            }
            case "POST /delivery/location":
                rider(p).addProperty("latitude", Double.parseDouble(p.get("latitude")));
                rider(p).addProperty("longitude", Double.parseDouble(p.get("longitude")));
                return ok("Location updated");
            case "GET /delivery/earnings/week": {
                LocalDate day = LocalDate.parse(p.get("date"), DAY);
                return ok(earnings(rider(p), day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), day.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))));
            }
            case "GET /delivery/earnings/month": {
                LocalDate day = LocalDate.parse(p.get("date"), DAY);
                return ok(earnings(rider(p), day.withDayOfMonth(1), day.with(TemporalAdjusters.lastDayOfMonth())));
            }
            case "GET /delivery/earnings/between":
                return ok(earnings(rider(p), LocalDate.parse(p.get("from"), DAY), LocalDate.parse(p.get("to"), DAY)));
            case "GET /delivery/pay/amount":
                return ok(total(cashOwed(rider(p))));
            case "GET /delivery/pay/orders":
                return ok(payorders(cashOwed(rider(p))));
            case "GET /delivery/pay/paid":
                return ok(payorders(orders(o -> isRiders(o, rider(p)) && o.has("paidIn") && o.get("paidIn").getAsBoolean())));
            case "POST /delivery/pay/order":
                return ok(createPayment(JsonParser.parseString(body).getAsJsonObject()));
            case "POST /delivery/pay/payment":
                return capture(p.get("paymentId"));
            case "POST /delivery/pay/upi": {
                JsonObject payment = first("payments", o -> o.get("orderId").getAsString().equals(p.get("orderId")));
                if (payment == null) return error(404, "No such payment order");
                payment.addProperty("upiReference", p.get("reference"));
                markPaid(payment, p.get("reference"));
                return ok("UPI payment recorded");
            }
            default:
                return null;
        }
    }

    private Object login(String userId, String password, String token) {
        JsonObject rider = first("riders", r -> r.get("userId").getAsString().equals(userId));
        JsonObject answer = new JsonObject();
        if (rider == null) {
            answer.addProperty("message", "User not found");
        } else if (!rider.get("password").getAsString().equals(password)) {
            answer.addProperty("message", "Invalid password");
        } else {
            if (!rider.has("tokens")) rider.add("tokens", new JsonArray());
            if (token != null) rider.getAsJsonArray("tokens").add(token);
            for (String key : new String[]{"id", "name", "phoneNumber", "email", "vehicleNumber", "vehicleType", "image"}) {
                answer.add(key, rider.get(key));
            }
            answer.addProperty("message", "Successfully LogIn");
        }
        return answer;
    }

    private String endSession(JsonObject session) {
        for (JsonElement element : state.getAsJsonArray("sessions")) {
            JsonObject open = element.getAsJsonObject();
            if (open.get("active").getAsBoolean() && open.get("userId").equals(session.get("userId"))
                    && open.get("imeiNumber").equals(session.get("imeiNumber"))) {
                open.addProperty("active", false);
                return "Session closed";
            }
        }
        return "No open session";
    }

    private List<Object> available(double lat, double lng, long riderId) {
        JsonObject rider = find("riders", riderId);
        List<Object> rows = new ArrayList<>();
        if (total(cashOwed(rider)) > CASH_LIMIT) {
            rows.add(message("Above 3000"));
            return rows;
        }
        for (JsonObject o : orders(o -> isRiders(o, rider) && OPEN.contains(status(o)))) rows.add(row(o, "Selected"));
        for (JsonObject o : orders(o -> status(o).equals("accept") && !o.has("riderId"))) {
            JsonObject shop = find("shops", o.get("shopId").getAsLong());
            double[] at = {shop.get("latitude").getAsDouble(), shop.get("longitude").getAsDouble()};
            if (DistanceServer.distance(new double[]{lat, lng}, at) <= NEAR_METRES) rows.add(row(o, "Available"));
        }
        return rows;
    }

    private Reply accept(JsonObject pick) {
        JsonObject o = find("orders", pick.get("orderId").getAsLong());
        JsonObject rider = find("riders", pick.get("deliveryBoyId").getAsLong());
        if (o == null || rider == null) return error(404, "No such order or rider");
        if (!status(o).equals("accept") || o.has("riderId")) return error(409, "Order already taken");
        o.addProperty("riderId", rider.get("id").getAsLong());
        o.addProperty("status", "accepted");
        o.addProperty("estTime", pick.get("estTime").getAsDouble());
        o.addProperty("orderEstDistance", pick.get("orderEstDistance").getAsDouble());
        rider.addProperty("busy", pick.get("workStatus").getAsBoolean());
        JsonObject tokens = new JsonObject();
        tokens.add("tokens", find("shops", o.get("shopId").getAsLong()).get("tokens"));
        return ok(tokens);
    }

    /** The rider's moves: picked up, taking a cancelled order back, and handing it back. */
    private String moveOrder(JsonObject o, String to) {
        String from = status(o);
        if ((to.equals("picked") && from.equals("pickup")) || (to.equals("return") && from.equals("cancel"))
                || (to.equals("returned") && from.equals("return") && o.has("otpChecked"))) {
            o.addProperty("status", to);
        }
        return status(o);
    }

    private String verifyOtp(JsonObject o, String otp, String action) {
        if ("deliver".equals(action) && status(o).equals("picked")) {
            o.addProperty("status", "delivered");
            o.addProperty("deliveredAt", LocalDate.now().toString());
            return "success";
        }
        if ("returned".equals(action) && status(o).equals("return")) {
            if (!o.get("otp").getAsString().equals(otp)) return "Invalid OTP";
            o.addProperty("otpChecked", true);
            return "success";
        }
        return "Order is " + status(o);
    }

    private Map<String, Object> earnings(JsonObject rider, LocalDate from, LocalDate to) {
        List<JsonObject> done = orders(o -> isRiders(o, rider) && status(o).equals("delivered")
                && !LocalDate.parse(o.get("deliveredAt").getAsString()).isBefore(from)
                && !LocalDate.parse(o.get("deliveredAt").getAsString()).isAfter(to));
        Map<String, Object> answer = payorders(done);
        answer.put("count", done.size());
        return answer;
    }

    private List<JsonObject> cashOwed(JsonObject rider) {
        return orders(o -> isRiders(o, rider) && status(o).equals("delivered") && o.get("paymentMode").getAsString().equals("COD")
                && !(o.has("paidIn") && o.get("paidIn").getAsBoolean()));
    }

    private Map<String, Object> payorders(List<JsonObject> list) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject o : list) rows.add(row(o, "Delivered"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("orderDetails", rows);
        answer.put("status", "success");
        answer.put("amount", total(list));
        return answer;
    }

    private String createPayment(JsonObject request) {
        JsonObject payment = new JsonObject();
        payment.addProperty("orderId", "order_" + (state.getAsJsonArray("payments").size() + 1001));
        payment.add("amount", request.get("amount"));
        payment.add("deliveryBoyId", request.get("deliveryBoyId"));
        payment.add("orders", request.get("orderPayDetails"));
        payment.addProperty("paid", false);
        state.getAsJsonArray("payments").add(payment);
        return payment.get("orderId").getAsString();
    }

    /** Marks the newest unpaid payment order paid with the gateway's payment id. */
    private Reply capture(String paymentId) {
        JsonArray payments = state.getAsJsonArray("payments");
        for (int i = payments.size() - 1; i >= 0; i--) {
            JsonObject payment = payments.get(i).getAsJsonObject();
            if (payment.get("paid").getAsBoolean()) continue;
            markPaid(payment, paymentId);
            Map<String, Object> answer = new HashMap<>();
            answer.put("paymentId", paymentId);
            answer.put("amount", payment.get("amount").getAsDouble());
            answer.put("status", "captured");
            answer.put("method", payment.has("upiReference") ? "upi" : "online");
            answer.put("orderId", payment.get("orderId").getAsString());
            answer.put("createAt", LocalDateTime.now().withNano(0) + "Z");
            return ok(answer);
        }
        return error(404, "No payment order awaits payment");
    }

    private void markPaid(JsonObject payment, String paymentId) {
        payment.addProperty("paid", true);
        payment.addProperty("paymentId", paymentId);
        for (JsonElement id : payment.getAsJsonArray("orders")) {
            find("orders", id.getAsJsonObject().get("orderId").getAsLong()).addProperty("paidIn", true);
        }
    }

    /** The order screen's data: the order with its items and address, its shop, and its status. */
    private Map<String, Object> orderData(JsonObject o) {
        JsonObject orders = new JsonObject();
        long id = o.get("id").getAsLong();
        JsonArray items = new JsonArray();
        int index = 0;
        for (JsonElement element : o.getAsJsonArray("items")) {
            JsonObject seed = element.getAsJsonObject();
            double price = seed.get("initialPrice").getAsDouble();
            int quantity = seed.get("productQuantity").getAsInt();
            double gst = seed.get("gst").getAsDouble();
            double gstAmount = price * quantity * gst / (100 + gst);
            JsonObject item = seed.deepCopy();
            item.addProperty("id", id * 10 + index);
            item.addProperty("productId", id * 100 + index++);
            item.addProperty("productImagePath", "");
            item.addProperty("amount", price * quantity);
            item.add("shopId", o.get("shopId"));
            item.addProperty("comment", "");
            item.addProperty("offerPrice", price);
            item.addProperty("gstAmount", gstAmount);
            item.addProperty("withOutGst", price * quantity - gstAmount);
            item.addProperty("totalInitialPrice", price * quantity);
            items.add(item);
        }
        orders.addProperty("id", id);
        orders.addProperty("orderId", "ORD-" + id);
        orders.addProperty("amount", subtotal(o));
        orders.addProperty("currency", "INR");
        orders.addProperty("status", o.get("paymentMode").getAsString().equals("COD") ? "created" : "paid");
        orders.add("createdAt", o.get("createdAt"));
        orders.addProperty("attempts", 0);
        orders.addProperty("receipt", "rcpt_" + id);
        orders.add("shippingCost", o.get("shippingCost"));
        orders.addProperty("totalAmount", total(List.of(o)));
        orders.add("customerId", o.get("addressId"));
        orders.add("reason", null);
        orders.add("orderStatus", o.get("status"));
        orders.addProperty("saveCost", saving(o));
        orders.add("couponPrice", o.get("couponPrice"));
        orders.addProperty("paymentId", o.get("paymentMode").getAsString().equals("COD") ? "" : "pay_seed_" + id);
        orders.add("paymentMode", o.get("paymentMode"));
        orders.add("orderItems", items);
        orders.add("shippingAddress", find("addresses", o.get("addressId").getAsLong()));
        orders.add("couponCode", o.get("couponCode"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("orders", orders);
        JsonObject shop = find("shops", o.get("shopId").getAsLong()).deepCopy();
        shop.remove("tokens");
        answer.put("shop", shop);
        answer.put("deliveryStatus", status(o));
        return answer;
    }

    private Map<String, Object> row(JsonObject o, String message) {
        Map<String, Object> row = new HashMap<>();
        row.put("orderId", o.get("id").getAsLong());
        row.put("ordersId", "ORD-" + o.get("id").getAsLong());
        row.put("time", o.get("createdAt").getAsString().replace('T', ' ').substring(0, 16));
        row.put("totalItems", o.getAsJsonArray("items").size());
        row.put("amount", total(List.of(o)));
        row.put("preparationTime", o.has("preparationTime") ? o.get("preparationTime").getAsInt() : null);
        row.put("status", o.has("riderId"));
        row.put("cancelStatus", status(o).equals("cancel") || status(o).startsWith("return"));
        row.put("message", message);
        return row;
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> row = new HashMap<>();
        row.put("orderId", 0);
        row.put("message", text);
        return row;
    }

    private static double subtotal(JsonObject o) {
        double sum = 0;
        for (JsonElement item : o.getAsJsonArray("items")) {
            sum += item.getAsJsonObject().get("initialPrice").getAsDouble() * item.getAsJsonObject().get("productQuantity").getAsInt();
        }
        return sum;
    }

    private static double saving(JsonObject o) {
        return o.get("couponCode").isJsonNull() ? 0 : subtotal(o) * o.get("couponPrice").getAsDouble() / 100;
    }

    private static double total(List<JsonObject> list) {
        double sum = 0;
        for (JsonObject o : list) sum += subtotal(o) - saving(o) + o.get("shippingCost").getAsDouble();
        return sum;
    }

    private static String status(JsonObject o) {
        return o.get("status").getAsString();
    }

    private static boolean isRiders(JsonObject o, JsonObject rider) {
        return rider != null && o.has("riderId") && o.get("riderId").getAsLong() == rider.get("id").getAsLong();
    }

    private JsonObject rider(Map<String, String> p) {
        JsonObject rider = find("riders", Long.parseLong(p.get("id")));
        if (rider == null) throw new IllegalArgumentException("No such rider");
        return rider;
    }

    private List<JsonObject> orders(Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("orders")) {
            if (test.test(element.getAsJsonObject())) found.add(element.getAsJsonObject());
        }
        return found;
    }

    private JsonObject first(String list, Predicate<JsonObject> test) {
        for (JsonElement element : state.getAsJsonArray(list)) {
            if (test.test(element.getAsJsonObject())) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject find(String list, long id) {
        return first(list, o -> o.get("id").getAsLong() == id);
    }
}
