/*
 * Sends requests to the cloud API, either asynchronously with callbacks on a BaseListener or
 * synchronously returning a JsonResponse. Public helpers wrap parameters into passport, map or
 * message requests and funnel into sendReq, which calls init and then picks the route: safe-API
 * requests go to the shared REST endpoint on the cloud host, others to their own action path with
 * a ".json" suffix. The async path can first serve cached data, then posts with per-request
 * retries and sampled timing logs; the sync path posts once and turns any failure into a response
 * with code -1.
 */
package com.youku.pgc.cloudapi;

import android.support.v4.util.ArrayMap;

import com.youku.framework.entity.HttpRequest;
import com.youku.framework.entity.HttpResponse;
import com.youku.framework.utils.HttpUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.LocationUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.base.MapReq;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.cloudapi.hlog.HLogCache;
import com.youku.pgc.cloudapi.hlog.HLogReqs;
import com.youku.pgc.cloudapi.passport.PassportReqs;

import java.util.Map;

import org.json.JSONObject;

public class CloudApi {
	final static String TAG = "CloudApi";
    
    public static void sendMsgShare(String oid, CommunityDefine.ETranType trans_type) {
        MessageReqs.MessageTransmit param = new MessageReqs.MessageTransmit();
        param.msgId = oid;
        param.trans_type = trans_type;
        
        // The listener is empty but must not be null, because apiAsyncPost sends nothing without a
        // listener; the response is ignored.
        sendReq(param, new BaseListener() {
        });
    }
    
    public static void sendKeepAlive(BaseListener listener) {
    	// Keep-alive sends no parameter map.
    	passportSendMap(EApi.PASSPORT_KEEPALIVE, null, listener);
    }

    public static void passportCheckExist(String passport, BaseListener listener) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("passport", passport);
        
    	passportSendMap(EApi.PASSPORT_IS_EXIST, map, listener);
    }

    public static void passportSmsCode(String mobile, BaseListener listener) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("mobile", mobile);

    	passportSendMap(EApi.PASSPORT_SEND_SMS_CODE, map, listener);
    }

    public static void passportVerifySmsCode(String mobile, String code, BaseListener listener) {
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("mobile", mobile);
        map.put("sms_code", code);

    	passportSendMap(EApi.PASSPORT_VERIFY_SMS_CODE, map, listener);
    }

    public static void passportSendMap(EApi api, Map<String, String> map, BaseListener listener) {
        PassportReqs.PassportBaseReq param = new PassportReqs.PassportBaseReq(api, map);
        sendReq(param, listener);
    }
    
    public static void communitySendMap(EApi api, Map<String, String> map, CacheConfig cacheConfig, BaseListener listener) {
    	sendMap(Config.COMMUNITY_API_IP, api, map, cacheConfig, listener);
    }
    
    public static void sendMap(String prefix, EApi api, Map<String, String> map, CacheConfig cacheConfig, BaseListener listener) {
    	sendMap(prefix, api, map, cacheConfig, false, listener);
    }

    public static void sendMap(String prefix, EApi api, Map<String, String> map, CacheConfig cacheConfig, boolean isLocalRead, BaseListener listener) {
    	// A null map is replaced by an empty one so MapReq always receives a map.
    	if ( map == null ) {
    		map = new ArrayMap<String, String>();
    	}
    	
        MapReq param = new MapReq(prefix, api, map, cacheConfig);
        sendReq(param, isLocalRead, listener);
    }
    
    public static void sendReq(BaseReq param, BaseListener listener) {
    	sendReq(param, false, listener);
    }
    
    public static void sendReq(BaseReq param, boolean isLocalRead, BaseListener listener) {
        if ( param == null ) {
            Log.e(TAG, "mReq is null");
            return;
        }
        // init is called before the route and URL are built from the request.
        param.init();

        String api = null;
        
        if ( param.isUseSafeApi() ) {
            api = EApi.CLOUD_REST.API;
            // The safe route overrides any prefix the request carried.
            param.mIpPreFix = Config.CLOUD_API_IP;
            apiAsyncPost(api, param, listener, isLocalRead);
            
        } else {
            api = param.mApi.API+".json";
            apiAsyncPost(api, param, listener, isLocalRead);
        }
    }
    
    public static JsonResponse sendReq(BaseReq param) {
    	// Uses the default timeouts from Config.
    	return sendReq(param, Config.CONNECT_TIMEOUT, Config.READ_TIMEOUT);
    }
    
    public static JsonResponse sendReq(BaseReq param, int connectTimeout, int readTimeout) {
        JsonResponse jsonResponse = null;
        if ( param == null ) {
            Log.e(TAG, "mReq is null");
            return null;
        }
        param.init();

        String api = null;
        
        if ( param.isUseSafeApi() ) {
            api = EApi.CLOUD_REST.API;
            param.mIpPreFix = Config.CLOUD_API_IP;
            
            jsonResponse = apiPost(api, param, connectTimeout, readTimeout);
        } else {
            api = param.mApi.API+".json";
            jsonResponse = apiPost(api, param, connectTimeout, readTimeout);
        }
    	
    	return jsonResponse;
    }
    
    protected static void apiAsyncGet(final String api, final BaseReq paramInfo, final BaseListener listener) {
        // The full URL with query string is stored on the request and the listener.
        final String url = paramInfo.mIpPreFix + "/" + api + "?" + paramInfo.getParamString();
        paramInfo.url = url;
        if ( listener!=null ) {
        	listener.url = url;
        	listener.param = paramInfo;
        }
        HttpUtils.httpGet(url, new HttpUtils.HttpListener() {
        	// The retry budget lives in this listener instance, which is passed again to each
        	// retried httpGet, so the count carries across attempts.
        	private int mRetryCount = paramInfo.mRetryCount;
        	
            @Override
            protected void onPreGet() {
            	// The count equals the request's budget only before any retry, so the caller's
            	// onPreGet fires once per request, not once per attempt.
            	if ( mRetryCount == paramInfo.mRetryCount ) {
	            	if ( listener != null ) {
	            		listener.onPreGet();
	            	}
            	}
            }

            @Override
            protected void onPostGet(HttpResponse httpResponse) {
            	// Each response spends one unit of budget; with a budget of 2, a 500 then a 503
            	// trigger two retries, and a third 500 finds the count at 0, leaves the loop and
            	// goes to the listener.
            	while (mRetryCount-- > 0) {
            		if ( httpResponse == null ) {
            			HttpUtils.httpGet(url, this);
            			return;
            		}

	            	// Status codes are reduced to their hundreds digit, e.g. 404 gives 4; the
	            	// no-network code -1 is kept as is.
	            	int responseRet = httpResponse.getResponseCode() >= 0 ? (int)(httpResponse.getResponseCode()/100) : httpResponse.getResponseCode();
            		switch (responseRet) {
            		case -1: //no network, retry
            		case 4: //client error, retry
            		case 5: //server error, retry
            			HttpUtils.httpGet(url, this);
            			return ;

            		default:
            			break;
            		}
            		
            		break;
				}
            	
                if ( listener != null ) {
                    listener.onPostGet(httpResponse);
                }
            }
        });
    }

    protected static void apiAsyncPost(final String api, final BaseReq paramInfo, final BaseListener listener, final boolean isLocalRead) {
        // The URL is recorded even with no listener, but everything else, including sending, only
        // happens when a listener is given.
        paramInfo.url = paramInfo.mIpPreFix + "/" + api + "?" + paramInfo.getParamString();
        
        if (listener != null) {
            listener.param = paramInfo;

            // Built from the base URL and the parameter map, not from the query-string URL
            // recorded above.
            final HttpRequest req = new HttpRequest(paramInfo.mIpPreFix + "/" + api, paramInfo.getParamMap());
            listener.httpRequest = req;

            // Per-request timeouts win; otherwise the Config defaults apply.
            req.setConnectTimeout( (paramInfo.connectTimeout == null ? Config.CONNECT_TIMEOUT : paramInfo.connectTimeout) );
            req.setReadTimeout( (paramInfo.readTimeout == null ? Config.READ_TIMEOUT : paramInfo.readTimeout) );
            
        	final long start = System.nanoTime();
        	Log.i(TAG, paramInfo.mApi.toString());
        	listener.onPreGet();

        	if ( paramInfo.getCacheConfig() != null ) {
        		paramInfo.buildCacheKey();
        		// The cache is read only when a key could be built; the cached string goes to
        		// onCacheData and the network request follows, so the listener can get both cached
        		// and fresh data.
        		if ( paramInfo.getKey() != null ) {
        			CacheMgr.getAsync(paramInfo.getCacheConfig(), String.class, new CacheMgr.CacheMgrListener() {
						
						@Override
						public <V> void onPreGet(CacheConfig cacheConfig, Class<V> valueClazz) {
							
						}
						
						@Override
						public <V> void onPostGet(CacheConfig cacheConfig, Class<V> valueClazz, V value) {
							listener.onCacheData(CacheMgr.get(paramInfo.getCacheConfig(), String.class));
							
							Log.d(TAG, paramInfo.sn + " " + paramInfo.mApi.toString() +"costtime db["+paramInfo.getKey()+"]="+(((System.nanoTime() - start))/1000/1000)+"ms");
				            
				            apiAsyncPostInner(paramInfo, listener, req, start);
						}
					});
        			
        			// Returning here avoids a second network request, since the cache callback
        			// starts it.
        			return;
        		}
        	}
        	
            apiAsyncPostInner(paramInfo, listener, req, start);
        }

    }
    
    private static void apiAsyncPostInner(final BaseReq paramInfo, final BaseListener listener, final HttpRequest req, final long start) {
        // Without internet the listener gets a synthetic response with code -1 and body "no
        // internet", and no retry is attempted.
        if ( !NetWorkUtils.hasInternet() ) {
        	HttpResponse httpResponse = new HttpResponse();
        	httpResponse.setResponseBody( "no internet" );
        	httpResponse.setResponseCode( -1 );
        	listener.onPostGet(httpResponse);
        	return ;
        }
    	
		HttpUtils.httpPost(req, new HttpUtils.HttpListener() {
        	// Same budget scheme as apiAsyncGet: one counter per listener, reused by each retried
        	// httpPost.
        	private int mRetryCount = paramInfo.mRetryCount;
        	
            @Override
            protected void onPreGet() {
            	paramInfo.mLocation = null;
            	// A location is stored on the request only for write APIs and reset to null
            	// otherwise.
            	if ( paramInfo.mApi.WRITE ) {
                	paramInfo.mLocation = LocationUtils.getLocation( );
            	}
            }

            @Override
            protected void onPostGet(HttpResponse httpResponse) {
            	// Elapsed milliseconds are measured from before any cache read, so they include
            	// retries; calls over 300 ms log as warnings.
            	final int cost = (int)((System.nanoTime() - start)/1000/1000);
	        	if (  cost > 300 ) {
	        		Log.w(TAG, paramInfo.sn + " " + paramInfo.mApi.toString() +"costtime api["+paramInfo.mRetryCount+"/"+mRetryCount+"]="+cost+"ms");
	        	} else {
	        		Log.d(TAG, paramInfo.sn + " " + paramInfo.mApi.toString() +"costtime api["+paramInfo.mRetryCount+"/"+mRetryCount+"]="+cost+"ms");
	        	}
        		
	        	// For write APIs the condition stops before the decrement, so the counter keeps
	        	// its full value.
	        	while ( !paramInfo.mApi.WRITE &&  //写的打点不重试
        				mRetryCount-- > 0) {
	        		
            		if ( httpResponse == null ) {
            			Log.e(TAG, "null reponse to retry:"+req.toString());
            			HttpUtils.httpPost(req, this);
            			return ;
            		}

            		int responseRet = httpResponse.getResponseCode() >= 0 ? (int)(httpResponse.getResponseCode()/100) : httpResponse.getResponseCode();
            		switch (responseRet) {
            		case -1: //no network, retry
            		case 4: //client error, retry
            		case 5: //server error, retry
            			Log.w(TAG, String.format("error %d to retry:%s \nreturn:%s", httpResponse.getResponseCode(), req.toString(), httpResponse.getResponseBody()));
            			HttpUtils.httpPost(req, this);
            			return ;
            		}

            		break;
				}
                
            	// Cost is converted to seconds; icost and rcost come from the body's cost and
            	// router.cost fields, defaulting to -1.
            	if ( paramInfo.mApi.isHLog() ) {
                	JSONObject jsData = JSONUtils.parseJSONObjct( httpResponse == null ? null : httpResponse.getResponseBody(), null);
                	JSONObject jsRouter = JSONUtils.getJSONObject(jsData, "router", null);
                	
            		HLogReqs.ApiInfo apiInfoReq = new HLogReqs.ApiInfo();
					apiInfoReq.cost= (float)(cost/1000.0f);
					// This equals the number of attempts: with a budget of 3, success on the first
					// reply leaves 2, giving 1; three failed retries and a fourth reply leave -1,
					// giving 4. For write APIs it is 0.
					apiInfoReq.try_num = paramInfo.mRetryCount - mRetryCount;
					apiInfoReq.api = paramInfo.mApi.ACTION;
					apiInfoReq.url = req.toString();
					apiInfoReq.icost = JSONUtils.getDouble(jsData, "cost", -1);
					apiInfoReq.rcost = JSONUtils.getDouble(jsRouter, "cost", -1);
            			
					// APIs marked for full logging always record; others record about 30 percent
					// of calls.
					if ( paramInfo.mApi.isHLogAll() ) {
						HLogCache.addHLog( apiInfoReq );
					} else if ( Math.random() <= 0.3f ) {
            			HLogCache.addHLog( apiInfoReq );
					}
				}
				
                if ( listener != null ) {
                    listener.onPostGet(httpResponse);
                }
            }
        });
    }
    
    protected static JsonResponse apiPost(final String api, final BaseReq paramInfo, int connectTimeout, int readTimeout) {
        paramInfo.url = paramInfo.mIpPreFix + "/" + api + "?" + paramInfo.getParamString();
        
        JsonResponse jsonResponse = null;
        
        try {
            if ( !NetWorkUtils.hasInternet() ) {
            	HttpResponse httpResponse = new HttpResponse();
            	httpResponse.setResponseBody( "no internet" );
            	httpResponse.setResponseCode( -1 );
            	jsonResponse = new JsonResponse(httpResponse, paramInfo);
            	return jsonResponse;
            }

        	final HttpRequest req ;
        	// Byte uploads post to the full URL with parameters in the query string; other
        	// requests use the base URL and the parameter map.
        	if ( paramInfo.mBytes != null ) {
        		req = new HttpRequest(paramInfo.url);
        		req.setUploadByte(paramInfo.mBytes);
        	} else {
        		req = new HttpRequest(paramInfo.mIpPreFix + "/" + api, paramInfo.getParamMap());
        	}

            req.setConnectTimeout( connectTimeout );
            req.setReadTimeout( readTimeout );
            
            // Request logging follows the API's own flag.
            req.isLog = paramInfo.mApi.isLog();
			HttpResponse httpResponse = HttpUtils.httpPost(req);

        	jsonResponse = new JsonResponse(httpResponse, paramInfo);
		} catch (Exception e) {
			e.printStackTrace();
			HttpResponse httpResponse = new HttpResponse();
        	httpResponse.setResponseBody( e.getClass()+ " " + e.getMessage() );
        	httpResponse.setResponseCode( -1 );
        	jsonResponse = new JsonResponse(httpResponse, paramInfo);
		}
        
        return jsonResponse;
    }
    

}
