/*
 * Part of the cloud server replacement (see CloudServer): the pages of the content system
 * ("cloudcommunity/cms"). A page (the discover page) is a list of modules kept here, each of a
 * template that base.TmplDefine knows; what a module shows comes from the store at the moment it
 * is asked for: the newest posts (all, videos, photos, texts), the users most followed and the
 * fullest chat rooms. Each shown thing is an element as CmsResps.FeItem and the discover views read
 * it: type (CommunityDefine.ECmsItemType), title, desc, cover, muid and mu_data (the post, user
 * or room itself).
 */
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Cms extends Service {
    // CommunityDefine.ECmsItemType
    static final int ITEM_PHOTO = 1;
    static final int ITEM_VIDEO = 2;
    static final int ITEM_ARTICLE = 3;
    static final int ITEM_USER = 5;
    static final int ITEM_SUBJECT = 6;
    // CommunityDefine.EContentType.TYPE_ARTICLE
    static final int TYPE_ARTICLE = 5;
    // where a module's elements come from
    static final String POSTS = "posts";
    static final String VIDEOS = "videos";
    static final String PHOTOS = "photos";
    static final String TEXTS = "texts";
    static final String USERS = "users";
    static final String SUBJECTS = "subjects";
    /** The templates whose view shows a whole module (its "elements"); the others show one element each. */
    static final List<String> MODULE_TEMPLATES = Arrays.asList("itm_banner", "mod_multi_video", "mod_user_hor_list",
            "itm_user_list", "itm_msg_list", "itm_hor_list");

    static class Module {
        String id;
        String template;
        /** The template of each element in the module's full list (and on the page, for one-element templates). */
        String itemTemplate;
        String title;
        String icon;
        String source;
        /** How many elements the page shows. */
        int shown;
        /** A title row above it, with "more" opening the full list. */
        boolean more;
        /** "Change" shows the next ones (hot videos). */
        boolean refresh;
    }

    /** Page name to its modules, in order. */
    private final Map<String, List<Module>> pages = new LinkedHashMap<String, List<Module>>();

    Cms(CloudServer server) {
        super(server);
        add("discover", module("banner", "itm_banner", "itm_rich1", "", null, PHOTOS, 5, false, false));
        add("discover", module("hot_video", "mod_multi_video", "itm_rich1", "热门视频", "ic_video", VIDEOS, 8, true, true));
        add("discover", module("hot_user", "mod_user_hor_list", "itm_rich1", "推荐用户", "ic_rec_user", USERS, 4, true, false));
        add("discover", module("subject", "itm_subject", "itm_subject", "推荐聊天室", null, SUBJECTS, 3, true, false));
        add("discover", module("photo", "itm_img_list", "itm_img_list", "最新图片", null, PHOTOS, 3, true, false));
        add("discover", module("text", "itm_text", "itm_text", "最新文字", null, TEXTS, 3, true, false));
        add("discover", module("new", "itm_rich1", "itm_rich1", "最新动态", null, POSTS, 10, true, false));
    }

    private static Module module(String id, String template, String itemTemplate, String title, String icon, String source,
            int shown, boolean more, boolean refresh) {
        Module module = new Module();
        module.id = id;
        module.template = template;
        module.itemTemplate = itemTemplate;
        module.title = title;
        module.icon = icon;
        module.source = source;
        module.shown = shown;
        module.more = more;
        module.refresh = refresh;
        return module;
    }

    synchronized void add(String page, Module module) {
        if (!pages.containsKey(page)) {
            pages.put(page, new ArrayList<Module>());
        }
        pages.get(page).add(module);
    }

    @Override
    synchronized Object handle(String method, Call call) throws Fail {
        switch (method) {
            case "fe_page_data":
                return pageData(call);
            case "fe_list_item":
                return listItems(call);
            default:
                return null;
        }
    }

    /**
     * CMS_FE_PAGE_DATA: the page's rows, page by page (count a page): for each module that has
     * elements, its title row, then the module (or one row per element), then a divider.
     */
    private JSONObject pageData(Call call) throws Fail {
        String name = call.need("name");
        List<Module> modules = pages.get(name);
        if (modules == null) {
            throw new Fail(Fail.NO_DATA, "no such page: " + name);
        }
        String viewer = Posts.viewer(call);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Module module : modules) {
            List<JSONObject> elements = elements(module, viewer);
            if (elements.isEmpty()) {
                continue;
            }
            JSONObject json = json(module);
            if (module.more) {
                rows.add(CloudServer.put(json(module), "template", "itm_mod_title"));
            }
            if (MODULE_TEMPLATES.contains(module.template)) {
                JSONArray shown = new JSONArray();
                for (int i = 0; i < elements.size() && (module.refresh || i < module.shown); i++) {
                    shown.put(elements.get(i));
                }
                rows.add(CloudServer.put(json, "elements", shown));
            } else {
                for (int i = 0; i < elements.size() && i < module.shown; i++) {
                    rows.add(CloudServer.put(elements.get(i), "template", module.template));
                }
            }
            rows.add(CloudServer.json("template", "itm_dv_mod", "module_id", module.id));
        }
        int page = call.getInt("page", 1);
        int count = call.getInt("count", 50);
        JSONArray items = new JSONArray();
        for (int i = Math.max(page - 1, 0) * count; i < rows.size() && items.length() < count; i++) {
            items.put(rows.get(i));
        }
        if (items.length() == 0) {
            throw new Fail(Fail.NO_DATA, "no data");
        }
        JSONObject data = CloudServer.json("items", items, "layout_id", name + ":" + page, "disp_time", "false",
                "create_time", String.valueOf(System.currentTimeMillis() / 1000));
        return CloudServer.put(CloudServer.ok(data), "total", rows.size());
    }

    /** CMS_FE_LIST_ITEM: every element of the module modid, each as a row of its item template, by page. */
    private JSONObject listItems(Call call) throws Fail {
        String modid = call.need("modid");
        Module module = null;
        for (List<Module> modules : pages.values()) {
            for (Module each : modules) {
                if (each.id.equals(modid)) {
                    module = each;
                }
            }
        }
        if (module == null) {
            throw new Fail(Fail.NO_DATA, "no such module: " + modid);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject element : elements(module, Posts.viewer(call))) {
            rows.add(CloudServer.put(element, "template", module.itemTemplate));
        }
        return Call.page(rows, call.getInt("page", 1), call.getInt("count", 30));
    }

    /** The module's fields that its title, more row and MoreListActivity read. */
    private static JSONObject json(Module module) {
        JSONObject json = CloudServer.json("module_id", module.id, "template", module.template, "title", module.title,
                "show_more", module.more, "show_title", module.more, "refresh", module.refresh);
        if (module.icon != null) {
            CloudServer.put(json, "title_icon", module.icon);
        }
        return json;
    }

    /** All that the module's source holds now, as elements, in the order shown. */
    private List<JSONObject> elements(Module module, String viewer) {
        List<JSONObject> elements = new ArrayList<JSONObject>();
        if (USERS.equals(module.source)) {
            for (Passport.Account account : users()) {
                JSONObject user = server.users.info(account);
                elements.add(CloudServer.json("id", "u" + account.uid, "type", ITEM_USER, "title", account.nick,
                        "desc", account.signature, "cover", new JSONArray(), "muid", account.uid, "mu_data", user));
            }
        } else if (SUBJECTS.equals(module.source)) {
            for (JSONObject room : server.conversations.subjects(viewer)) {
                JSONObject content = room.optJSONObject("content");
                JSONArray cover = new JSONArray();
                if (content != null && !content.optString("image_url").isEmpty()) {
                    cover.put(content.optString("image_url"));
                }
                elements.add(CloudServer.json("id", "s" + room.optLong("id"), "type", ITEM_SUBJECT, "title", room.optString("title"),
                        "desc", content == null ? "" : content.optString("description"), "cover", cover,
                        "muid", String.valueOf(room.optLong("id")), "mu_data", room));
            }
        } else {
            for (Posts.Post post : server.posts.list(null)) {
                if (shows(module.source, post)) {
                    elements.add(element(post, viewer));
                }
            }
        }
        return elements;
    }

    private static boolean shows(String source, Posts.Post post) {
        boolean photos = post.content.has("images") && post.content.optJSONArray("images").length() > 0;
        switch (source) {
            case VIDEOS:
                return post.type == Posts.TYPE_VIDEO;
            case PHOTOS:
                return post.type != Posts.TYPE_VIDEO && photos;
            case TEXTS:
                return post.type == Posts.TYPE_TEXT && !photos;
            default:
                return true;
        }
    }

    /** A post as an element: its title (else the start of its text), its pictures as the cover. */
    private JSONObject element(Posts.Post post, String viewer) {
        JSONObject mu = server.posts.json(post, viewer);
        JSONArray cover = new JSONArray();
        String picture = post.content.optString("cover");
        if (!picture.isEmpty()) {
            cover.put(picture);
        }
        JSONArray pictures = mu.optJSONArray("thumbs").length() > 0 ? mu.optJSONArray("thumbs") : post.content.optJSONArray("images");
        for (int i = 0; pictures != null && i < pictures.length() && cover.length() < 3; i++) {
            cover.put(pictures.optString(i));
        }
        String text = post.content.optString("text");
        String title = post.content.optString("title");
        if (title.isEmpty()) {
            title = text.length() > 30 ? text.substring(0, 30) : text;
        }
        int type = post.type == Posts.TYPE_VIDEO ? ITEM_VIDEO : post.type == TYPE_ARTICLE ? ITEM_ARTICLE : ITEM_PHOTO;
        return CloudServer.json("id", "m" + post.id, "type", type, "title", title, "desc", post.content.optString("brief", text),
                "cover", cover, "muid", post.id, "create_time", post.createTime, "mu_data", mu);
    }

    /** The people (not anonymous devices), the most followed first, then the newest. */
    private List<Passport.Account> users() {
        List<Passport.Account> users = new ArrayList<Passport.Account>();
        for (Passport.Account account : server.passport.accounts()) {
            if (account.type != Passport.DEVICE) {
                users.add(account);
            }
        }
        final Map<String, Integer> followers = new LinkedHashMap<String, Integer>();
        for (Passport.Account account : users) {
            followers.put(account.uid, server.relations.stat(account.uid).optInt("follower"));
        }
        Collections.sort(users, new Comparator<Passport.Account>() {
            @Override
            public int compare(Passport.Account a, Passport.Account b) {
                int byFollowers = Integer.compare(followers.get(b.uid), followers.get(a.uid));
                return byFollowers != 0 ? byFollowers : Long.compare(Long.parseLong(b.uid), Long.parseLong(a.uid));
            }
        });
        return users;
    }
}
