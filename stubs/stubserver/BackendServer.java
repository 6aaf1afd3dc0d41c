// Stands in for the visitor-registration backend on service.example:9001 (/vRegister/*): form posts
// with a `token` header, JSON replies {respCode, respMsg, data}. Users and people come from StubData;
// tokens, visits and log entries are kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class BackendServer implements HttpHandler {

    private static final String PREFIX = "/vRegister/";

    /** One recorded visit. */
    private static final class Visit {
        StubData.Person person;
        String buildId, time, phone, isfever, temperature, isClose, recordNumber;
    }

    private final StubData data;
    /** token -> the user it was issued to. */
    private final Map<String, StubData.User> tokens = new ConcurrentHashMap<>();
    /** Oldest first; guarded by this. */
    private final List<Visit> visits = new ArrayList<>();
    private int lastRecord;

    private BackendServer(StubData data) {
        this.data = data;
    }

    static void start(StubData data) throws IOException {
        HttpsServer server = StubServers.https(9001);
        server.createContext(PREFIX, new BackendServer(data));
        server.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> form = StubServers.form(ex);
        String token = ex.getRequestHeaders().getFirst("token");
        StubData.User user = token == null ? null : tokens.get(token);
        Map<String, Object> reply;
        switch (path) {
            case "login":
                reply = login(form);
                break;
            case "checkToken":
                reply = user == null ? reply("9998", "登录信息已失效", null) : reply("0000", "成功", null);
                break;
            case "putUserInfo":
            case "getUserInfoByBard":
            case "searchVisitors":
            case "searchIsClose":
            case "addlog":
                reply = user == null ? reply("9999", "登录信息已失效", null) : withUser(path, form, user);
                break;
            default:
                StubServers.send(ex, 404, "{}");
                return;
        }
        StubServers.send(ex, 200, StubServers.GSON.toJson(reply));
    }

    private synchronized Map<String, Object> withUser(String path, Map<String, String> form, StubData.User user) {
        switch (path) {
            case "putUserInfo":
                return putUserInfo(form, user);
            case "getUserInfoByBard":
                return userInfoByRead(form.get("reqid"), user);
            case "searchVisitors":
                return search(form.get("name"), form.get("date"), user);
            case "searchIsClose":
                return isClose(form.get("userid"), user);
            default:
                Map<String, String> entry = new LinkedHashMap<>(form);
                entry.put("user", user.username);
                entry.put("time", now());
                data.logs.add(entry);
                return reply("0000", "成功", null);
        }
    }

    private Map<String, Object> login(Map<String, String> form) {
        StubData.User user = data.users.get(form.get("username"));
        if (user == null || !user.password.equals(form.get("password"))) {
            return reply("1001", "用户名或密码错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("buildId", user.buildId);
        u.put("buildname", user.buildname);
        u.put("token", token);
        u.put("logicalOption", user.logicalOption);
        return reply("0000", "成功", u);
    }

    private Map<String, Object> putUserInfo(Map<String, String> form, StubData.User user) {
        StubData.Person person = data.findByNid(form.get("userid"));
        if (person == null) {
            return reply("1002", "人员不存在", null);
        }
        Visit v = new Visit();
        v.person = person;
        v.buildId = user.buildId;
        v.time = now();
        String tel = form.get("tel");
        v.phone = tel == null || tel.isEmpty() ? person.phone : tel;
        v.isfever = form.get("isfever");
        v.temperature = form.get("temperature");
        v.isClose = form.get("isClose");
        v.recordNumber = String.format("R%s%04d", v.time.substring(0, 10).replace("-", ""), ++lastRecord);
        visits.add(v);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("recordNumber", v.recordNumber);
        return reply("0000", "成功", d);
    }

    /** The person whose card the card-reading server read under reqid. */
    private Map<String, Object> userInfoByRead(String reqid, StubData.User user) {
        String card = reqid == null ? null : data.cardReads.get(reqid);
        StubData.Person p = card == null ? null : data.findByCardData(card);
        if (p == null) {
            return reply("1003", "未查询到读卡信息", null);
        }
        String today = now().substring(0, 10);
        int inTimes = 0;
        for (Visit v : visits) {
            if (v.person == p && v.buildId.equals(user.buildId) && v.time.startsWith(today)) {
                inTimes++;
            }
        }
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("nid", p.nid);
        id.put("name", p.name);
        id.put("idnum", p.idnum);
        id.put("nation", p.nation);
        id.put("birthDate", p.birthDate);
        id.put("sex", p.sex);
        id.put("address", p.address);
        id.put("phone", p.phone);
        id.put("picture", "");
        id.put("owner", p.owner);
        id.put("needRecord", p.needRecord);
        id.put("remarks", p.remarks);
        id.put("inTimes", inTimes);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("idInfo", id);
        return reply("0000", "成功", d);
    }

    /** Visits to the user's building, newest first; key matches name or ID number, date a day. */
    private Map<String, Object> search(String key, String date, StubData.User user) {
        String day = date == null ? "" : date.trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = visits.size() - 1; i >= 0; i--) {
            Visit v = visits.get(i);
            boolean keyOk = key == null || v.person.name.contains(key) || v.person.idnum.contains(key);
            if (v.buildId.equals(user.buildId) && keyOk && v.time.startsWith(day)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("name", v.person.name);
                row.put("owner", v.person.owner);
                row.put("idnum", v.person.idnum);
                row.put("time", v.time);
                row.put("remark", v.person.remarks);
                row.put("phone", v.phone);
                rows.add(row);
            }
        }
        return reply("0000", "成功", rows);
    }

    /** The isClose given with the person's latest visit to this building ("" when none). */
    private Map<String, Object> isClose(String nid, StubData.User user) {
        if (data.findByNid(nid) == null) {
            return reply("1002", "人员不存在", null);
        }
        String isClose = "";
        for (Visit v : visits) {
            if (v.person.nid.equals(nid) && v.buildId.equals(user.buildId)) {
                isClose = v.isClose;
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("binglileixing", isClose);
        return reply("0000", "成功", d);
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("respCode", code);
        r.put("respMsg", msg);
        r.put("data", data);
        return r;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
