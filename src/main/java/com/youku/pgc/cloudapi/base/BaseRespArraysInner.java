/*
 * Base for responses that gather items from several arrays. The values list is shared with the
 * array wrapper, so toBaseRespArray calls values() to let the subclass fill the list and then
 * returns that wrapper.
 */
package com.youku.pgc.cloudapi.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseRespArraysInner implements BaseResp {
    String TAG = "BaseRespArraysInner";

    protected JsonResponse resp;
    protected List<BaseRespObj> values = new ArrayList<BaseRespObj>();
    /**
     * Wraps the same list object as values, not a copy.
     */
    protected BaseRespArray array = new BaseRespArray(values);

    public abstract JSONObject toJSON();

    public abstract BaseRespArraysInner parseJSON(JSONObject data);

    public abstract List<BaseRespObj> values();

    public BaseRespArray toBaseRespArray() {
        values();
        return array;
    }

    public String toString() {
        return toJSON().toString();
    }

    @Override
    public void setJSONResp(JsonResponse resp) {
        this.resp = resp;
    }
}
