/*
 * Defines log push requests sent to Config.HLOG_URL under the HLOG_PUSH API. Pushs carries a
 * namespace/category config and a JSON array of log records, and its toMap sends the array text as
 * data_info. Push extends Pushs to hold one record: each concrete type sets its namespace and
 * category in the constructor and builds the record in toJSON. Push.toMap appends that record to
 * logs before the parent writes the map. HLogCache instead merges many Push records into one Pushs
 * by calling toJSON directly.
 */
package com.youku.pgc.cloudapi.hlog;

import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.qssk.user.User;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HLogReqs {
    public static class CrashPush extends Push {
        public String detail = "";

        public CrashPush() {
            super();
            config.namespace = "CloudService";
            config.category  = "AppCrashLog";
        }

        @Override
        public JSONObject toJSON() {
            JSONObject obj = new JSONObject();
            try {
                // appid was set from Config.APP_ID by the Pushs constructor. ct is the time toJSON
                // runs. A JSONException is swallowed and the partly filled object is returned.
                obj.put("appid", appid);
                obj.put("uid", User.getUserId());
                obj.put("detail", detail);
                obj.put("ct", System.currentTimeMillis());
            } catch (JSONException e) {
            }
            return obj;
        }
    }

    public static class StatisPush extends Push {

        /**
         * data_info is sent as given, in place of the logs array that Pushs would send.
         */
        private String data_info = "";

        public StatisPush() {
            super();
            config.namespace = "CloudService";
            config.category = "test";
        }

        public String getData_info() {
            return data_info;
        }

        public void setData_info(String data_info) {
            this.data_info = data_info;
        }

        /**
         * This replaces Push.toMap, so no record is added to logs and toJSON's null is not used
         * here. If HLogCache batches this push, Pushs.addHLog skips the null record.
         */
        @Override
        protected void toMap(Map<String, String> map) {
            if (null != map) {
                map.put("namespace", config.namespace);
                map.put("category", config.category);
                map.put("data_info", this.getData_info());
            }
        }

        @Override
        public JSONObject toJSON() {
            return null;
        }

    }



    public static class ApiInfo extends Push {
        public double cost = 0.0;
        public double icost = 0.0;
        public double rcost = 0.0;
        public String api = "";
        public String url = "";
        public int try_num = 0;

        public ApiInfo() {
            super();
            config.namespace = "CloudService";
            config.category  = "appapilog";
        }

        @Override
        public JSONObject toJSON() {
            JSONObject obj = new JSONObject();
            try {
                // "#.####" keeps at most four decimals and drops trailing zeros: 1.234567 becomes
                // "1.2346" and 2.0 becomes "2".
                DecimalFormat df = new DecimalFormat("#.####");

                obj.put("appid", appid);
                obj.put("cost", df.format(cost));
                obj.put("costi", df.format(icost));
                obj.put("costr", df.format(rcost));
                // The retry count is sent as a string, not a number.
                obj.put("try", String.valueOf(try_num));
                obj.put("api", api);
                obj.put("url", url);
                obj.put("uid", User.getUserId());
                obj.put("ct", System.currentTimeMillis());
                obj.put("cts", TimeUtils.getCurrentTimeInString());
            } catch (JSONException e) {
            }
            return obj;
        }
    }

    public static class VideoPlayInfo extends Push {
        public int src = 0;
        public String srcs = "";
        public String vid = "";
        public double cost = 0.0;

        public VideoPlayInfo() {
            super();
            config.namespace = "CloudService";
            config.category  = "AppVideoPlay";
        }

        @Override
        public JSONObject toJSON() {
            JSONObject obj = new JSONObject();
            try {
                DecimalFormat df = new DecimalFormat("#.####");

                obj.put("appid", appid);
                obj.put("cost", df.format(cost));
                // src is sent as a string, and cost is formatted the same way as in ApiInfo.
                obj.put("src", String.valueOf(src));
                obj.put("srcs", srcs);
                obj.put("vid", vid);
                obj.put("ct", System.currentTimeMillis());
                obj.put("cts", TimeUtils.getCurrentTimeInString());
            } catch (JSONException e) {
            }
            return obj;
        }
    }

    /**
     * A single-record push. Subclasses supply the record through toJSON, and it is added to logs
     * when the map is built.
     */
    public static abstract class Push extends Pushs {
        public Push() {
            super();
            setApi(EApi.HLOG_PUSH);
        }

        @Override
        public String getIpPreFix() {
            return Config.HLOG_URL;
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            if (null != map) {
                // The record is appended on every call, with toJSON's timestamp taken at that
                // moment.
                addHLog(toJSON());
                // Pushs.toMap does not call its own parent's toMap, so this adds namespace,
                // category and data_info.
                super.toMap(map);
            }
        }

        public abstract JSONObject toJSON();
    }

    public static class Pushs extends BaseReq {
        public JSONArray logs;
        public HLogConfig config = new HLogConfig();

        /**
         * HLogConfig is an inner class, so each instance belongs to a Pushs. Its toString gives
         * "namespace, category", the key HLogCache groups by.
         */
        public class HLogConfig {
            public String namespace = "";
            public String category  = "";

            @Override
            public String toString() {
                return namespace + ", " + category;
            }
        }

        public Pushs() {
            super();
            appid = Config.APP_ID;
            logs = new JSONArray();
            setApi(EApi.HLOG_PUSH);
        }

        /**
         * A null record is skipped.
         */
        public void addHLog(JSONObject log) {
            if (log != null) {
                logs.put(log);
            }
        }

        @Override
        public String getIpPreFix() {
            return Config.HLOG_URL;
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            if (null != map) {
                map.put("namespace", config.namespace);
                map.put("category", config.category);
                // logs is sent as JSON array text, for example [{"appid":...},{...}] for two
                // records.
                map.put("data_info", logs.toString());
            }
        }
    }
}
