/*
 * Part of the cloud server replacement (see CloudServer): the search service's hot words
 * ("cloudsearch/manage"), scored by how often each keyword is searched.
 */
package localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
}
