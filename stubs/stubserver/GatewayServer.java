// Stands in for the eID H5 platform gateway on gateway.example:19910 (/h5platform/identity/*): JSON
// bodies whose `sign` is the hex SHA-1 of the body's JSON without it. sendmessage issues a transaction
// code for a known QR code (stubs/data/qrcodes.txt); reqdata answers that QR code's person.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GatewayServer implements HttpHandler {

    private static final String PREFIX = "/h5platform/identity/";

    private final StubData data;
    /** transaction code -> the QR code it was issued for. */
    private final Map<String, String> transactions = new ConcurrentHashMap<>();

    private GatewayServer(StubData data) {
        this.data = data;
    }

    static void start(StubData data) throws IOException {
        HttpsServer server = StubServers.https(19910);
        server.createContext(PREFIX, new GatewayServer(data));
        server.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        if (!path.equals("user/sendmessage") && !path.equals("qrcode/reqdata")) {
            StubServers.send(ex, 404, "{}");
            return;
        }
        Map<String, Object> reply;
        JsonObject body;
        try {
            body = JsonParser.parseString(StubServers.body(ex)).getAsJsonObject();
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            reply = result("03", "请求格式错误");
        } else if (!signOk(body)) {
            reply = result("01", "签名校验失败");
        } else if (path.equals("user/sendmessage")) {
            reply = sendMessage(text(body, "qr_code"));
        } else {
            reply = reqData(text(body, "qr_code"), text(body, "transaction_code"));
        }
        StubServers.send(ex, 200, StubServers.GSON.toJson(reply));
    }

    private Map<String, Object> sendMessage(String qrCode) {
        if (qrCode == null || !data.qrCodes.containsKey(qrCode)) {
            return result("02", "二维码无效");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        transactions.put(code, qrCode);
        Map<String, Object> r = result("00", null);
        r.put("transaction_code", code);
        return r;
    }

    private Map<String, Object> reqData(String qrCode, String transactionCode) {
        if (transactionCode == null || qrCode == null || !qrCode.equals(transactions.get(transactionCode))) {
            return result("02", "交易码无效");
        }
        StubData.Person p = data.findByNid(data.qrPersons.get(qrCode));
        Map<String, Object> r = result("00", null);
        r.put("appeidcode", data.qrCodes.get(qrCode));
        if (p != null) {
            r.put("user_id_info", p.name + " " + p.idnum.substring(0, 4) + "**********" + p.idnum.substring(14));
        }
        return r;
    }

    /** sign = hex SHA-1 of the body without sign, fields in the order received. */
    private static boolean signOk(JsonObject body) {
        String sign = text(body, "sign");
        body.remove("sign");
        return sign != null && sign.equals(sha1(StubServers.GSON.toJson(body)));
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonPrimitive() ? body.get(name).getAsString() : null;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> result(String result, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", result);
        r.put("message", message);
        return r;
    }
}
