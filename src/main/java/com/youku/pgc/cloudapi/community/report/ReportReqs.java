/*
 * Builds the two report requests, one for a sub target and one for a post. Each sets its API in
 * the constructor and writes its public fields into the string map its parent class sends. Enum
 * fields are sent as their ordinal numbers, so reordering the enum constants changes the values
 * sent.
 */
package com.youku.pgc.cloudapi.community.report;

import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityReqs;

import java.util.Map;

public class ReportReqs {
    public static class ReportSub extends CommunityReqs {
        public String oid = "";
        public CommunityDefine.EReportSubType sub_type;
        public CommunityDefine.EReportReason reason;
        public String content = "";

        public ReportSub() {
            setApi(EApi.REPORT_SUB);
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            super.toMap(map);
            if (null != map) {
                map.put("oid", oid);
                // sub_type is optional and its key is left out when null. reason is read without a
                // check, so it must be set before the map is built.
                if(null != sub_type)
                    map.put("sub_type", "" + sub_type.ordinal());
                map.put("reason", "" + reason.ordinal());
                map.put("content", content);
            }
        }
    }

    public static class ReportPost extends CommunityReqs {
        public String oid = "";
        public CommunityDefine.EReportType type;
        public CommunityDefine.EReportSubType sub_type;
        public CommunityDefine.EReportReason reason;
        public String content = "";

        public ReportPost() {
            setApi(EApi.REPORT_POST);
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            super.toMap(map);
            if (null != map) {
                map.put("oid", oid);
                // type and reason must be set before the map is built. Only sub_type may be null,
                // and then its key is omitted.
                map.put("type", "" + type.ordinal());
                if(null != sub_type)
                    map.put("sub_type", "" + sub_type.ordinal());
                map.put("reason", "" + reason.ordinal());
                map.put("content", content);
            }
        }
    }
}
