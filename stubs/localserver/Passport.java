/*
 * Part of the cloud server replacement (see CloudServer): a plain stand-in for the sign-in service
 * ("cloudpassport/passport"). Devices get anonymous accounts, people register and log in by phone
 * and password (as the md5 the app sends), SMS codes are printed to the log instead of sent, and
 * tokens are issued here and checked by every call that needs one.
 * Outside accounts (login_by_3rd): there is no outside account page here, so the code that its
 * redirect would carry stands for the outside account itself. The first login with a code (of a
 * type) creates a third-party account for it; later logins with the same code reach the same one.
 */
package localserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class Passport extends Service {
    // PassportDefine.USER_TYPE_* and TOKEN_STATUS_NORMAL
    static final int DEVICE = 1;
    static final int THIRD = 2;
    static final int REGISTERED = 3;
    static final int TOKEN_NORMAL = 1;

    static class Account {
        String uid;
        int type;
        String mobile;
        String password;
        String nick = "";
        String avatar = "";
        String avatar_big = "";
        String signature = "";
        String background = "";
        int gender;
        int area;
        /** UserSetting's forbid_stranger_letter, set by the community's user/update. */
        int forbidStrangerLetter;
        long createTime = System.currentTimeMillis() / 1000;
    }

    static class Session {
        String token;
        Account account;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> byMobile = new HashMap<String, Account>();
    private final Map<String, Account> byDevice = new HashMap<String, Account>();
    private final Map<String, Account> byThirdCode = new HashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int lastUid = 100000;

    Passport(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "register_by_device":
                return registerByDevice(call);
            case "keepalive":
                return CloudServer.ok(CloudServer.json("cookie", cookie(call.session())));
            case "get_user":
                return CloudServer.ok(profile(call.session().account));
            case "send_sms_code":
                return sendSmsCode(call);
            case "register":
                return register(call);
            case "login":
                return login(call);
            case "login_by_3rd":
                return loginByThird(call);
            case "is_exist":
                if (byMobile.containsKey(call.need("passport"))) {
                    throw new Fail(-106, "passport exists");
                }
                return CloudServer.ok(CloudServer.json("passport", call.get("passport")));
            case "verify_sms_code":
                checkSmsCode(call);
                return CloudServer.ok(CloudServer.json("mobile", call.get("mobile")));
            case "retrieve_pwd":
                return retrievePassword(call);
            case "update_sensi_info":
                return updateSensitive(call);
            case "update_user_info":
                return updateUserInfo(call);
            case "reset_pwd":
                return resetPassword(call);
            case "bind_mobile":
                return bindMobile(call);
            default:
                return null;
        }
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized Account account(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    /** Every account, oldest first. */
    synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    /** One account per device id (device_id, or "did" in device_info). */
    private JSONObject registerByDevice(Call call) throws Fail {
        String deviceId = call.get("device_id");
        if (deviceId == null && call.get("device_info") != null) {
            try {
                deviceId = new JSONObject(call.get("device_info")).optString("did", null);
            } catch (org.json.JSONException e) {
                throw new Fail(Fail.PARAMS, "device_info is not json");
            }
        }
        Account account = deviceId == null ? null : byDevice.get(deviceId);
        if (account == null) {
            account = newAccount(DEVICE);
            if (deviceId != null) {
                byDevice.put(deviceId, account);
            }
        }
        return CloudServer.ok(CloudServer.json("cookie", cookie(newSession(account))));
    }

    /** check_exist=1: only for a registered number (password retrieval). */
    private JSONObject sendSmsCode(Call call) throws Fail {
        String mobile = call.need("mobile");
        if ("1".equals(call.get("check_exist")) && !byMobile.containsKey(mobile)) {
            throw new Fail(-115, "mobile not exists");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[passport] SMS code for " + mobile + ": " + code);
        return CloudServer.ok(CloudServer.json("mobile", mobile));
    }

    /** A new account for a phone number whose SMS code matches; the device session stays. */
    private JSONObject register(Call call) throws Fail {
        String mobile = call.need("mobile");
        String password = call.need("password");
        if (byMobile.containsKey(mobile)) {
            throw new Fail(-113, "mobile exists");
        }
        checkSmsCode(call);
        smsCodes.remove(mobile);
        Session device = session(call.get("token"));
        if (device == null || device.account.type != DEVICE) {
            device = newSession(newAccount(DEVICE));
        }
        Account account = newAccount(REGISTERED);
        account.mobile = mobile;
        account.password = password;
        account.nick = "用户" + account.uid;
        byMobile.put(mobile, account);
        return CloudServer.ok(CloudServer.json("cookie_device", cookie(device), "cookie_user", cookie(newSession(account)),
                "nick", account.nick, "avatar", account.avatar));
    }

    private JSONObject login(Call call) throws Fail {
        Account account = byMobile.get(call.need("mobile"));
        if (account == null) {
            throw new Fail(-115, "mobile not exists");
        }
        if (!account.password.equals(call.need("password"))) {
            throw new Fail(-103, "password error");
        }
        return CloudServer.ok(CloudServer.json("cookie", cookie(newSession(account)), "mobile", account.mobile,
                "nick", account.nick, "avatar", account.avatar, "gender", account.gender));
    }

    /** A third-party account per (type, code), see the top of the file. */
    private JSONObject loginByThird(Call call) throws Fail {
        String key = call.need("type") + ":" + call.need("code");
        Account account = byThirdCode.get(key);
        if (account == null) {
            account = newAccount(THIRD);
            account.nick = "用户" + account.uid;
            byThirdCode.put(key, account);
        }
        return CloudServer.ok(CloudServer.json("cookie", cookie(newSession(account)),
                "nick", account.nick, "avatar", account.avatar));
    }

    /** A new password for a registered number whose SMS code matches. */
    private JSONObject retrievePassword(Call call) throws Fail {
        String mobile = call.need("mobile");
        Account account = byMobile.get(mobile);
        if (account == null) {
            throw new Fail(-115, "mobile not exists");
        }
        checkSmsCode(call);
        smsCodes.remove(mobile);
        account.password = call.need("new_pwd");
        return CloudServer.ok(CloudServer.json("mobile", mobile));
    }

    /** Nick, avatar (small and big), signature and home background: those sent change. */
    private JSONObject updateSensitive(Call call) throws Fail {
        Account account = call.session().account;
        if (call.params.containsKey("nick") && call.get("nick") == null) {
            throw new Fail(-132, "nick is empty");
        }
        if (call.get("nick") != null) {
            account.nick = call.get("nick");
        }
        if (call.get("avatar") != null) {
            account.avatar = call.get("avatar");
        }
        if (call.get("avatar_big") != null) {
            account.avatar_big = call.get("avatar_big");
        }
        if (call.params.containsKey("signature")) {
            account.signature = call.params.get("signature");
        }
        if (call.get("background") != null) {
            account.background = call.get("background");
        }
        return CloudServer.ok(profile(account));
    }

    /** Gender and area: those sent change. */
    private JSONObject updateUserInfo(Call call) throws Fail {
        Account account = call.session().account;
        account.gender = call.getInt("gender", account.gender);
        account.area = call.getInt("area", account.area);
        return CloudServer.ok(profile(account));
    }

    /** A new password for the caller whose old one (old_pwd) matches. */
    private JSONObject resetPassword(Call call) throws Fail {
        Account account = call.session().account;
        if (account.password == null || !account.password.equals(call.need("old_pwd"))) {
            throw new Fail(-103, "password error");
        }
        account.password = call.need("new_pwd");
        return CloudServer.ok(CloudServer.json("uid", account.uid));
    }

    /**
     * Binds new_mobile, whose SMS code matches, to the caller; current_mobile, when sent, must be
     * the number bound now.
     */
    private JSONObject bindMobile(Call call) throws Fail {
        Account account = call.session().account;
        String mobile = call.need("new_mobile");
        String current = call.get("current_mobile");
        if (current != null && !current.equals(account.mobile)) {
            throw new Fail(-116, "mobile not match");
        }
        if (byMobile.containsKey(mobile)) {
            throw new Fail(-113, "mobile exists");
        }
        call.params.put("mobile", mobile);
        checkSmsCode(call);
        smsCodes.remove(mobile);
        byMobile.remove(account.mobile);
        account.mobile = mobile;
        byMobile.put(mobile, account);
        return CloudServer.ok(CloudServer.json("uid", account.uid, "mobile", mobile));
    }

    private void checkSmsCode(Call call) throws Fail {
        String code = smsCodes.get(call.need("mobile"));
        if (code == null || !code.equals(call.get("sms_code"))) {
            throw new Fail(-1002, "sms code verify failed");
        }
    }

    /** The code last sent to a number (what the log shows), for the tests. */
    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The profile fields PassportParser.parseUserInfo reads. */
    static JSONObject profile(Account account) {
        return CloudServer.json("uid", account.uid, "nick", account.nick, "avatar", account.avatar,
                "avatar_big", account.avatar_big, "gender", account.gender, "area", account.area,
                "signature", account.signature, "background", account.background,
                "mobile", account.mobile == null ? "" : account.mobile, "role_certification", 0);
    }

    private Account newAccount(int type) {
        Account account = new Account();
        account.uid = String.valueOf(++lastUid);
        account.type = type;
        accounts.put(account.uid, account);
        return account;
    }

    private Session newSession(Account account) {
        Session session = new Session();
        session.token = String.format("%032x", new java.math.BigInteger(128, random));
        session.account = account;
        sessions.put(session.token, session);
        return session;
    }

    /** The cookie PassportDefine.PassportCookie parses. */
    private static JSONObject cookie(Session session) {
        Account account = session.account;
        return CloudServer.json("uid", account.uid, "token", session.token, "type", account.type,
                "token_status", TOKEN_NORMAL,
                "set_pwd", account.password != null, "bind_mobile", account.mobile != null, "bind_email", false);
    }
}
