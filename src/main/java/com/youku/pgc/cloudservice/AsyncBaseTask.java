/*
 * Base for network tasks that are stored as DB cache entries and driven by AsyncTaskMgr. execute
 * runs the subclass's execute2 once, until a failure clears the flag. sendReq hands a request to
 * CloudApi and routes the reply: parsed data goes into localResp, success removes the task and
 * starts the next one, and failure goes into the retry logic. toJSON and parseJSON tag subclass
 * data with the class name, so stored data is only restored into the same class.
 */
package com.youku.pgc.cloudservice;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cache.EDefines;
import com.youku.pgc.cache.ICacheDto;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 异步任务抽象
 */
public abstract class AsyncBaseTask implements ICacheDto {
	static String TAG = AsyncBaseTask.class.getSimpleName();
	static String CLASS_NM = "classNm";
	String cacheKey;
	String taskKey;
	/**
	 * The runtime subclass name, written into JSON and compared on restore.
	 */
	String classNm = getClass().getName();
	BaseRespObj localResp;
	BaseRespObj serverResp;
	/**
	 * Guards against a second run; OnExecuteFail resets it so execute can run the task again.
	 */
	boolean isExecuted = false;
	/**
	 * Counts failures over the task's lifetime and is never reset.
	 */
	int tryTime = 0;
	@SuppressWarnings("unchecked")
	@Override
	public <K> K getKey()
	{
		return (K) cacheKey;
	}
	@Override
	public EDefines.EStoreType getStoreType()
	{ 
		return EDefines.EStoreType.STORE_DB;
	}
 
	public void execute() {
		if (!isExecuted) {
			isExecuted = true;
			execute2();
		}
	}

	protected abstract void execute2();

	public JSONObject toJSON() {
		JSONObject object = toJSON2();
		if (object != null) {
			try {
				object.put(CLASS_NM, classNm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	protected abstract JSONObject toJSON2();

	public AsyncBaseTask parseJSON(JSONObject json) {
		AsyncBaseTask task = this;
		if (json != null) {
			String nm = JSONUtils.getString(json, CLASS_NM, null);
			// A missing or different classNm only logs, and returns this without parsing the data.
			if (!classNm.equals(nm)) {
				Log.e(TAG, nm + " not match " + classNm);
			} else {
				task = parseJSON2(json);
			}
		}
		return task;
	}

	protected abstract AsyncBaseTask parseJSON2(JSONObject json);

	public BaseRespObj toResp() {
		// Kept because OnResp later parses the server reply into this same object; if toResp was
		// never called, the reply is not stored.
		localResp = toResp2();
		return localResp;
	}

	protected abstract BaseRespObj toResp2();
  
	void sendReq(BaseReq req) { 
		CloudApi.sendReq(req, new BaseListener() { 
			@Override
			public ErrorCode OnRespData(JsonResponse resp) {
				// Fills localResp from the reply data before the base listener handles it.
				OnResp(resp);
				return super.OnRespData(resp);
			}
			
			@Override
			public void onSuccess() { 
				OnExecuteSuccess();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				OnExecuteFail();
			}
		});
	}

	void OnResp(JsonResponse resp) {
		if (resp != null && localResp != null) {
			localResp.parseJSON((JSONObject) resp.mObjData);
		}
	}

	void OnExecuteSuccess() {
		AsyncTaskMgr.removeTask(this);
		AsyncTaskMgr.executeNext();
	}

	void OnExecuteFail() { 
		isExecuted = false; 
		// Offline, the task stays in the list and only the manager flag is released, so a later
		// executeAll can run it again.
		if (!NetWorkUtils.hasInternet()) { //no internet, execute when network is ok 
			AsyncTaskMgr.unlock();//TODO:监听网络变化
		} else {
			// tryTime is post-incremented, so the first six failures retry and the seventh drops
			// the task. Retries 1 to 3 sleep 50, 100 and 150 ms on the calling thread; retries 4
			// to 6 run at once.
			if (tryTime++ < 6) {
				if (tryTime <= 3) {
				try {
					Thread.sleep(tryTime * 50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}}
				execute();
			}else{ //失败多次就丢弃
				AsyncTaskMgr.removeTask(this);
				AsyncTaskMgr.executeNext();
			}
		}
	}
}
