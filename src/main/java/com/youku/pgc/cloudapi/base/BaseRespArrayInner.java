/*
 * Parses a JSONObject whose "items" array holds the elements, storing them in an inner
 * BaseRespArray and returning the raw object from toJSON. Each element is created reflectively,
 * given the response and parsed, and kept only if it reports valid.
 */
package com.youku.pgc.cloudapi.base;

import com.youku.framework.utils.JSONUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseRespArrayInner implements BaseResp {
    String TAG = "BaseRespArray";

    protected JsonResponse resp;
    protected BaseRespArray value;
    protected BaseRespObj data;
    private JSONObject json;
    Class<? extends BaseRespObj> clazzItem;

    public <T extends BaseRespObj> BaseRespArrayInner(Class<? extends BaseRespObj> clazzItem) {
        value = new BaseRespArray(clazzItem);
        this.clazzItem = clazzItem;
    }

    public BaseRespArray value() {
        return value;
    }

    public JSONObject toJSON() {
        return json;
    }

    public BaseRespArrayInner parseJSON(JSONObject data) {
        // The list is cleared and the object stored before "items" is checked, so a missing array
        // returns null with an empty list while toJSON still returns the input.
        value.clear();
        json = data;
        JSONArray modules = JSONUtils.getJSONArray(data, "items", null);
        if(modules == null)
            return null;
        BaseRespObj respData;
        for (int i = 0; i < modules.length(); i++) {
            try {
                // getConstructor finds only a public no-argument constructor; any reflection
                // failure skips that element.
                respData = clazzItem.getConstructor().newInstance();
                respData.setJSONResp(resp);
                respData.parseJSON(JSONUtils.getArrayJSONObject(modules, i, null));
                if (respData.isValid())
                    value.addItem(respData);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public String toString() {
        return value.toString();
    }

    @Override
    public void setJSONResp(JsonResponse resp) {
        this.resp = resp;
    }

}
