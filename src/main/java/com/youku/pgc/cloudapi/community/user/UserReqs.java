/*
 * Builds user requests that fetch user info or statistics for a list of ids, and one that pushes a
 * profile update. In its constructor each request sets its API and a response that parses an array
 * of UserInfo, then writes its fields into the parent's string map. UserUpdateContent holds the
 * update fields and turns only those that are set into a JSON object string. UserUpdate wraps that
 * object in a one-element JSON array. UserGet also supplies a URL cache config and a cache key
 * built from its ids and level.
 */
package com.youku.pgc.cloudapi.community.user;

import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityReqs;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserReqs {
    //更新用户信息
    public static class UserUpdateContent {
        /**
         * uid defaults to the current user's id, read once when the object is created.
         */
        public String uid = User.getUserId();
        public String bg;
        public Integer fbsl;
        public Integer fbc;
        public Integer fbl;
        public Integer msg;
        public Integer cmt;
        public Integer fbf;
        public Integer scon;
        public Integer ssub;

        /**
         * Only non-null fields go into the JSON, so an unset field is left out rather than sent as
         * null. For example, with only bg set the output holds just uid and bg. A JSONException is
         * printed, and whatever was put before it is returned.
         */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                if (uid != null) {
                    json.put("uid", uid);
                }
                if (bg != null) {
                    json.put("bg", bg);
                }
                if (fbsl != null) {
                    json.put("fbsl", fbsl);
                }
                if (fbc != null) {
                    json.put("fbc", fbc);
                }
                if (fbl != null) {
                    json.put("fbl", fbl);
                }
                if (msg != null) {
                    json.put("msg", msg);
                }
                if (cmt != null) {
                    json.put("cmt", cmt);
                }
                if (fbf != null) {
                    json.put("fbf", fbf);
                }
                if (scon != null) {
                    json.put("scon", scon);
                }
                if (ssub != null) {
                    json.put("ssub", ssub);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json.toString();
        }
    }

    public static class UserGetStat extends CommunityReqs {
        /**
         * The list has package access, so callers outside this package cannot fill it. An empty
         * list is sent as "[]".
         */
        List<String> uid_array = new ArrayList<String>();

        public UserGetStat() {
            setApi(EApi.USER_GET_STAT);
            setResq(new BaseRespArray(CommunityDefine.UserInfo.class));
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            super.toMap(map);
            if (null != map) {
                // List.toString joins the ids as "[u1, u2]", with a space after each comma and no
                // quotes, which is not JSON array syntax.
                map.put("uid_array", uid_array.toString());
            }
        }
    }

    public static class UserUpdate extends CommunityReqs {
        public UserUpdateContent content;

        public UserUpdate() {
            setApi(EApi.USER_UPDATE);
            setResq(new BaseRespArray(CommunityDefine.UserInfo.class));
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            super.toMap(map);
            // content must be set before the map is built.
            JSONArray arr = new JSONArray();
            if (null != map) {

                try {
                    // The JSON text from content.toString() is parsed back into an object and
                    // wrapped, so the sent value looks like [{"uid":"u1","bg":"b"}]. If parsing
                    // fails, the array stays empty and "[]" is sent.
                    arr.put(new JSONObject(content.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("content", arr.toString());

            }
        }
    }

    //获取用户信息
    public static class UserGet extends CommunityReqs {
        public List<String> uid_array = new ArrayList<String>();
        /**
         * level defaults to USERINFO_ACC and is sent as its ordinal.
         */
        public CommunityDefine.EUserInfoType level = CommunityDefine.EUserInfoType.USERINFO_ACC;

        public UserGet() {
            setApi(EApi.USER_GET);
            setResq(new BaseRespArray(CommunityDefine.UserInfo.class));
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            super.toMap(map);
            if (null != map) {
                map.put("uid_array", uid_array.toString());
                map.put("level", "" + level.ordinal());
            }
        }

        @Override
        public CacheConfig getCacheConfig() {
            // Caching uses the parent's default URL cache config.
            return getDefaultUrlCacheConfig();
        }

        @Override
        public void buildCacheKey() {
            // The key joins mApi.API, the id list text and the level ordinal, for example API +
            // "[u1, u2]" + "0". The same ids in another order therefore give a different key.
            mCacheKey = mApi.API
                    + uid_array.toString()
                    + level.ordinal();
        }
    }
}
