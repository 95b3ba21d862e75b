/*
 * Stand-in for the app's backend: the operations of the account, bicycle, health, system and
 * user modules, working on StubServer's in-memory state. Called with the server's lock held.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.StubServer.map;

/**
 * Routes each /app/ path to one handler that reads the Req, checks and changes the StubServer's
 * shared collections (users, tokens, codes, bikes, links, requests, lights, journeys, messages,
 * uploads) and returns a Reply. dispatch resolves the token to r.user first and rejects calls that
 * need a login, so handlers of required paths use r.user without a null check. Account flows need
 * an order: getVerificationCode stores a code per account and purpose, checkVerificationCode marks
 * it verified, and register, forgetPassword or changeEmail consume it.
 */
final class Ops {

    private final StubServer s;
    private final Random random = new Random();

    Ops(StubServer server) {
        s = server;
    }

    /** Runs the op of the path; null when the path names no op. */
    Reply dispatch(String path, Req r) {
        // Only the 39 paths in OPS go on; any other path, under /app/ or not, gives null.
        if (!path.startsWith("/app/") || !OPS.contains(path.substring(5))) return null;
        boolean required = path.startsWith("/app/bicycle/") || path.startsWith("/app/health/")
                || path.startsWith("/app/user/") || REQUIRED.contains(path);
        String userId = r.token == null ? null : s.tokens.get(r.token);
        r.user = userId == null ? null : s.users.get(userId);
        if (required && r.token == null) return Reply.fail("401", r.t("Please log in first", "請先登入"));
        // A token that maps to no user fails with 403 on required paths and on loginFromOtherWay;
        // on other optional paths it is ignored and r.user stays null.
        if ((required || path.endsWith("/loginFromOtherWay")) && r.token != null && r.user == null) {
            return Reply.fail("403", r.t("Your login has expired, please log in again", "登入已失效，請重新登入"));
        }
        switch (path) {
            case "/app/account/getVerificationCode": return a00001(r);
            case "/app/account/checkVerificationCode": return a00002(r);
            case "/app/account/register": return a00003(r);
            case "/app/account/getAccountByQrCode": return a00004(r);
            case "/app/account/forgetPassword": return a00005(r);
            case "/app/account/login": return a00006(r);
            case "/app/account/loginFromOtherWay": return a00007(r);
            case "/app/account/changeEmail": return a00008(r);
            case "/app/account/changePwd": return a00009(r);
            case "/app/account/logout": return a000010(r);
            case "/app/account/disconnectTheAccountsOfTheThreeParties": return a000011(r);
            case "/app/bicycle/bind": return b00001(r);
            case "/app/bicycle/setRemarkName": return b00002(r);
            case "/app/bicycle/unbind": return b00003(r);
            case "/app/bicycle/authorization": return b00004(r);
            case "/app/bicycle/queryAuthList": return b00005(r);
            case "/app/bicycle/checkBindStatus": return b00006(r);
            case "/app/bicycle/updateBicycleStatus": return b00007(r);
            case "/app/bicycle/addJourney": return b00008(r);
            case "/app/bicycle/getBicycleStatus": return b00009(r);
            case "/app/bicycle/removeUsers": return b000010(r);
            // setBma answers OK without reading or storing anything.
            case "/app/bicycle/setBma": return ok(r, null);
            case "/app/bicycle/checkBindStatusByBma": return b000012(r);
            case "/app/bicycle/addBattery": return b000013(r);
            case "/app/bicycle/getBatterys": return b000014(r);
            case "/app/bicycle/removeBattery": return b000015(r);
            case "/app/bicycle/editBattery": return b000016(r);
            case "/app/health/historyByDate": return h00001(r);
            case "/app/system/fileUpload": return s00001(r);
            case "/app/system/feedback": return s00002(r);
            case "/app/system/getFaqList": return faqList(r);
            case "/app/system/getComFaqsList": return faqList(r);
            case "/app/system/getMsgs": return s00005(r);
            case "/app/system/updateMsgsStatus": return s00006(r);
            case "/app/user/editUserInfo": return u00001(r);
            case "/app/user/getBindBicycleList": return u00002(r);
            case "/app/user/getUserInfo": return u00003(r);
            case "/app/user/bindPushToken": return u00004(r);
            case "/app/user/notificationSetup": return u00005(r);
            default: return null;
        }
    }

    /** Every op path, after "/app/". */
    private static final List<String> OPS = Arrays.asList(
            "account/getVerificationCode", "account/checkVerificationCode", "account/register",
            "account/getAccountByQrCode", "account/forgetPassword", "account/login", "account/loginFromOtherWay",
            "account/changeEmail", "account/changePwd", "account/logout",
            "account/disconnectTheAccountsOfTheThreeParties", "bicycle/bind", "bicycle/setRemarkName",
            "bicycle/unbind", "bicycle/authorization", "bicycle/queryAuthList", "bicycle/checkBindStatus",
            "bicycle/updateBicycleStatus", "bicycle/addJourney", "bicycle/getBicycleStatus", "bicycle/removeUsers",
            "bicycle/setBma", "bicycle/checkBindStatusByBma", "bicycle/addBattery", "bicycle/getBatterys",
            "bicycle/removeBattery", "bicycle/editBattery", "health/historyByDate", "system/fileUpload",
            "system/feedback", "system/getFaqList", "system/getComFaqsList", "system/getMsgs",
            "system/updateMsgsStatus", "user/editUserInfo", "user/getBindBicycleList", "user/getUserInfo",
            "user/bindPushToken", "user/notificationSetup");

    private static final Set<String> REQUIRED = new HashSet<String>(Arrays.asList("/app/account/changeEmail",
            "/app/account/changePwd", "/app/account/logout", "/app/account/disconnectTheAccountsOfTheThreeParties",
            "/app/system/getMsgs", "/app/system/updateMsgsStatus"));

    private static Reply ok(Req r, Object data) { return Reply.ok(r.t("OK", "成功"), data); }

    private static Reply fail(String msg) { return Reply.fail("400", msg); }

    // ---- account ----------------------------------------------------------------------------------------------

    private Model.Code code(String account, String purpose) {
        // Codes are keyed by lower-cased account plus purpose, so the account matches
        // case-insensitively.
        return s.codes.get(account.toLowerCase() + "|" + purpose);
    }

    private Reply a00001(Req r) {
        String account = r.text("account");
        String purpose = r.text("purpose");
        if (account.isEmpty()) return fail(r.t("Please enter your e-mail", "請輸入電子郵件"));
        Model.User holder = s.userByEmail(account);
        if ("register".equals(purpose)) {
            if (holder != null) return fail(r.t("This e-mail is already registered", "此電子郵件已註冊"));
        } else if ("forget".equals(purpose)) {
            if (holder == null) return fail(r.t("This e-mail is not registered", "此電子郵件尚未註冊"));
        } else if ("changeEmail".equals(purpose)) {
            if (holder != null) return fail(r.t("This e-mail is already in use", "此電子郵件已被使用"));
        } else {
            return fail(r.t("Unknown purpose", "未知的用途"));
        }
        Model.Code c = new Model.Code();
        c.account = account;
        c.purpose = purpose;
        // Four digits with leading zeros, e.g. 7 gives "0007"; a new request for the same key
        // replaces the old code and its verified flag.
        c.code = String.format("%04d", random.nextInt(10000));
        s.codes.put(account.toLowerCase() + "|" + purpose, c);
        s.send(account, purpose, c.code);
        return Reply.ok(r.t("The verification code has been sent", "驗證碼已寄出"), null);
    }

    private Reply a00002(Req r) {
        Model.Code c = code(r.text("account"), r.text("purpose"));
        if (c == null || !c.code.equals(r.text("verificationCode"))) {
            return fail(r.t("Wrong verification code", "驗證碼錯誤"));
        }
        c.verified = true;
        return Reply.ok(r.t("Verified", "驗證成功"), null);
    }

    private boolean verified(String account, String purpose) {
        Model.Code c = code(account, purpose);
        return c != null && c.verified;
    }

    private void consume(String account, String purpose) {
        s.codes.remove(account.toLowerCase() + "|" + purpose);
    }

    private Map<String, Object> login(Model.User u) { return map("userId", u.id, "token", s.issueToken(u.id)); }

    private Reply a00003(Req r) {
        String account = r.text("account");
        String password = r.text("password");
        if (account.isEmpty() || password.isEmpty()) {
            return fail(r.t("Please enter your e-mail and password", "請輸入電子郵件與密碼"));
        }
        if (!verified(account, "register")) return fail(r.t("Please verify your e-mail first", "請先驗證電子郵件"));
        if (s.userByEmail(account) != null) return fail(r.t("This e-mail is already registered", "此電子郵件已註冊"));
        // The code is consumed only after every check passes, so a failed register can be retried
        // with the same code.
        consume(account, "register");
        return Reply.ok(r.t("Registration successful", "註冊成功"), login(s.createUser(account, password)));
    }

    /** As the app's QrResolver: the serialNumber query parameter of a URL, else the text unchanged. */
    static String serialOf(String raw) {
        if (raw == null) return "";
        String text = raw.trim();
        try {
            URI uri = new URI(text);
            if (!uri.isOpaque() && uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    // Example: the query a=1&serialNumber=AB%2012 gives "AB 12"; text with no such
                    // parameter, or that fails to parse as a URI, comes back trimmed.
                    if (eq > 0 && "serialNumber".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            return text;
        }
        return text;
    }

    private Reply a00004(Req r) {
        Model.Bike bike = s.bikes.get(serialOf(r.str("bicycleCode")));
        if (bike == null) return fail(r.t("Unknown bike", "查無此自行車"));
        List<String> accounts = new ArrayList<String>();
        for (Model.User u : bikeUsers(bike)) if (u.email != null && !u.email.isEmpty()) accounts.add(u.email);
        if (accounts.isEmpty()) return fail(r.t("No e-mail is linked to this bike", "此自行車沒有綁定的電子郵件"));
        return ok(r, map("accounts", accounts));
    }

    private Reply a00005(Req r) {
        String account = r.text("account");
        String password = r.text("password");
        if (password.isEmpty()) return fail(r.t("Please enter a password", "請輸入密碼"));
        if (!verified(account, "forget")) return fail(r.t("Please verify your e-mail first", "請先驗證電子郵件"));
        Model.User u = s.userByEmail(account);
        if (u == null) return fail(r.t("This e-mail is not registered", "此電子郵件尚未註冊"));
        consume(account, "forget");
        u.password = password;
        return Reply.ok(r.t("Password changed", "密碼已變更"), null);
    }

    private Reply a00006(Req r) {
        Model.User u = s.userByEmail(r.text("account"));
        String password = r.str("password");
        if (u == null || u.password == null || !u.password.equals(password)) {
            return fail(r.t("Wrong e-mail or password", "電子郵件或密碼錯誤"));
        }
        return Reply.ok(r.t("Login successful", "登入成功"), login(u));
    }

    private Model.User bySocialId(String channel, String id) {
        for (Model.User u : s.users.values()) if (id.equals("FB".equals(channel) ? u.facebookId : u.googleId)) return u;
        return null;
    }

    private Reply a00007(Req r) {
        String channel = r.text("channel");
        String id = r.text("userId");
        if (!"FB".equals(channel) && !"G+".equals(channel)) return fail(r.t("Unknown login channel", "未知的登入方式"));
        if (id.isEmpty()) return fail(r.t("Missing account id", "缺少帳號 ID"));
        Model.User holder = bySocialId(channel, id);
        // With a valid token the social id is linked to that user unless another user holds it,
        // and the same token is returned; without one, an unseen id gets a new user with no e-mail
        // or password.
        if (r.user != null) {
            if (holder != null && holder != r.user) {
                return fail(r.t("This account is already linked to another user", "此帳號已綁定其他使用者"));
            }
            setSocialId(r.user, channel, id);
            return Reply.ok(r.t("Account linked", "帳號已綁定"), map("userId", r.user.id, "token", r.token));
        }
        if (holder == null) {
            holder = s.createUser(null, null);
            setSocialId(holder, channel, id);
        }
        return Reply.ok(r.t("Login successful", "登入成功"), login(holder));
    }

    private static void setSocialId(Model.User u, String channel, String id) {
        if ("FB".equals(channel)) {
            u.facebookId = id;
        } else {
            u.googleId = id;
        }
    }

    private Reply a00008(Req r) {
        String email = r.text("newEmail");
        if (email.isEmpty()) return fail(r.t("Please enter your e-mail", "請輸入電子郵件"));
        if (!verified(email, "changeEmail")) return fail(r.t("Please verify your e-mail first", "請先驗證電子郵件"));
        Model.User holder = s.userByEmail(email);
        if (holder != null && holder != r.user) return fail(r.t("This e-mail is already in use", "此電子郵件已被使用"));
        consume(email, "changeEmail");
        r.user.email = email;
        return Reply.ok(r.t("E-mail changed", "電子郵件已變更"), null);
    }

    private Reply a00009(Req r) {
        // A null stored password and a missing old password both count as empty, so an account
        // made by social login matches an empty oldPassword.
        String stored = r.user.password == null ? "" : r.user.password;
        String old = r.str("oldPassword") == null ? "" : r.str("oldPassword");
        if (!stored.equals(old)) return fail(r.t("The old password is wrong", "舊密碼錯誤"));
        String pwd = r.text("newPassword");
        if (pwd.isEmpty()) return fail(r.t("Please enter a new password", "請輸入新密碼"));
        r.user.password = pwd;
        return Reply.ok(r.t("Password changed", "密碼已變更"), null);
    }

    private Reply a000010(Req r) {
        s.tokens.remove(r.token);
        return Reply.ok(r.t("Logged out", "已登出"), null);
    }

    private Reply a000011(Req r) {
        String channel = r.text("channel");
        if ("FB".equals(channel)) {
            r.user.facebookId = null;
        } else if ("G+".equals(channel)) {
            r.user.googleId = null;
        } else {
            return fail(r.t("Unknown login channel", "未知的登入方式"));
        }
        return Reply.ok(r.t("Account disconnected", "已解除帳號綁定"), null);
    }

    // ---- bicycle ----------------------------------------------------------------------------------------------

    private Model.Link link(String userId, String sn) {
        for (Model.Link l : s.links) if (l.userId.equals(userId) && l.serialNumber.equals(sn)) return l;
        return null;
    }

    private Model.AuthRequest lastRequest(String userId, String sn) {
        Model.AuthRequest last = null;
        for (Model.AuthRequest a : s.requests) if (a.requesterId.equals(userId) && a.serialNumber.equals(sn)) last = a;
        return last;
    }

    private Model.Link addLink(String userId, String sn, boolean owner) {
        Model.Link l = new Model.Link();
        l.userId = userId;
        l.serialNumber = sn;
        l.owner = owner;
        l.remarkName = "";
        l.linkingTime = StubServer.now("yyyy/MM/dd");
        s.links.add(l);
        return l;
    }

    /** The owner first, then the secondary users, as linked. */
    private List<Model.User> bikeUsers(Model.Bike bike) {
        List<Model.User> out = new ArrayList<Model.User>();
        if (bike.ownerId != null && s.users.get(bike.ownerId) != null) out.add(s.users.get(bike.ownerId));
        for (Model.Link l : s.links) {
            if (l.serialNumber.equals(bike.serialNumber) && !l.owner && s.users.get(l.userId) != null) {
                out.add(s.users.get(l.userId));
            }
        }
        return out;
    }

    private List<Map<String, Object>> batteries(String sn) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Model.TailLight t : s.lights) {
            if (t.serialNumber.equals(sn)) out.add(map("bmaBattery", t.bmaBattery, "nickname", t.nickname));
        }
        return out;
    }

    private Reply b00001(Req r) {
        String sn = serialOf(r.str("serialNumber"));
        Model.Bike bike = s.bikes.get(sn);
        if (bike == null) return fail(r.t("Unknown serial number", "查無此序號"));
        Map<String, Object> data = map();
        Model.AuthRequest last = lastRequest(r.user.id, sn);
        // Binding again while linked, or while a request is pending, returns OK with empty data
        // and changes nothing.
        if (link(r.user.id, sn) != null || (last != null && "pending".equals(last.state))) return ok(r, data);
        // The first user to bind a bike with no owner becomes its owner; later users get an
        // AuthRequest and the owner a bikeAuth message.
        if (bike.ownerId == null) {
            bike.ownerId = r.user.id;
            addLink(r.user.id, sn, true);
            return Reply.ok(r.t("Bike linked", "綁定成功"), data);
        }
        Model.AuthRequest a = new Model.AuthRequest();
        a.authorizationId = s.nextId("a");
        a.serialNumber = sn;
        a.requesterId = r.user.id;
        a.ownerId = bike.ownerId;
        s.requests.add(a);
        Model.User owner = s.users.get(bike.ownerId);
        String reqNick = r.user.nickname();
        String rspNick = owner == null ? "" : owner.nickname();
        s.addMessage(bike.ownerId, "bikeAuth", r.t("Authorization request", "授權請求"),
                r.t(reqNick + " asks to use " + sn, reqNick + " 申請使用 " + sn),
                map("authorizationId", a.authorizationId, "reqNickname", reqNick, "rspNickname", rspNick));
        return Reply.ok(r.t("Request sent to the owner", "已送出申請，等待車主同意"), data);
    }

    private Reply b00002(Req r) {
        Model.Link l = link(r.user.id, r.text("serialNumber"));
        if (l == null) return fail(r.t("You are not linked to this bike", "您尚未綁定此自行車"));
        l.remarkName = r.str("remarkName") == null ? "" : r.str("remarkName");
        return Reply.ok(r.t("Saved", "已儲存"), null);
    }

    private Reply b00003(Req r) {
        String sn = r.text("serialNumber");
        Model.Link l = link(r.user.id, sn);
        Model.AuthRequest last = lastRequest(r.user.id, sn);
        // An owner unbinding frees the bike: every link to it and its pending requests go, and
        // owner and last status are cleared; answered requests stay.
        if (l != null && l.owner) {
            for (Iterator<Model.Link> it = s.links.iterator(); it.hasNext(); ) {
                if (it.next().serialNumber.equals(sn)) it.remove();
            }
            for (Iterator<Model.AuthRequest> it = s.requests.iterator(); it.hasNext(); ) {
                Model.AuthRequest a = it.next();
                if (a.serialNumber.equals(sn) && "pending".equals(a.state)) it.remove();
            }
            Model.Bike bike = s.bikes.get(sn);
            bike.ownerId = null;
            bike.activeUserId = null;
            bike.lat = null;
            bike.lng = null;
            bike.electricity = null;
            bike.time = null;
        } else if (l != null) {
            s.links.remove(l);
        } else if (last != null && "pending".equals(last.state)) {
            s.requests.remove(last);
        } else {
            return fail(r.t("You are not linked to this bike", "您尚未綁定此自行車"));
        }
        return Reply.ok(r.t("Bike unlinked", "已解除綁定"), null);
    }

    private Reply b00004(Req r) {
        String id = r.text("authorizationId");
        Model.AuthRequest a = null;
        for (Model.AuthRequest x : s.requests) if (x.authorizationId.equals(id)) a = x;
        if (a == null) return fail(r.t("Unknown request", "查無此申請"));
        Model.Bike bike = s.bikes.get(a.serialNumber);
        if (!r.user.id.equals(a.ownerId) || bike == null || !r.user.id.equals(bike.ownerId)) {
            return fail(r.t("Only the owner can answer this request", "只有車主可以回覆此申請"));
        }
        if (!"pending".equals(a.state)) return fail(r.t("This request has already been answered", "此申請已處理"));
        String verdict = r.text("verdict");
        boolean agree = "agree".equals(verdict);
        if (!agree && !"disagree".equals(verdict)) return fail(r.t("Unknown verdict", "未知的回覆"));
        a.state = verdict;
        if (agree && link(a.requesterId, a.serialNumber) == null) addLink(a.requesterId, a.serialNumber, false);
        s.addMessage(a.requesterId, "nor", r.t("Authorization", "授權結果"), agree
                ? r.t("Your request to use " + a.serialNumber + " was accepted", "您使用 " + a.serialNumber + " 的申請已獲同意")
                : r.t("Your request to use " + a.serialNumber + " was refused", "您使用 " + a.serialNumber + " 的申請已被拒絕"),
                null);
        return Reply.ok(r.t("Done", "已完成"), null);
    }

    private Reply b00005(Req r) {
        String type = r.text("type");
        if (!"req".equals(type) && !"rsp".equals(type)) return fail(r.t("Unknown list type", "未知的列表類型"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Model.AuthRequest a : s.requests) {
            // req lists pending requests on bikes the caller owns now; rsp lists every request the
            // caller made, in any state.
            boolean take = "req".equals(type)
                    ? "pending".equals(a.state) && s.bikes.get(a.serialNumber) != null
                    && r.user.id.equals(s.bikes.get(a.serialNumber).ownerId)
                    : r.user.id.equals(a.requesterId);
            if (take) {
                Model.User req = s.users.get(a.requesterId);
                Model.User rsp = s.users.get(a.ownerId);
                list.add(map("authorizationId", a.authorizationId, "reqNickname", req == null ? "" : req.nickname(),
                        "rspNickname", rsp == null ? "" : rsp.nickname()));
            }
        }
        return ok(r, map("list", list));
    }

    private Reply b00006(Req r) {
        String sn = r.text("serialNumber");
        Model.Bike bike = s.bikes.get(sn);
        Model.Link l = bike == null ? null : link(r.user.id, sn);
        Model.AuthRequest last = bike == null ? null : lastRequest(r.user.id, sn);
        String status = "unbinded";
        // A link wins over requests; only the last request counts, and an agreed one with no link
        // leaves unbinded.
        if (l != null) {
            status = l.owner ? "mainUserBinded" : "secondaryUserBinded";
        } else if (last != null && "pending".equals(last.state)) {
            status = "secondaryUserWaiting";
        } else if (last != null && "disagree".equals(last.state)) {
            status = "secondaryUserRefuse";
        }
        return ok(r, map("status", status, "name", l == null ? "" : l.remarkName,
                "bmaMeter", l == null ? null : bike.bmaMeter, "bmaBatterys", batteries(sn)));
    }

    private Reply b00007(Req r) {
        String sn = r.text("serialNumber");
        Model.Bike bike = s.bikes.get(sn);
        if (bike == null || link(r.user.id, sn) == null) {
            return fail(r.t("You are not linked to this bike", "您尚未綁定此自行車"));
        }
        Double lat = r.dbl("lat");
        Double lng = r.dbl("lng");
        Long el = r.lng("electricity");
        if (lat == null || lng == null) return fail(r.t("Missing position", "缺少位置資料"));
        bike.lat = lat;
        bike.lng = lng;
        bike.electricity = el == null ? 0 : el.intValue();
        bike.time = StubServer.now("yyyy-MM-dd HH:mm:ss");
        bike.activeUserId = r.user.id;
        return ok(r, null);
    }

    private static long parseTime(String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f.parse(text).getTime();
    }

    private Reply b00008(Req r) {
        String sn = r.text("serialNumber");
        String start = r.text("startTime");
        String end = r.text("endTime");
        if (sn.isEmpty()) return fail(r.t("Missing serial number", "缺少序號"));
        long elapsed;
        try {
            // An end before the start gives 0; times 30 minutes apart give 1800000 ms.
            elapsed = Math.max(0, parseTime(end) - parseTime(start));
        } catch (ParseException e) {
            return fail(r.t("Bad start or end time", "起訖時間格式錯誤"));
        }
        // A journey with the same user, serial and startTime is answered OK and not stored again,
        // so a resent ride is not counted twice.
        for (Model.Journey j : s.journeys) {
            if (j.userId.equals(r.user.id) && j.serialNumber.equals(sn) && j.startTime.equals(start)) {
                return ok(r, null);
            }
        }
        Model.Journey j = new Model.Journey();
        j.userId = r.user.id;
        j.serialNumber = sn;
        j.startTime = start;
        j.endTime = end;
        j.mileage = r.dbl("mileage") == null ? 0 : r.dbl("mileage");
        j.kcal = r.dbl("kcal") == null ? 0 : r.dbl("kcal");
        j.elapsedTime = elapsed;
        // Entries that are not objects are skipped; missing electricity, lat, lng, speed and time
        // become 0 and a missing status null.
        for (JsonElement e : r.list("track")) {
            JsonObject p = StubServer.obj(e);
            if (p == null) continue;
            Long el = StubServer.toLong(p.get("electricity"));
            Long time = StubServer.toLong(p.get("time"));
            j.track.add(map("electricity", el == null ? 0 : el.intValue(), "lat", num(p.get("lat")),
                    "lng", num(p.get("lng")), "speed", num(p.get("speed")),
                    "status", p.has("status") && p.get("status").isJsonPrimitive() ? p.get("status").getAsString() : null,
                    "time", time == null ? 0L : time));
        }
        s.journeys.add(j);
        return ok(r, null);
    }

    private static double num(JsonElement e) {
        Double d = StubServer.toDouble(e);
        return d == null ? 0 : d;
    }

    private Reply b00009(Req r) {
        String sn = r.text("serialNumber");
        Model.Bike bike = s.bikes.get(sn);
        if (bike == null || link(r.user.id, sn) == null) {
            return fail(r.t("You are not linked to this bike", "您尚未綁定此自行車"));
        }
        if (bike.lat == null) return fail(r.t("No position of this bike yet", "尚無此自行車的位置資料"));
        return ok(r, map("bicycleStatus", map("lat", bike.lat, "lng", bike.lng, "electricity", bike.electricity,
                "time", bike.time)));
    }

    private Reply b000010(Req r) {
        Set<String> ids = new HashSet<String>(r.strings("userIds"));
        for (Iterator<Model.Link> it = s.links.iterator(); it.hasNext(); ) {
            Model.Link l = it.next();
            Model.Bike bike = s.bikes.get(l.serialNumber);
            if (!l.owner && ids.contains(l.userId) && bike != null && r.user.id.equals(bike.ownerId)) it.remove();
        }
        return Reply.ok(r.t("Users removed", "已移除使用者"), null);
    }

    private Reply b000012(Req r) {
        String meter = r.text("bmaMeter");
        String battery = r.text("bmaBattery");
        if (!meter.isEmpty()) {
            for (Model.Bike b : s.bikes.values()) {
                if (meter.equals(b.bmaMeter)) return ok(r, map("serialNumber", b.serialNumber, "bmaMeter", b.bmaMeter));
            }
        } else if (!battery.isEmpty()) {
            for (Model.TailLight t : s.lights) {
                if (battery.equals(t.bmaBattery)) {
                    Model.Bike b = s.bikes.get(t.serialNumber);
                    return ok(r, map("serialNumber", t.serialNumber, "bmaMeter", b == null ? null : b.bmaMeter));
                }
            }
        }
        return fail(r.t("Unknown device", "查無此裝置"));
    }

    private Model.TailLight lightHolding(String bmaBattery) {
        for (Model.TailLight t : s.lights) if (t.bmaBattery.equals(bmaBattery)) return t;
        return null;
    }

    private Model.TailLight ownLight(Req r) {
        String id = r.text("entryId");
        for (Model.TailLight t : s.lights) if (t.entryId.equals(id) && t.userId.equals(r.user.id)) return t;
        return null;
    }

    private Reply b000013(Req r) {
        String sn = r.text("serialNumber");
        String battery = r.text("bmaBattery");
        if (s.bikes.get(sn) == null) return fail(r.t("Unknown serial number", "查無此序號"));
        if (battery.isEmpty()) return fail(r.t("Missing tail light id", "缺少尾燈 ID"));
        if (lightHolding(battery) != null) {
            return Reply.fail("101", r.t("This tail light is already registered", "此尾燈已被註冊"));
        }
        Model.TailLight t = new Model.TailLight();
        t.entryId = s.nextId("t");
        t.userId = r.user.id;
        t.serialNumber = sn;
        t.nickname = r.str("nickname") == null ? "" : r.str("nickname");
        t.bmaBattery = battery;
        s.lights.add(t);
        return Reply.ok(r.t("Tail light added", "已新增尾燈"), null);
    }

    private Reply b000014(Req r) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Model.TailLight t : s.lights) {
            if (t.userId.equals(r.user.id)) {
                all.add(map("entryId", t.entryId, "nickname", t.nickname, "serialNumber", t.serialNumber,
                        "bmaBattery", t.bmaBattery));
            }
        }
        return ok(r, map("list", StubServer.page(all, r.lng("pageNum"), r.lng("pageSize"))));
    }

    private Reply b000015(Req r) {
        Model.TailLight t = ownLight(r);
        if (t == null) return fail(r.t("Unknown tail light", "查無此尾燈"));
        s.lights.remove(t);
        return Reply.ok(r.t("Tail light removed", "已刪除尾燈"), null);
    }

    private Reply b000016(Req r) {
        Model.TailLight t = ownLight(r);
        if (t == null) return fail(r.t("Unknown tail light", "查無此尾燈"));
        String battery = r.text("bmaBattery");
        String sn = r.text("serialNumber");
        // An empty bmaBattery or serialNumber leaves that field as it is; nickname changes
        // whenever sent, even to empty.
        Model.TailLight holder = battery.isEmpty() ? null : lightHolding(battery);
        if (holder != null && holder != t) {
            return Reply.fail("101", r.t("This tail light is already registered", "此尾燈已被註冊"));
        }
        if (!sn.isEmpty() && s.bikes.get(sn) == null) return fail(r.t("Unknown serial number", "查無此序號"));
        if (!battery.isEmpty()) t.bmaBattery = battery;
        if (!sn.isEmpty()) t.serialNumber = sn;
        if (r.str("nickname") != null) t.nickname = r.str("nickname");
        return Reply.ok(r.t("Saved", "已儲存"), null);
    }

    // ---- health -----------------------------------------------------------------------------------------------

    private Reply h00001(Req r) {
        String from = r.text("startDate");
        String to = r.text("endDate");
        List<Model.Journey> found = new ArrayList<Model.Journey>();
        for (Model.Journey j : s.journeys) {
            // Compares the first 10 characters of startTime as text, so yyyy-MM-dd bounds work by
            // string order; an empty bound is open.
            String day = j.startTime.length() >= 10 ? j.startTime.substring(0, 10) : j.startTime;
            if (j.userId.equals(r.user.id) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) {
                int i = found.size();
                while (i > 0 && found.get(i - 1).startTime.compareTo(j.startTime) > 0) {
                    i--;
                }
                found.add(i, j);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Model.Journey j : found) {
            list.add(map("startTime", j.startTime, "endTime", j.endTime, "mileage", j.mileage, "kcal", j.kcal,
                    "elapsedTime", j.elapsedTime, "serialNumber", j.serialNumber, "track", j.track));
        }
        return ok(r, map("list", list));
    }

    // ---- system -----------------------------------------------------------------------------------------------

    private Reply s00001(Req r) {
        if (r.parts.isEmpty()) return fail(r.t("No file was sent", "沒有上傳檔案"));
        List<String> urls = new ArrayList<String>();
        for (Multipart.Part p : r.parts) {
            // Keeps only what follows the last slash or backslash and turns other characters into
            // _, e.g. "my photo.jpg" becomes "my_photo.jpg"; an empty or dot-leading name gets a
            // file prefix, so ".png" becomes "file.png".
            String name = p.fileName == null ? "" : p.fileName.replaceAll("^.*[/\\\\]", "")
                    .replaceAll("[^A-Za-z0-9._-]", "_");
            if (name.isEmpty() || name.startsWith(".")) name = "file" + name;
            Model.Upload u = new Model.Upload();
            u.path = "/upload/" + s.nextId("") + "/" + name;
            u.name = name;
            u.type = r.str("type");
            u.bytes = p.bytes;
            u.contentType = p.contentType != null ? p.contentType : URLConnection.guessContentTypeFromName(name);
            if (u.contentType == null) u.contentType = "application/octet-stream";
            s.uploads.put(u.path, u);
            urls.add(u.path);
        }
        return ok(r, map("urls", urls));
    }

    private Reply s00002(Req r) {
        String detail = r.text("detail");
        if (detail.isEmpty()) return fail(r.t("Please enter your feedback", "請輸入意見內容"));
        Model.Feedback f = new Model.Feedback();
        f.userId = r.user == null ? null : r.user.id;
        f.detail = detail;
        f.contact = r.str("contact");
        f.images.addAll(r.strings("images"));
        f.time = StubServer.now("yyyy-MM-dd HH:mm:ss");
        s.feedbacks.add(f);
        return Reply.ok(r.t("Thank you for your feedback", "感謝您的意見"), null);
    }

    private Reply faqList(Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Model.Faq f : s.faqs) {
            list.add(map("id", f.id, "contentQ", r.zh ? f.contentQZh : f.contentQ, "imagesQ", f.imagesQ,
                    "contactQ", f.contactQ, "contentA", r.zh ? f.contentAZh : f.contentA, "imagesA", f.imagesA,
                    "contactA", f.contactA));
        }
        return ok(r, map("list", list));
    }

    private Reply s00005(Req r) {
        List<Model.Message> mine = s.messages(r.user.id);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        // Walks mine backwards so the last stored message comes first, and wraps ext under the key
        // named after the type.
        for (int i = mine.size() - 1; i >= 0; i--) {
            Model.Message m = mine.get(i);
            all.add(map("id", m.id, "title", m.title, "content", m.content, "date", m.date, "isRead", m.isRead,
                    "type", m.type, "receiverId", m.receiverId, "ext", map(m.type, m.ext)));
        }
        return ok(r, map("list", StubServer.page(all, r.lng("pageNum"), r.lng("pageSize"))));
    }

    private Reply s00006(Req r) {
        String type = r.text("type");
        String id = r.text("msg");
        if (!"read".equals(type) && !"delete".equals(type)) return fail(r.t("Unknown action", "未知的操作"));
        boolean found = false;
        for (Iterator<Model.Message> it = s.messages.iterator(); it.hasNext(); ) {
            Model.Message m = it.next();
            if (m.receiverId.equals(r.user.id) && ("all".equals(id) || m.id.equals(id))) {
                found = true;
                if ("read".equals(type)) {
                    m.isRead = 1;
                } else {
                    it.remove();
                }
            }
        }
        if (!found && !"all".equals(id)) return fail(r.t("Unknown message", "查無此訊息"));
        return ok(r, null);
    }

    // ---- user -------------------------------------------------------------------------------------------------

    private Reply u00001(Req r) {
        Model.User u = r.user;
        // sex changes only when non-empty; the other texts change whenever sent, even to empty.
        if (!r.text("sex").isEmpty()) u.sex = r.text("sex");
        if (r.str("name") != null) u.name = r.str("name");
        if (r.str("birthday") != null) u.birthday = r.str("birthday");
        if (r.str("address") != null) u.address = r.str("address");
        if (r.str("head") != null) u.head = r.str("head");
        if (r.str("heightUnit") != null) u.heightUnit = r.str("heightUnit");
        if (r.str("weightUnit") != null) u.weightUnit = r.str("weightUnit");
        if (r.dbl("height") != null) u.height = r.dbl("height");
        if (r.dbl("weight") != null) u.weight = r.dbl("weight");
        return Reply.ok(r.t("Saved", "已儲存"), null);
    }

    private Reply u00002(Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Model.Link l : s.links) {
            Model.Bike bike = s.bikes.get(l.serialNumber);
            if (!l.userId.equals(r.user.id) || bike == null) continue;
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (Model.User u : bikeUsers(bike)) {
                users.add(map("id", u.id, "name", u.name, "head", u.head));
            }
            list.add(map("serialNumber", bike.serialNumber,
                    "remarkName", l.remarkName == null || l.remarkName.isEmpty() ? null : l.remarkName,
                    "ownerId", bike.ownerId == null ? "" : bike.ownerId, "activeUserId", bike.activeUserId,
                    "linkingTime", l.linkingTime, "bmaMeter", bike.bmaMeter, "bmaBatterys", batteries(bike.serialNumber),
                    "users", users));
        }
        return ok(r, map("list", list));
    }

    private Reply u00003(Req r) {
        Model.User u = r.user;
        return ok(r, map("userInfo", map("id", u.id, "name", u.name, "email", u.email, "head", u.head,
                "sex", u.sex == null ? "" : u.sex, "birthday", u.birthday, "address", u.address, "height", u.height,
                "weight", u.weight, "heightUnit", u.heightUnit, "weightUnit", u.weightUnit,
                "facebookId", u.facebookId, "googleId", u.googleId),
                "setup", map("powerLevel", u.powerLevel, "bicycleUse", u.bicycleUse, "general", u.general)));
    }

    private Reply u00004(Req r) {
        r.user.pushToken = r.str("pushToken");
        return ok(r, null);
    }

    private Reply u00005(Req r) {
        // Only open or close are taken; any other value leaves the setting as it was, and the
        // reply is still Saved.
        if (isSwitch(r.text("powerLevel"))) r.user.powerLevel = r.text("powerLevel");
        if (isSwitch(r.text("bicycleUse"))) r.user.bicycleUse = r.text("bicycleUse");
        if (isSwitch(r.text("general"))) r.user.general = r.text("general");
        return Reply.ok(r.t("Saved", "已儲存"), null);
    }

    private static boolean isSwitch(String v) { return "open".equals(v) || "close".equals(v); }
}
