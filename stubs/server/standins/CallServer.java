// Stand-in for the telephony connect service that CallInterface calls (not part of the app): each
// request makes a call record from the account, the two numbers and the caller id, kept in calls.
package standins;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CallServer extends StandInServer {
    private static final Pattern CONNECT = Pattern.compile("/v1/Accounts/([^/]+)/Calls/connect\\.json");
    private final SecureRandom random = new SecureRandom();
    public final List<Map<String, Object>> calls = new ArrayList<>();

    @Override
    protected Reply handle(String method, String path, Map<String, String> params, String body) {
        Matcher matcher = CONNECT.matcher(path);
        if (!method.equals("POST") || !matcher.matches()) return null;
        String from = params.get("From");
        String to = params.get("To");
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) return error(400, "From and To are required");
        String account = matcher.group(1);
        String sid = String.format("%032x", new java.math.BigInteger(128, random));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> call = new HashMap<>();
        call.put("Sid", sid);
        call.put("ParentCallSid", null);
        call.put("DateCreated", now);
        call.put("DateUpdated", now);
        call.put("AccountSid", account);
        call.put("To", to);
        call.put("From", from);
        call.put("PhoneNumberSid", params.get("CallerId"));
        call.put("Status", "in-progress");
        call.put("StartTime", now);
        call.put("EndTime", null);
        call.put("Duration", null);
        call.put("Price", null);
        call.put("Direction", "outbound-api");
        call.put("AnsweredBy", null);
        call.put("ForwardedFrom", null);
        call.put("CallerName", null);
        call.put("RecordingUrl", null);
        call.put("Uri", "/v1/Accounts/" + account + "/Calls/" + sid);
        calls.add(call);
        return ok(Map.of("Call", call));
    }
}
