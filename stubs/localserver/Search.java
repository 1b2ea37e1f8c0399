/*
 * Part of the cloud server replacement (see CloudServer): the search service. "cloudsearch/search"
 * searches the users (nick, or the phone number for a phone search), posts (title and text) and chat
 * rooms (title) that the server stores, by keyword, in the categories the request names; its
 * hot words ("cloudsearch/manage") are scored by how often each keyword is searched.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class Search extends Service {
    /** keyword to the number of searches for it, in order of first search. */
    final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();

    Search(CloudServer server) {
        super(server);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "list_hotword":
                return listHotWords(call);
            case "search":
                return search(call);
            default:
                return null;
        }
    }

    /** The count highest scored keywords as CommunityDefine.SearchHotWordsResult; none gives -102. */
    private JSONObject listHotWords(Call call) throws Fail {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        List<JSONObject> words = new ArrayList<JSONObject>();
        for (Map.Entry<String, Integer> entry : entries) {
            words.add(CloudServer.json("id", words.size() + 1, "appid", call.get("appid"), "name", entry.getKey(),
                    "score", entry.getValue(), "status", 1));
        }
        return Call.page(words, 1, call.getInt("count", 20));
    }

    /**
     * SearchReqs.SearchSearch: keyword, category as "[2,3]" (CommunityDefine.ESearchCategory codes;
     * "[]" for every searchable one), page and count. One category gives its hits, count a page.
     * Several give one page: for each category with hits a title row, its first count hits and,
     * when it has more, a "more" row, with a divider between categories. Rows are
     * CommunityDefine.SearchResult; no hits give -102.
     */
    private JSONObject search(Call call) throws Fail {
        String keyword = call.need("keyword");
        Set<Integer> categories = new LinkedHashSet<Integer>();
        for (String code : call.ids("category")) {
            categories.add(code.equals(String.valueOf(PHONE)) ? USER : Integer.parseInt(code));
        }
        if (categories.isEmpty()) {
            categories.add(USER);
            categories.add(MESSAGE);
            categories.add(SUBJECT);
        }
        String phone = call.ids("category").contains(String.valueOf(PHONE)) ? mobile(keyword) : null;
        int page = call.getInt("page", 1);
        int count = call.getInt("count", 50);
        if (page <= 1) {
            Integer score = scores.get(keyword);
            scores.put(keyword, score == null ? 1 : score + 1);
        }
        if (call.ids("category").size() == 1) {
            int category = categories.iterator().next();
            return Call.page(hits(category, keyword.toLowerCase(), phone, Posts.viewer(call)), page, count);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int category : categories) {
            List<JSONObject> hits = hits(category, keyword.toLowerCase(), phone, Posts.viewer(call));
            if (hits.isEmpty()) {
                continue;
            }
            if (!rows.isEmpty()) {
                rows.add(row(category, "itm_div_item", "", null));
            }
            rows.add(row(category, "itm_title", TITLES.get(category), null));
            rows.addAll(hits.subList(0, Math.min(count, hits.size())));
            if (hits.size() > count) {
                rows.add(row(category, "itm_more", "查看更多" + TITLES.get(category), null));
            }
        }
        return Call.page(rows, page, Math.max(rows.size(), 1));
    }

    // CommunityDefine.ESearchCategory codes
    static final int USER = 2;
    static final int MESSAGE = 3;
    static final int PHONE = 5;
    static final int SUBJECT = 6;
    private static final Map<Integer, String> TITLES = new LinkedHashMap<Integer, String>();
    static {
        TITLES.put(USER, "用户");
        TITLES.put(MESSAGE, "内容");
        TITLES.put(SUBJECT, "聊天室");
    }

    /** The hits of one category as rows, newest first (users by uid); phone (or null) also finds the user of that number. */
    private List<JSONObject> hits(int category, String text, String phone, String viewer) {
        List<JSONObject> hits = new ArrayList<JSONObject>();
        if (category == USER) {
            for (Passport.Account account : server.passport.accounts()) {
                if (account.type != Passport.DEVICE && (account.nick.toLowerCase().contains(text)
                        || phone != null && phone.equals(account.mobile))) {
                    hits.add(row(USER, "itm_user", null, server.users.info(account)));
                }
            }
            Collections.sort(hits, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.optJSONObject("obj").optLong("uid"), a.optJSONObject("obj").optLong("uid"));
                }
            });
        } else if (category == MESSAGE) {
            for (Posts.Post post : server.posts.list(null)) {
                if (post.content.optString("title").toLowerCase().contains(text)
                        || post.content.optString("text").toLowerCase().contains(text)) {
                    hits.add(row(MESSAGE, "itm_msg", null, server.posts.json(post, viewer)));
                }
            }
        } else if (category == SUBJECT) {
            for (JSONObject room : server.conversations.subjects(text, viewer)) {
                JSONObject content = room.optJSONObject("content");
                JSONObject row = row(SUBJECT, "itm_subject", null, room);
                CloudServer.put(row.optJSONObject("tmpl_data"), "thumbs", content == null ? "" : content.optString("thumb_url"));
                hits.add(row);
            }
        }
        return hits;
    }

    private static JSONObject row(int category, String tmpl, String text, JSONObject obj) {
        JSONObject data = text == null ? new JSONObject() : CloudServer.json("text", text);
        return CloudServer.json("category", category, "tmpl", tmpl, "tmpl_data", data, "obj", obj == null ? new JSONObject() : obj);
    }

    /** The 11-digit mobile number of a keyword, with or without 86 or +86 before it, or null. */
    private static String mobile(String keyword) {
        return keyword.matches("^((\\+86)|(86))?1\\d{10}$") ? keyword.substring(keyword.length() - 11) : null;
    }
}
