/*
 * Generic request for the community API: the caller supplies the api and the argument map, and
 * this class adds nothing further.
 */
package com.youku.pgc.cloudapi.community;

import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;

import java.util.Map;

public class CommunityReqs extends BaseReq{
    /**
     * Points every request built from this class at the COMMUNITY_API_IP prefix from Config.
     */
    @Override
    public String getIpPreFix() {
        return Config.COMMUNITY_API_IP;
    }
    
    public CommunityReqs(){}
    
    public CommunityReqs(EApi api, Map<String,String> argsMap){
        super(argsMap);
        setApi(api);
    }

    @Override
    protected boolean checkArgs() {
        return true;
    }

    @Override
    protected void toMap(Map<String,String> map) {
    }
    
    public void onPageNext() {
        
    }
}
