/*
 * Base for a single parsed response item. parseJSON keeps only a weak reference to its source
 * JSON, and toString prints that JSON while it is still reachable and otherwise falls back to
 * toJSON. The defaults are view type 0, always valid, and a null object id, so object-id lookups
 * find nothing unless a subclass overrides getObjectId.
 */
package com.youku.pgc.cloudapi.base;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseRespObj implements BaseResp {

    protected WeakReference<JSONObject> jsonRef;
    protected JsonResponse resp;
    protected JSONObject json;
    protected int specialRes = 3;

    public abstract JSONObject toJSON();

    public BaseRespObj parseJSON(JSONObject json) {
        jsonRef = new WeakReference<JSONObject>(json);
        return this;
    }

    public int getViewType() {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public String toString() {
        // Once the source JSON has been collected, subclasses must supply a working toJSON.
        if (jsonRef != null && jsonRef.get() != null)
            return jsonRef.get().toString();
        else
            return toJSON().toString();
    }

    public boolean isValid() {
        return true;
    }

    public boolean isNeedShow() {
        return isValid();//是否有效显示
    }

    public String getObjectId() {
        return null;
    }

    @Override
    public void setJSONResp(JsonResponse resp) {
        this.resp = resp;
    }

}
