package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server, which can't be had (the README names it). A small HTTP
 * server (the JDK's com.sun.net.httpserver) that answers every URL of utils/UrlConfig, and the
 * update check and package that the com.baidu.clientupdate stand-in asks for. It does the work on
 * the demo data in backend-data.json beside this file, read at start and changed in memory only.
 * <p>
 * Calls are POSTs with form field "data" = JSON; the reply is {"status":0,"data":{...}} or a
 * non-zero status with "msg": 5001 session expired, 5003 no such account, 3014 no shop bound,
 * 3020 another shop's loan, 5002 and 3001 other refusals. Sign-in is a plain stand-in: its own RSA
 * key pair, the public key handed out as PEM in "key", values encrypted by the app as
 * "value\tunixSeconds" with RSA/ECB/PKCS1Padding and Base64. Page URLs answer plain HTML with the
 * baidubshop:// links the app handles (the customer-service page: the yeying kit's yeyingna:// links).
 * ApiBackend, the second class of this file, answers the other generation's URLs (utils/ApiUrls).
 * <p>
 * Start from the project root (optional port, else a free one):
 * java -cp gson-2.8.9.jar:core-3.3.3.jar stubs/server/backend/BackendServer.java [port]
 */
public class BackendServer {
    static final String DATA_FILE = "stubs/server/backend/backend-data.json";

    private HttpServer mServer;
    private JsonObject mData;
    private KeyPair mKeyPair;
    /** Signed-in sessions, st to ucid. */
    private final Map<String, String> mSessions = new HashMap<>();
    /** Sessions whose account still has to answer its security question, st to ucid. */
    private final Map<String, String> mPendingSessions = new HashMap<>();
    /** Uploaded files by key: content type, then bytes. */
    private final Map<String, Object[]> mFiles = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1000;
    /** The answers to the other generation's URLs (utils/ApiUrls). */
    private ApiBackend mApi;

    /** A refusal, answered as a non-zero status with msg. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.url());
    }

    /** Loads the data file (path relative to the project root), then listens on 127.0.0.1:port (0 = a free one). */
    public void start(int port) throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        mKeyPair = generator.generateKeyPair();
        mApi = new ApiBackend(mData, mSessions);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last verify code the SMS stand-in sent to a phone (to check what the user types). */
    public String sentVerifyCode(String phone) {
        return mApi.sentCodes.get(phone);
    }

    /** The address to write as the app's BASE_URL setting, with the closing slash. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (mApi.handles(path)) {
                mApi.handle(ex, path, query, base);
                return;
            }
            String page = page(path, query, base);
            if (page != null) {
                send(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("qrcode")) {
                send(ex, "image/png", qrPng(query.get("text")));
            } else if (path.equals("pic")) {
                Object[] file = mFiles.get(query.get("key"));
                send(ex, file != null ? (String) file[0] : "image/png", file != null ? (byte[]) file[1] : qrPng(query.get("key")));
            } else if (path.equals("clientpackage")) {
                send(ex, "application/vnd.android.package-archive", clientPackage());
            } else {
                send(ex, "application/json; charset=utf-8", api(path, ex, base).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    // ---- JSON calls ----

    private JsonObject api(String path, HttpExchange ex, String base) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject reply = new JsonObject();
        try {
            JsonElement data;
            if (path.equals("fileupload")) {
                data = fileUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                String json = form(new String(body, StandardCharsets.UTF_8)).get("data");
                JsonObject req = json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
                data = path.equals("clientupdate") ? clientUpdate(base) : signIn(path, req, ex);
                if (data == null) {
                    data = call(path, session(req), req, base);
                }
            }
            reply.addProperty("status", 0);
            reply.add("data", data);
        } catch (Fail f) {
            reply.addProperty("status", f.status);
            reply.addProperty("msg", f.getMessage());
        }
        return reply;
    }

    /** The calls that need no session; null for the others. */
    private JsonObject signIn(String path, JsonObject req, HttpExchange ex) throws Exception {
        switch (path) {
            case "loginprecheck":
                if (req.has("strUcname") && account("name", str(req, "strUcname")) == null) {
                    throw new Fail(5003, "此账号不存在");
                }
                JsonObject precheck = obj("key", publicKeyPem());
                precheck.addProperty("needCode", false);
                return precheck;
            case "getpk":
                return obj("key", publicKeyPem());
            case "douclogin": {
                JsonObject account = checkPassword(decrypt(req, "strUcname"), decrypt(req, "strPasswd"));
                if (account.has("mustChangePwd")) {
                    return obj("needModifyPwd", 1);
                }
                String st = newSession(ex);
                if (!account.has("question")) {
                    mSessions.put(st, str(account, "ucid"));
                    return signedIn(account, st);
                }
                mPendingSessions.put(st, str(account, "ucid"));
                JsonObject question = account.getAsJsonObject("question");
                JsonObject reply = signedIn(account, st);
                reply.addProperty("needVerify", 1);
                reply.addProperty("qid", str(question, "qid"));
                reply.addProperty("content", str(question, "content"));
                return reply;
            }
            case "autologin": {
                JsonArray add = req.getAsJsonArray("add");
                JsonObject account = add == null ? null : account("name", add.get(0).getAsString());
                if (account == null || !add.get(1).getAsString().equals(str(account, "token"))) {
                    throw new Fail(5002, "自动登录失败，请重新登录");
                }
                String st = newSession(ex);
                mSessions.put(st, str(account, "ucid"));
                return signedIn(account, st);
            }
            case "verifyquestion": {
                String st = str(req, "strSt");
                JsonObject account = account("ucid", mPendingSessions.get(st));
                if (account == null || !str(account, "ucid").equals(str(req, "intUcid"))) {
                    throw new Fail(5001, "登录已失效，请重新登录");
                }
                JsonObject question = account.getAsJsonObject("question");
                if (!str(question, "qid").equals(str(req, "intQid")) || !str(question, "answer").equals(str(req, "strAnswer").trim())) {
                    throw new Fail(5002, "答案错误");
                }
                mSessions.put(st, mPendingSessions.remove(st));
                return new JsonObject();
            }
            case "changepwd": {
                JsonObject account = checkPassword(decrypt(req, "strOldUcname"), decrypt(req, "strOldPasswd"));
                account.addProperty("password", decrypt(req, "strNewPasswd"));
                account.remove("mustChangePwd");
                return new JsonObject();
            }
            case "douclogout":
                mSessions.remove(str(req, "strSt"), str(req, "intUcid"));
                mPendingSessions.remove(str(req, "strSt"));
                return new JsonObject();
            default:
                return null;
        }
    }

    private JsonObject checkPassword(String name, String password) {
        JsonObject account = account("name", name);
        if (account == null) {
            throw new Fail(5003, "此账号不存在");
        }
        if (!str(account, "password").equals(password)) {
            throw new Fail(5002, "用户名或密码错误");
        }
        return account;
    }

    /** A new st, also set as the cookie that JSONRequest keeps. */
    private String newSession(HttpExchange ex) {
        String st = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
        ex.getResponseHeaders().add("Set-Cookie", "BSHOPST=" + st + "; Path=/");
        return st;
    }

    /** The sign-in reply: the user fields, ucid, st and "add" (name and a fresh auto-login token). */
    private JsonObject signedIn(JsonObject account, String st) {
        String token = Long.toHexString(mRandom.nextLong());
        account.addProperty("token", token);
        JsonObject reply = user(account);
        reply.addProperty("ucid", str(account, "ucid"));
        reply.addProperty("st", st);
        JsonArray add = new JsonArray();
        add.add(str(account, "name"));
        add.add(token);
        reply.add("add", add);
        return reply;
    }

    private JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        user.addProperty("user_name", str(account, "name"));
        user.addProperty("ucname", str(account, "name"));
        user.addProperty("ucphone", str(account, "phone"));
        user.addProperty("memo", str(account, "memo"));
        for (String key : new String[]{"industryId", "roleId", "positionType"}) {
            user.add(key, account.get(key));
        }
        user.add("userAuthority", account.get("authorities"));
        JsonObject passport = account.has("passport") ? account.getAsJsonObject("passport") : obj("id", "0");
        user.addProperty("passport_id", str(passport, "id"));
        user.addProperty("passport_name", passport.has("name") ? str(passport, "name") : "");
        return user;
    }

    /** The account behind intUcid/strSt, or 5001. */
    private JsonObject session(JsonObject req) {
        String ucid = mSessions.get(str(req, "strSt"));
        if (ucid == null || !ucid.equals(str(req, "intUcid"))) {
            throw new Fail(5001, "登录已过期，请重新登录");
        }
        return account("ucid", ucid);
    }

    private JsonElement call(String path, JsonObject account, JsonObject req, String base) {
        String shopId = str(account, "shopId");
        switch (path) {
            case "userinfo":
                return user(account);
            case "unbindpass":
                account.remove("passport");
                return new JsonObject();
            case "msgnotice": {
                int unread = 0;
                for (JsonObject message : list(account, "messages")) {
                    unread += str(message, "status").equals("0") ? 1 : 0;
                }
                return obj("num", String.valueOf(unread));
            }
            case "msglist":
                return messageList(account, num(req, "page"), num(req, "pageSize"));
            case "msglistbytype":
                return messagesByType(account, str(req, "type"), num(req, "page"), num(req, "pageSize"));
            case "modmsgstatus":
                for (JsonObject message : list(account, "messages")) {
                    if (req.has("msgId") ? str(message, "id").equals(str(req, "msgId")) : str(message, "type").equals(str(req, "type"))) {
                        message.addProperty("status", "1");
                    }
                }
                return new JsonObject();
            case "integral":
                return integral(account, num(req, "page"), num(req, "pageSize"));
            case "integralranklist":
                return ranks(account, num(req, "type"));
            case "loanlist":
                return loanList(shop(shopId), num(req, "type"), req.has("word") ? str(req, "word") : "", num(req, "pageNo"), num(req, "pageSize"));
            case "failedreason": {
                JsonObject loan = loan(shopId, str(req, "bid"));
                return obj("failedReason", loan.has("failedReason") ? loan.get("failedReason") : new JsonArray());
            }
            case "loandetail":
                return loanDetail(loan(shopId, str(req, "bid")));
            case "confirminfoqr":
                return confirmInfo(shopId, findLoan(req, true));
            case "confirminfoinput":
                return confirmInfo(shopId, findLoan(req, false));
            case "clickverify":
                return activate(account, req);
            case "courselist":
                return courseList(shop(shopId), req.has("query") ? str(req, "query") : "", Math.max(num(req, "page"), 1), num(req, "pageCount"));
            case "coursedetail":
                return courseDetail(shop(shopId), str(req, "invite"), base);
            case "piclist": {
                JsonArray pictures = new JsonArray();
                for (JsonObject picture : list(loan(shopId, num(req, "orderInfoId")), "pictures")) {
                    JsonObject item = obj("url", base + "pic?key=" + enc(str(picture, "key")));
                    item.add("id", picture.get("id"));
                    pictures.add(item);
                }
                return obj("list", pictures);
            }
            case "uploadpic":
                return uploadPictures(loan(shopId, num(req, "orderInfoId")), req.getAsJsonArray("pic"));
            default:
                throw new Fail(404, "no such call: " + path);
        }
    }

    // ---- messages ----

    private static JsonObject message(JsonObject m) {
        JsonObject message = new JsonObject();
        for (String key : new String[]{"id", "title", "content", "type", "status"}) {
            message.add(key, m.get(key));
        }
        message.addProperty("created_time", String.valueOf(daysAgo(m).getTime() / 1000));
        JsonObject extra = new JsonObject();
        extra.addProperty("count", m.has("count") ? str(m, "count") : "0");
        extra.addProperty("coin", m.has("coin") ? str(m, "coin") : "0");
        extra.addProperty("loanId", m.has("loanId") ? num(m, "loanId") : 0);
        extra.addProperty("bid", m.has("bid") ? str(m, "bid") : "");
        message.add("extra", extra);
        return message;
    }

    /** The account's messages of the given types, newest first. */
    private static List<JsonObject> messages(JsonObject account, List<String> types) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject m : list(account, "messages")) {
            if (types.contains(str(m, "type"))) {
                messages.add(m);
            }
        }
        messages.sort((a, b) -> num(a, "daysAgo") - num(b, "daysAgo"));
        return messages;
    }

    /** The inbox: one row for each of types 2 and 3 (the newest, unread while any is), every message of types 4 to 6. */
    private static JsonObject messageList(JsonObject account, int page, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (String type : new String[]{"2", "3"}) {
            List<JsonObject> group = messages(account, Collections.singletonList(type));
            if (!group.isEmpty()) {
                JsonObject row = group.get(0).deepCopy();
                for (JsonObject m : group) {
                    row.addProperty("status", str(m, "status").equals("0") ? "0" : str(row, "status"));
                }
                rows.add(row);
            }
        }
        rows.addAll(messages(account, Arrays.asList("4", "5", "6")));
        rows.sort((a, b) -> num(a, "daysAgo") - num(b, "daysAgo"));
        JsonArray list = new JsonArray();
        for (JsonObject m : slice(rows, (page - 1) * pageSize, pageSize)) {
            list.add(message(m));
        }
        return paged(list, rows.size(), page, pageSize);
    }

    /** One type's messages, paged, in groups by day. */
    private static JsonObject messagesByType(JsonObject account, String type, int page, int pageSize) {
        List<JsonObject> all = messages(account, Collections.singletonList(type));
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonObject m : slice(all, (page - 1) * pageSize, pageSize)) {
            String day = new SimpleDateFormat("yyyy/MM/dd").format(daysAgo(m));
            if (group == null || !str(group, "time").equals(day)) {
                group = obj("time", day);
                group.add("innerList", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("innerList").add(message(m));
        }
        return paged(groups, all.size(), page, pageSize);
    }

    private static JsonObject paged(JsonArray list, int total, int page, int pageSize) {
        JsonObject pagination = new JsonObject();
        pagination.addProperty("pageCount", String.valueOf((total + pageSize - 1) / pageSize));
        pagination.addProperty("total", String.valueOf(total));
        pagination.addProperty("page", String.valueOf(page));
        JsonObject reply = obj("pagination", pagination);
        reply.add("list", list);
        return reply;
    }

    // ---- points and ranks ----

    private JsonObject integral(JsonObject account, int page, int pageSize) {
        List<JsonObject> records = list(account, "integral");
        records.sort((a, b) -> num(a, "daysAgo") - num(b, "daysAgo"));
        JsonArray rows = new JsonArray();
        for (JsonObject record : slice(records, (page - 1) * pageSize, pageSize)) {
            JsonObject row = obj("desc", str(record, "desc"));
            row.addProperty("integral", str(record, "integral"));
            row.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(record)));
            rows.add(row);
        }
        JsonObject shop = mData.getAsJsonObject("shops").getAsJsonObject(str(account, "shopId"));
        JsonObject reply = obj("isBindShop", shop != null ? "1" : "0");
        reply.addProperty("isOpenExchange", shop != null && shop.get("exchange").getAsBoolean() ? "1" : "0");
        reply.addProperty("totalIntegral", str(account, "gold"));
        reply.addProperty("curIntegral", String.valueOf(points(account, 1)));
        reply.addProperty("sumIntegral", String.valueOf(points(account, 0)));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("pageSize", pageSize);
        pagination.addProperty("totalCount", records.size());
        reply.add("pagination", pagination);
        reply.add("integralList", rows);
        return reply;
    }

    /** The account's points: of this month (period 1), of this quarter (2), or all (0). */
    private static int points(JsonObject account, int period) {
        LocalDate today = LocalDate.now();
        int sum = 0;
        for (JsonObject record : list(account, "integral")) {
            LocalDate day = today.minusDays(num(record, "daysAgo"));
            boolean in = period == 0 || day.getYear() == today.getYear()
                    && (period == 1 ? day.getMonthValue() == today.getMonthValue() : (day.getMonthValue() - 1) / 3 == (today.getMonthValue() - 1) / 3);
            sum += in ? num(record, "integral") : 0;
        }
        return sum;
    }

    /** The shop's ranking of the month (type 1) or quarter (type 2); rank "0" while the account has no points in it. */
    private JsonObject ranks(JsonObject account, int type) {
        String shopId = shop(str(account, "shopId"));
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject other : list(mData, "accounts")) {
            if (str(other, "shopId").equals(shopId) && points(other, type) > 0) {
                ranked.add(other);
            }
        }
        ranked.sort((a, b) -> points(b, type) - points(a, type));
        JsonArray rankList = new JsonArray();
        for (JsonObject other : ranked) {
            JsonObject row = obj("name", str(other, "memo"));
            row.addProperty("integral", String.valueOf(points(other, type)));
            row.addProperty("rank", rankList.size() + 1);
            rankList.add(row);
        }
        JsonObject reply = obj("rank", String.valueOf(ranked.indexOf(account) + 1));
        reply.addProperty("curIntegral", String.valueOf(points(account, type)));
        reply.add("rankList", rankList);
        return reply;
    }

    // ---- loans ----

    private JsonObject loanList(String shopId, int type, String word, int pageNo, int pageSize) {
        List<JsonObject> loans = shopLoans(shopId, word);
        loans.removeIf(loan -> type == 1 && num(loan, "status") != 1);
        JsonArray list = new JsonArray();
        for (JsonObject loan : slice(loans, pageNo * pageSize, pageSize)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"loanId", "bid", "name", "phone", "status", "lastDealTime"}) {
                row.add(key, loan.get(key));
            }
            row.addProperty("statusInfo", statusInfo(loan));
            row.addProperty("courseName", str(course(loan), "title"));
            list.add(row);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("pageCount", (loans.size() + pageSize - 1) / pageSize);
        pageInfo.addProperty("totalCount", loans.size());
        pageInfo.addProperty("page", pageNo);
        JsonObject reply = obj("pageInfo", pageInfo);
        reply.add("list", list);
        return reply;
    }

    /** A loan's progress: its fields, its course and its audits (the application, then the last decision). */
    private JsonObject loanDetail(JsonObject loan) {
        JsonObject detail = obj("failedReason", loan.has("failedReason") ? loan.get("failedReason") : new JsonArray());
        for (String key : new String[]{"name", "phone", "status", "amount", "lastDealTime"}) {
            detail.add(key, loan.get(key));
        }
        detail.addProperty("statusInfo", statusInfo(loan));
        detail.add("curStatus", loan.get("status"));
        detail.addProperty("courseName", str(course(loan), "title"));
        detail.addProperty("lastSubmitTime", str(loan, "submitTime"));
        detail.addProperty("displayExecuteOrPayStatus", 0);
        detail.addProperty("payperiods", str(loan, "periods"));
        JsonArray history = new JsonArray();
        JsonObject submitted = obj("createtime", str(loan, "submitTime"));
        submitted.addProperty("status", "提交申请");
        history.add(submitted);
        if (num(loan, "status") != 0) {
            JsonObject decision = obj("createtime", str(loan, "lastDealTime"));
            decision.addProperty("status", statusInfo(loan));
            history.add(decision);
        }
        detail.add("auditHistoryData", history);
        return detail;
    }

    private List<JsonObject> shopLoans(String shopId, String word) {
        List<JsonObject> loans = new ArrayList<>();
        for (JsonObject loan : list(mData, "loans")) {
            if (str(loan, "shopId").equals(shopId) && str(loan, "name").contains(word)) {
                loans.add(loan);
            }
        }
        return loans;
    }

    private String statusInfo(JsonObject loan) {
        return mData.getAsJsonArray("loanStatus").get(num(loan, "status")).getAsString();
    }

    /** The loan awaiting activation behind a QR code's parameters, or a typed confirm code. */
    private JsonObject findLoan(JsonObject req, boolean byQr) {
        for (JsonObject loan : list(mData, "loans")) {
            boolean found = loan.has("confirmCode") && num(loan, "status") == 2;
            if (found && byQr) {
                for (Map.Entry<String, JsonElement> param : loan.getAsJsonObject("qr").entrySet()) {
                    found &= param.getValue().getAsString().equals(str(req, param.getKey()));
                }
            } else if (found) {
                found = str(loan, "confirmCode").equals(str(req, "scode"));
            }
            if (found) {
                return loan;
            }
        }
        throw new Fail(3001, "该校验码无效，请重新输入");
    }

    private JsonObject confirmInfo(String shopId, JsonObject loan) {
        if (!str(loan, "shopId").equals(shopId)) {
            throw new Fail(3020, "此项目属于其他门店，您没有验证权限");
        }
        JsonObject course = course(loan);
        JsonObject info = obj("name", str(loan, "name"));
        info.addProperty("phoneNumber", str(loan, "phone"));
        info.addProperty("identification", str(loan, "idCard"));
        info.addProperty("applyQuotas", str(loan, "amount"));
        info.addProperty("periods", str(loan, "periods"));
        info.addProperty("institution", str(course, "institution"));
        info.addProperty("adviser", str(course, "adviser"));
        info.addProperty("applyState", 0);
        info.addProperty("studentId", str(loan, "bid"));
        info.add("source", loan.get("source"));
        if (num(loan, "source") == 0) {
            info.addProperty("courseName", str(course, "title"));
            info.addProperty("campus", str(course, "campus"));
            info.addProperty("inviteCode", str(course, "invite"));
            info.addProperty("product", str(loan, "product"));
        } else {
            info.addProperty("projectName", str(course, "title"));
            info.addProperty("pid", str(course, "invite"));
        }
        return info;
    }

    /** Activates a loan awaiting it, and gives the account its points. */
    private JsonObject activate(JsonObject account, JsonObject req) {
        JsonObject loan = loan(str(account, "shopId"), str(req, "bid"));
        String code = str(req, num(loan, "source") == 0 ? "icode" : "pid");
        if (num(loan, "status") != 2 || !code.equals(str(course(loan), "invite"))) {
            throw new Fail(3020, "对不起，您不能激活此申请");
        }
        loan.addProperty("status", 3);
        loan.addProperty("lastDealTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        JsonObject record = obj("desc", "激活学员 " + str(loan, "name"));
        record.addProperty("integral", "20");
        record.addProperty("daysAgo", 0);
        JsonArray records = new JsonArray();
        records.add(record);
        records.addAll(account.has("integral") ? account.getAsJsonArray("integral") : new JsonArray());
        account.add("integral", records);
        return new JsonObject();
    }

    /** The shop's loan by bid (a String) or loanId (an int); 3001 when there is none. */
    private JsonObject loan(String shopId, Object id) {
        for (JsonObject loan : list(mData, "loans")) {
            if (str(loan, "shopId").equals(shopId) && (str(loan, "bid").equals(id) || id.equals(num(loan, "loanId")))) {
                return loan;
            }
        }
        throw new Fail(3001, "没有找到该订单");
    }

    private JsonObject uploadPictures(JsonObject loan, JsonArray pic) {
        JsonArray pictures = new JsonArray();
        for (JsonElement element : pic) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("key")) {
                if (!mFiles.containsKey(str(item, "key"))) {
                    throw new Fail(3001, "图片不存在，请重新上传");
                }
                JsonObject picture = obj("key", str(item, "key"));
                picture.addProperty("id", mNextId++);
                pictures.add(picture);
            } else {
                for (JsonObject picture : list(loan, "pictures")) {
                    if (str(picture, "id").equals(str(item, "id"))) {
                        pictures.add(picture);
                    }
                }
            }
        }
        loan.add("pictures", pictures);
        return new JsonObject();
    }

    /** Keeps each multipart "file[]" part and answers their keys. */
    private JsonObject fileUpload(String contentType, byte[] body) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        JsonArray keys = new JsonArray();
        int at = indexOf(all, delimiter, 0);
        while (at >= 0 && all[at + delimiter.length] != '-') {
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at + delimiter.length);
            int next = indexOf(all, delimiter, headersEnd);
            String headers = new String(all, at + delimiter.length, headersEnd - at - delimiter.length, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file[]\"")) {
                String key = "upload-" + mNextId++;
                int typeAt = headers.toLowerCase().indexOf("content-type:");
                String type = typeAt < 0 ? "application/octet-stream" : headers.substring(typeAt + 13).split("\r\n")[0].trim();
                mFiles.put(key, new Object[]{type, Arrays.copyOfRange(all, headersEnd + 4, next)});
                keys.add(key);
            }
            at = next;
        }
        return obj("key", keys);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    // ---- courses ----

    private JsonObject course(JsonObject loan) {
        for (JsonObject course : list(mData, "courses")) {
            if (str(course, "invite").equals(str(loan, "course"))) {
                return course;
            }
        }
        throw new Fail(3001, "没有找到该课程");
    }

    private JsonObject courseList(String shopId, String query, int page, int pageSize) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject course : list(mData, "courses")) {
            if (str(course, "shopId").equals(shopId) && str(course, "title").toLowerCase().contains(query.toLowerCase())) {
                courses.add(course);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject course : slice(courses, (page - 1) * pageSize, pageSize)) {
            JsonObject row = obj("title", str(course, "title"));
            row.addProperty("invite", str(course, "invite"));
            row.addProperty("periods", periods(course));
            row.addProperty("maxLoanRatio", str(course, "maxLoanRatio"));
            row.addProperty("maxMoney", String.valueOf(maxMoney(course)));
            row.addProperty("price", str(course, "price"));
            list.add(row);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", courses.size());
        pagination.addProperty("page", page);
        pagination.addProperty("pageCount", (courses.size() + pageSize - 1) / pageSize);
        JsonObject reply = obj("pagination", pagination);
        reply.add("list", list);
        return reply;
    }

    private static String periods(JsonObject course) {
        List<String> periods = new ArrayList<>();
        for (JsonElement n : course.getAsJsonArray("instalments")) {
            periods.add(n.getAsString());
        }
        return String.join("/", periods) + "期";
    }

    private static int maxMoney(JsonObject course) {
        return num(course, "price") * num(course, "maxLoanRatio") / 100;
    }

    /** The course with its instalment plans worked out from price, loan ratio and monthly fee rate. */
    private JsonObject courseDetail(String shopId, String invite, String base) {
        JsonObject course = course(obj("course", invite));
        if (!str(course, "shopId").equals(shopId)) {
            throw new Fail(3001, "没有找到该课程");
        }
        int loan = maxMoney(course);
        double rate = course.get("feeRate").getAsDouble();
        JsonObject detail = obj("title", str(course, "title"));
        detail.addProperty("shopName", str(mData.getAsJsonObject("shops").getAsJsonObject(shopId), "name"));
        detail.addProperty("adviser", str(course, "adviser"));
        detail.addProperty("institutionName", str(course, "institution"));
        detail.addProperty("maxMoney", String.valueOf(loan));
        detail.addProperty("maxLoanRatio", str(course, "maxLoanRatio"));
        detail.addProperty("price", str(course, "price"));
        detail.addProperty("periods", periods(course));
        detail.addProperty("qrcodeUrl", base + "qrcode?text=" + enc(str(course, "invite")));
        JsonArray plans = new JsonArray();
        for (JsonElement instalments : course.getAsJsonArray("instalments")) {
            int n = instalments.getAsInt();
            double principal = Math.floor(loan * 100.0 / n) / 100;
            JsonObject plan = new JsonObject();
            plan.addProperty("totalInstalmentNum", n);
            plan.addProperty("downPayment", money(num(course, "price") - loan));
            plan.addProperty("totalPrincipal", money(loan));
            plan.addProperty("totalFee", money(loan * rate * n));
            JsonArray planDetail = new JsonArray();
            for (int i = 1; i <= n; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("number", i);
                row.addProperty("principal", money(i < n ? principal : loan - principal * (n - 1)));
                row.addProperty("fee", money(loan * rate));
                planDetail.add(row);
            }
            plan.add("planDetail", planDetail);
            plans.add(plan);
        }
        detail.add("periodInfo", plans);
        return detail;
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }

    /** The account's shop id, or 3014 when it has none. */
    private static String shop(String shopId) {
        if (shopId.isEmpty()) {
            throw new Fail(3014, "您还没有绑定门店");
        }
        return shopId;
    }

    // ---- the update stand-in's calls ----

    private JsonObject clientUpdate(String base) {
        JsonObject version = mData.getAsJsonObject("clientVersion").deepCopy();
        version.addProperty("filename", "bshop-" + str(version, "vername") + ".apk");
        version.addProperty("downurl", base + "clientpackage");
        return version;
    }

    /** The newest version's package: an archive naming its version. */
    private byte[] clientPackage() throws IOException {
        // The archive holds only version.txt and has no manifest, so Android's package installer
        // can't install it, though it is served as an Android package.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(mData.getAsJsonObject("clientVersion").toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // ---- pages ----

    /** The HTML of a page URL, null for the other paths. */
    private String page(String path, Map<String, String> query, String base) {
        JsonObject pages = mData.getAsJsonObject("pages");
        if (pages.has(path)) {
            JsonObject page = pages.getAsJsonObject(path);
            return html(str(page, "title"), "<p>" + str(page, "text") + "</p>" + links("baidubshop://goback", "返回"));
        } else if (path.equals("yeying")) {
            // The customer-service page: its links are the yeyingna:// calls of the yeying kit
            return html("在线客服", "<p>您好，请问有什么可以帮您？</p><img id=\"pic\" width=\"120\">" + links(
                    "yeyingna://selectPicture?picSelectAct=showPicture", "发送图片", "yeyingna://manual?status=1&title=" + enc("人工客服"), "转人工客服",
                    "yeyingna://copyText?text=" + str(mData, "servicePhone"), "复制客服电话", "yeyingna://pageBack?", "返回")
                    + "<script>function showPicture(p){document.getElementById('pic').src='data:image/jpeg;base64,'+p}</script>");
        } else if (path.equals("orderdetail")) {
            return orderDetail(query.get("bid"));
        } else if (!Arrays.asList("firstpage", "goldpage", "productdetail", "cashcodepage", "orderlist", "ordersearchlist").contains(path)) {
            return null;
        }
        JsonObject account = account("ucid", query.get("ucid"));
        if (account == null) {
            return html("请先登录", "<p>请先登录</p>");
        }
        String ucid = "?ucid=" + query.get("ucid");
        String shopId = str(account, "shopId");
        JsonObject shop = mData.getAsJsonObject("shops").getAsJsonObject(shopId);
        StringBuilder body = new StringBuilder();
        switch (path) {
            case "firstpage":
                body.append("<h2>").append(shop == null ? "未绑定门店" : str(shop, "name")).append("</h2><p>");
                for (int status = 0; status < 4; status++) {
                    int count = 0;
                    for (JsonObject loan : shopLoans(shopId, "")) {
                        count += num(loan, "status") == status ? 1 : 0;
                    }
                    body.append(mData.getAsJsonArray("loanStatus").get(status).getAsString()).append(" ").append(count).append(" ");
                }
                body.append("</p>").append(links("baidubshop://course", "课程库", "baidubshop://progress", "查询进度",
                        "baidubshop://ordersearchlist", "搜索订单", "baidubshop://cashLoan", "借现金", "baidubshop://yeying", "在线客服",
                        "baidubshop://callphone?phone=" + str(mData, "servicePhone"), "客服电话", base + "help" + ucid, "帮助",
                        "baidubshop://refresh", "刷新"));
                return html("首页", body.toString());
            case "goldpage":
                body.append("<p>我的金币 ").append(str(account, "gold")).append("</p>");
                for (JsonObject product : list(mData, "products")) {
                    body.append(links("productdetail" + ucid + "&id=" + str(product, "id"), str(product, "name") + " " + str(product, "gold") + "金币"));
                }
                return html("金币", body.toString());
            case "productdetail":
                for (JsonObject product : list(mData, "products")) {
                    if (str(product, "id").equals(query.get("id"))) {
                        body.append("<h2>").append(str(product, "name")).append("</h2><p>需要 ").append(str(product, "gold")).append(" 金币，")
                                .append(num(account, "gold") >= num(product, "gold") ? "可以兑换" : "金币不足").append("</p>");
                    }
                }
                return html("商品详情", body.append(links("goldpage" + ucid, "返回金币")).toString());
            case "cashcodepage":
                if (shop == null) {
                    return html("借现金", "<p>您还没有绑定门店</p>");
                }
                body.append("<p>门店借现金码 ").append(str(shop, "cashCode")).append("</p><img src=\"qrcode?text=").append(enc(str(shop, "cashCode")))
                        .append("\"><p>位置 ").append(query.get("longitude")).append(", ").append(query.get("latitude")).append("</p>")
                        .append(links("activatepage", "激活说明"));
                return html("借现金", body.toString());
            default:
                String word = query.getOrDefault("word", "");
                if (path.equals("ordersearchlist")) {
                    body.append("<form action=\"ordersearchlist\"><input type=\"hidden\" name=\"ucid\" value=\"").append(str(account, "ucid"))
                            .append("\"><input name=\"word\" value=\"").append(word.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                            .append("\"><button>搜索</button></form>");
                } else {
                    body.append(links("ordersearchlist" + ucid, "搜索订单"));
                }
                for (JsonObject loan : shopLoans(shopId, word)) {
                    body.append(links("orderdetail?bid=" + str(loan, "bid") + "&loanId=" + str(loan, "loanId"),
                            str(loan, "name") + " " + str(course(loan), "title") + " " + statusInfo(loan)));
                }
                return html(path.equals("orderlist") ? "查询进度" : "搜索订单", body.toString());
        }
    }

    /** An order's page: its pictures and the upload, modify, call and back actions. */
    private String orderDetail(String bid) {
        for (JsonObject loan : list(mData, "loans")) {
            if (str(loan, "bid").equals(bid)) {
                StringBuilder body = new StringBuilder("<h2>").append(str(loan, "name")).append(" ").append(statusInfo(loan)).append("</h2><p>")
                        .append(str(course(loan), "title")).append(" ").append(str(loan, "amount")).append("元 ").append(str(loan, "periods")).append("期</p>");
                for (JsonObject picture : list(loan, "pictures")) {
                    body.append("<img width=\"120\" src=\"pic?key=").append(enc(str(picture, "key"))).append("\">");
                }
                String id = "?orderInfoId=" + str(loan, "loanId");
                // 上传资料 sends only the new pictures, 修改资料 the kept ones with them.
                boolean has = !list(loan, "pictures").isEmpty();
                return html("订单详情", body.append(links(has ? "baidubshop://modifyfile" + id : "baidubshop://uploadfile" + id, has ? "修改资料" : "上传资料",
                        "baidubshop://callphone?phone=" + str(loan, "phone"), "联系学员", "baidubshop://goback", "返回")).toString());
            }
        }
        return html("订单详情", "<p>没有找到该订单</p>");
    }

    static String links(String... hrefsAndTexts) {
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < hrefsAndTexts.length; i += 2) {
            links.append("<p><a href=\"").append(hrefsAndTexts[i]).append("\">").append(hrefsAndTexts[i + 1]).append("</a></p>");
        }
        return links.toString();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    // ---- helpers ----

    private String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(mKeyPair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
    }

    /** Decrypts a value the app encrypted with the public key and returns the part before the tab. */
    private String decrypt(JsonObject req, String key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKeyPair.getPrivate());
            String value = new String(cipher.doFinal(Base64.getDecoder().decode(str(req, key))), StandardCharsets.UTF_8);
            return value.split("\t")[0];
        } catch (Exception e) {
            throw new Fail(5002, "参数错误");
        }
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonObject account(String key, String value) {
        for (JsonObject account : list(mData, "accounts")) {
            if (str(account, key).equals(value)) {
                return account;
            }
        }
        return null;
    }

    static List<JsonObject> list(JsonObject owner, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (owner.has(key)) {
            for (JsonElement element : owner.getAsJsonArray(key)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    static <T> List<T> slice(List<T> list, int from, int size) {
        return list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from, 0) + size, list.size()));
    }

    static Date daysAgo(JsonObject item) {
        return new Date(System.currentTimeMillis() - num(item, "daysAgo") * 86400000L);
    }

    static JsonObject obj(String key, Object value) {
        JsonObject obj = new JsonObject();
        obj.add(key, value instanceof JsonElement ? (JsonElement) value
                : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(String.valueOf(value)));
        return obj;
    }

    static String str(JsonObject obj, String key) {
        JsonElement value = obj.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int num(JsonObject obj, String key) {
        String value = str(obj, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

/**
 * The backend stand-in's answers to the other generation's URLs (utils/ApiUrls), on the same data
 * and sign-in sessions as BackendServer. JSON calls under api/ take their parameters from the query
 * or a form and answer {"code":0,"msg":"","data":{...}}, or a non-zero code with msg: 2000020 when
 * the session (the ucid and st that HttpClient sends) is not signed in, 400 for a refused call.
 * Pages under h5/ answer plain HTML whose links are the baidubshop:// actions HybridWebview handles
 * and whose script answers the CCAPPJS bridge. Verify codes go out by a plain SMS stand-in: they
 * are printed, and kept to check.
 */
class ApiBackend {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final JsonObject mData;
    private final Map<String, String> mSessions;
    private final SecureRandom mRandom = new SecureRandom();
    /** The AES-128 key that PUBLIC_KEY hands out, new at each start. */
    private final String mAesKey;
    /** The last verify code sent to each phone. */
    final Map<String, String> sentCodes = new HashMap<>();
    private int mNextSurveyId = 600;

    ApiBackend(JsonObject data, Map<String, String> sessions) {
        mData = data;
        mSessions = sessions;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(mRandom.nextInt(KEY_CHARS.length())));
        }
        mAesKey = key.toString();
    }

    boolean handles(String path) {
        return path.startsWith("api/") || path.startsWith("h5/");
    }

    void handle(HttpExchange ex, String path, Map<String, String> query, String base) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(query);
        params.putAll(BackendServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.startsWith("h5/")) {
            // a page without ?ucid= is the signed-in session's of its cookie (BSHOPST=st), if any
            String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            Matcher st = Pattern.compile("BSHOPST=([0-9a-f]+)").matcher(cookie);
            if (!params.containsKey("ucid") && st.find() && mSessions.containsKey(st.group(1))) {
                params.put("ucid", mSessions.get(st.group(1)));
            }
            BackendServer.send(ex, "text/html; charset=utf-8", page(path.substring(3), params, base).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            JsonElement data = call(path.substring(4), params);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "");
            reply.add("data", data);
        } catch (BackendServer.Fail f) {
            reply.addProperty("code", f.status);
            reply.addProperty("msg", f.getMessage());
        }
        BackendServer.send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement call(String path, Map<String, String> params) {
        switch (path) {
            case "sendverifycode": {
                String phone = params.getOrDefault("phone", "");
                if (accounts("phone", phone).isEmpty()) {
                    throw new BackendServer.Fail(400, "该手机号未绑定账号");
                }
                String code = String.format("%06d", mRandom.nextInt(1000000));
                sentCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                return new JsonObject();
            }
            case "findusername": {
                String phone = params.getOrDefault("phone", "");
                if (!params.getOrDefault("code", "").equals(sentCodes.get(phone))) {
                    throw new BackendServer.Fail(400, "验证码错误");
                }
                JsonArray names = new JsonArray();
                for (JsonObject account : accounts("phone", phone)) {
                    JsonObject name = BackendServer.obj("ucname", BackendServer.str(account, "name"));
                    name.addProperty("role", BackendServer.str(account, "memo"));
                    names.add(name);
                }
                return BackendServer.obj("list", names);
            }
            default:
                break;
        }
        JsonObject account = session(params);
        String ucid = BackendServer.str(account, "ucid");
        switch (path) {
            case "publickey":
                return BackendServer.obj("key", mAesKey);
            case "surveyinfo": {
                List<JsonObject> surveys = surveys(ucid);
                if (params.containsKey("survey_id")) {
                    return survey(survey(ucid, params.get("survey_id")));
                }
                return surveys.isEmpty() ? new JsonObject() : survey(surveys.get(0));
            }
            case "signin": {
                JsonObject shop = patrolShop(params.getOrDefault("shop_id", ""));
                JsonObject survey = BackendServer.obj("survey_id", mNextSurveyId++);
                survey.addProperty("ucid", ucid);
                survey.addProperty("shop_id", BackendServer.str(shop, "shopId"));
                survey.addProperty("shop_name", BackendServer.str(shop, "shopName"));
                survey.add("industry_type", shop.get("industry"));
                survey.addProperty("time", new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(params.get("time")))));
                survey.addProperty("status", 0);
                for (String key : new String[]{"address", "longitude", "latitude"}) {
                    survey.addProperty(key, params.getOrDefault(key, ""));
                }
                survey.addProperty("photo_progress", 0);
                survey.addProperty("question_progress", 0);
                survey.addProperty("daysAgo", 0);
                JsonArray all = new JsonArray();
                all.add(survey);
                all.addAll(mData.getAsJsonArray("surveys"));
                mData.add("surveys", all);
                return BackendServer.obj("survey_id", BackendServer.num(survey, "survey_id"));
            }
            case "commitreport": {
                JsonObject survey = survey(ucid, params.get("survey_id"));
                if (BackendServer.num(survey, "photo_progress") < 100 || BackendServer.num(survey, "question_progress") < 100) {
                    throw new BackendServer.Fail(400, "请先完成巡店报告");
                }
                survey.addProperty("status", 1);
                return new JsonObject();
            }
            case "shoplist": {
                String query = params.getOrDefault("query", "");
                List<JsonObject> shops = new ArrayList<>();
                for (JsonObject shop : BackendServer.list(mData, "patrolShops")) {
                    if (BackendServer.str(shop, "shopName").contains(query)) {
                        shops.add(shop);
                    }
                }
                int page = Math.max(Integer.parseInt(params.getOrDefault("page", "1")), 1);
                int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "20"));
                JsonArray list = new JsonArray();
                for (JsonObject shop : BackendServer.slice(shops, (page - 1) * pageSize, pageSize)) {
                    JsonObject row = BackendServer.obj("shopCode", BackendServer.str(shop, "shopId"));
                    row.addProperty("shopName", BackendServer.str(shop, "shopName"));
                    row.addProperty("shopAddr", BackendServer.str(shop, "shopAddr"));
                    list.add(row);
                }
                JsonObject pagination = BackendServer.obj("page", page);
                pagination.addProperty("pageSize", pageSize);
                pagination.addProperty("total", shops.size());
                pagination.addProperty("pageCount", (shops.size() + pageSize - 1) / pageSize);
                JsonObject reply = BackendServer.obj("pagination", pagination);
                reply.add("list", list);
                return reply;
            }
            default:
                throw new BackendServer.Fail(404, "no such call: " + path);
        }
    }

    /** The account behind the ucid and st, or 2000020. */
    private JsonObject session(Map<String, String> params) {
        String ucid = mSessions.get(params.getOrDefault("st", ""));
        if (ucid == null || !ucid.equals(params.get("ucid"))) {
            throw new BackendServer.Fail(2000020, "登录已过期，请重新登录");
        }
        return accounts("ucid", ucid).get(0);
    }

    private List<JsonObject> accounts(String key, String value) {
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonObject account : BackendServer.list(mData, "accounts")) {
            if (BackendServer.str(account, key).equals(value)) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /** The account's surveys, newest first. */
    private List<JsonObject> surveys(String ucid) {
        List<JsonObject> surveys = new ArrayList<>();
        for (JsonObject survey : BackendServer.list(mData, "surveys")) {
            if (BackendServer.str(survey, "ucid").equals(ucid)) {
                surveys.add(survey);
            }
        }
        return surveys;
    }

    private JsonObject survey(String ucid, String surveyId) {
        for (JsonObject survey : surveys(ucid)) {
            if (BackendServer.str(survey, "survey_id").equals(surveyId)) {
                return survey;
            }
        }
        throw new BackendServer.Fail(400, "没有找到该巡视记录");
    }

    /** A survey as SurveyInfo reads it. */
    private static JsonObject survey(JsonObject survey) {
        JsonObject info = survey.deepCopy();
        info.remove("ucid");
        info.remove("daysAgo");
        return info;
    }

    private JsonObject patrolShop(String shopId) {
        for (JsonObject shop : BackendServer.list(mData, "patrolShops")) {
            if (BackendServer.str(shop, "shopId").equals(shopId)) {
                return shop;
            }
        }
        throw new BackendServer.Fail(400, "请先选择门店");
    }

    // ---- pages ----

    private String page(String path, Map<String, String> params, String base) {
        switch (path) {
            case "main": {
                List<JsonObject> accounts = accounts("ucid", params.getOrDefault("ucid", ""));
                if (accounts.isEmpty()) {
                    return BackendServer.html("请先登录", "<p>请先登录</p>");
                }
                String phone = BackendServer.str(mData, "servicePhone");
                return BackendServer.html("首页", "<h2>" + BackendServer.str(accounts.get(0), "memo") + "</h2><p id=\"out\"></p>"
                        + BackendServer.links("baidubshop://patrolSign", "巡视签到", "baidubshop://scanqrcode", "扫码验证",
                        "baidubshop://cashLoan", "借现金", "baidubshop://location", "我的位置", "baidubshop://nativeInfo", "设备信息",
                        "baidubshop://callphone?phone=" + phone, "客服电话", "baidubshop://nativecamera", "拍照",
                        "baidubshop://uploadfile?orderInfoId=301", "上传资料", "baidubshop://modifyfile?orderInfoId=301", "修改资料",
                        "baidubshop://share?" + BackendServer.enc("{\"title\":\"分期付学费\",\"text\":\"先上课后付款\",\"webUrl\":\"" + base + "h5/faq\"}"), "分享",
                        "baidubshop://openUrl?" + BackendServer.enc("{\"url\":\"" + base + "h5/faq\",\"inner\":true,\"title\":true}"), "常见问题",
                        "baidubshop://showSoftInput", "弹出键盘", "baidubshop://hideSoftInput", "收起键盘", "baidubshop://setting", "设置",
                        "baidubshop://refresh", "刷新", "baidubshop://clearHistory", "清除历史", "baidubshop://backtohome", "返回首页",
                        "baidubshop://goback", "返回")
                        + "<p><button onclick=\"call('getaeskeyiv')\">密钥</button> <button onclick=\"call('gold')\">金币</button></p>"
                        + "<script>function show(t){document.getElementById('out').textContent=t;}"
                        + "function locationCoordinate(enabled,lng,lat){show(enabled?lng+','+lat:'未开启定位');}"
                        + "function getNativeInformation(info){show(JSON.stringify(info));}"
                        + "function answer(result){show(JSON.stringify(result));}"
                        + "function call(name){if(window.CCAPPJS){CCAPPJS.invoke(name,'{}','answer');}}"
                        + "if(window.CCAPPJS){show(CCAPPJS.init());}</script>");
            }
            case "chooseshop": {
                StringBuilder links = new StringBuilder();
                for (JsonObject shop : BackendServer.list(mData, "patrolShops")) {
                    JsonObject sign = BackendServer.obj("type", "shoplist");
                    sign.addProperty("shopid", BackendServer.str(shop, "shopId"));
                    sign.addProperty("shopname", BackendServer.str(shop, "shopName"));
                    sign.addProperty("industry", BackendServer.str(shop, "industry"));
                    links.append(BackendServer.links("baidubshop://sign?" + BackendServer.enc(sign.toString()),
                            BackendServer.str(shop, "shopName") + " " + BackendServer.str(shop, "shopAddr")));
                }
                return BackendServer.html("选择门店", links.toString());
            }
            case "visithistory": {
                StringBuilder links = new StringBuilder();
                for (JsonObject survey : surveys(params.getOrDefault("ucid", ""))) {
                    JsonObject sign = BackendServer.obj("type", "surveylist");
                    sign.addProperty("surveyid", BackendServer.str(survey, "survey_id"));
                    String day = new SimpleDateFormat("yyyy-MM-dd").format(BackendServer.daysAgo(survey));
                    links.append(BackendServer.links("baidubshop://sign?" + BackendServer.enc(sign.toString()),
                            day + " " + BackendServer.str(survey, "time") + " " + BackendServer.str(survey, "shop_name")
                                    + (BackendServer.num(survey, "status") == 1 ? " 已提交" : " 未完成")));
                }
                return BackendServer.html("巡视记录", links.length() > 0 ? links.toString() : "<p>暂无巡视记录</p>");
            }
            case "takephoto":
                return progressPage("门店拍照", "surveyimg", "photo_progress", "takephoto", params);
            case "report2":
            case "report3":
                return progressPage("巡视报告", "report", "question_progress", path, params);
            case "faq":
                return BackendServer.html("常见问题", "<p>找回用户名：输入账号绑定的手机号，获取短信验证码后提交，即可看到该手机号下的用户名。</p>"
                        + BackendServer.links("baidubshop://goback", "返回"));
            default:
                return BackendServer.html("页面不存在", "<p>页面不存在</p>");
        }
    }

    /**
     * A survey's photo or report page: its link records the progress (progress=100) and the
     * answer page hands it back to the sign-in screen; "返回" hands back -1 (no change).
     */
    private String progressPage(String title, String type, String key, String path, Map<String, String> params) {
        String surveyId = params.getOrDefault("surveyid", "");
        JsonObject sign = BackendServer.obj("type", type);
        if (params.containsKey("progress")) {
            for (JsonObject survey : BackendServer.list(mData, "surveys")) {
                if (BackendServer.str(survey, "survey_id").equals(surveyId)) {
                    survey.addProperty(key, Integer.parseInt(params.get("progress")));
                }
            }
            sign.addProperty("progress", params.get("progress"));
            String href = "baidubshop://sign?" + BackendServer.enc(sign.toString());
            return BackendServer.html(title, BackendServer.links(href, "已保存，返回签到") + "<script>location.href='" + href + "';</script>");
        }
        sign.addProperty("progress", "-1");
        return BackendServer.html(title, BackendServer.links(path + "?surveyid=" + surveyId + "&progress=100", "完成" + title,
                "baidubshop://sign?" + BackendServer.enc(sign.toString()), "返回"));
    }
}
