/*
 * Part of the cloud server replacement (see CloudServer): daily check-in and points, the
 * "signin", "list_signin" and "list_points_detail" methods of "cloudcommunity/user" (Users hands
 * them on). One check-in a calendar day; each earns POINTS, and days in a row count as continuous.
 */
package localserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CheckIn extends Service {
    static final int ALREADY_CHECKED_IN = -1101; // ErrorCode.ERR_ALREADDY_CHECK_IN
    static final int POINTS = 5;
    static final int TYPE_CHECK_IN = 1; // CommunityDefine.EPointType.CHECK_IN

    static class Growth {
        long continuous;
        long points;
        long lastSign;
        /** CheckInResps.PointDetail, oldest first. */
        final List<JSONObject> details = new ArrayList<JSONObject>();
    }

    private final Map<String, Growth> growths = new HashMap<String, Growth>();
    private long lastId;

    CheckIn(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "signin":
                return signIn(call.session().account.uid);
            case "list_signin":
                return listSignIn(call.session().account.uid);
            case "list_points_detail":
                return listPointsDetail(call);
            default:
                return null;
        }
    }

    /** The day of a time in seconds, as yyyyddd in this machine's time zone. */
    private static int day(long seconds, int addDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        cal.add(Calendar.DAY_OF_YEAR, addDays);
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /** CheckInResps.SignInResps, with this check-in's points in cur_profit; a second one the same day gives -1101. */
    private JSONObject signIn(String uid) throws Fail {
        Growth growth = growths.get(uid);
        if (growth == null) {
            growth = new Growth();
            growths.put(uid, growth);
        }
        long now = System.currentTimeMillis() / 1000;
        if (growth.lastSign > 0 && day(growth.lastSign, 0) == day(now, 0)) {
            throw new Fail(ALREADY_CHECKED_IN, "already checked in today");
        }
        growth.continuous = growth.lastSign > 0 && day(growth.lastSign, 1) == day(now, 0) ? growth.continuous + 1 : 1;
        growth.points += POINTS;
        growth.lastSign = now;
        JSONObject detail = CloudServer.json("id", ++lastId, "type", TYPE_CHECK_IN, "points", POINTS,
                "continuous", growth.continuous, "note", "签到", "ctime", now);
        growth.details.add(detail);
        return CloudServer.ok(CloudServer.put(growth(uid), "cur_profit", new JSONArray().put(detail)));
    }

    /** This month's check-ins as CheckInResps.SignInListItem; an empty list when there are none. */
    private JSONObject listSignIn(String uid) {
        JSONArray items = new JSONArray();
        Growth growth = growths.get(uid);
        Calendar month = Calendar.getInstance();
        for (JSONObject detail : growth == null ? new ArrayList<JSONObject>() : growth.details) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(detail.optLong("ctime") * 1000);
            if (cal.get(Calendar.YEAR) == month.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                items.put(CloudServer.json("id", detail.optLong("id"), "continuous", detail.optLong("continuous"),
                        "ctime", detail.optLong("ctime")));
            }
        }
        return CloudServer.ok(items);
    }

    /** CheckInResps.ListPointDetail: the growth and a page of point details, newest first; an empty page gives -102. */
    private JSONObject listPointsDetail(Call call) throws Fail {
        String uid = call.session().account.uid;
        Growth growth = growths.get(uid);
        List<JSONObject> details = new ArrayList<JSONObject>();
        for (JSONObject detail : growth == null ? details : growth.details) {
            details.add(0, detail);
        }
        JSONObject page = Call.page(details, call.getInt("page", 1), call.getInt("page_length", 50));
        CloudServer.put(page, "data", CloudServer.json("growth", growth(uid), "items", page.opt("data")));
        return page;
    }

    /** The fields CommunityDefine.Growth reads, for the user records too. */
    synchronized JSONObject growth(String uid) {
        Growth growth = growths.get(uid);
        return CloudServer.json("uid", uid, "continuous", growth == null ? 0 : growth.continuous,
                "points", growth == null ? 0 : growth.points, "last_sign", growth == null ? 0 : growth.lastSign);
    }
}
