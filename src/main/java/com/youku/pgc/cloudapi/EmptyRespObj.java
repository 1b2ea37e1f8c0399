/*
 * Response object that carries only a resource id and a view type, 0 unless given. It serializes
 * to an empty JSON object and ignores the JSON passed to parseJSON.
 */
package com.youku.pgc.cloudapi;

import com.youku.pgc.cloudapi.base.BaseRespObj;

import org.json.JSONObject;

public class EmptyRespObj extends BaseRespObj{
    public Integer resid;
    public int viewType = 0;
    
    public EmptyRespObj(Integer resid) {
        this(resid, 0);
    }
    
    public EmptyRespObj(Integer resid, int type) {
        this.resid = resid;
        this.viewType = type;
    }
    
    @Override
    public JSONObject toJSON() {
        return new JSONObject();
    }

    @Override
    public BaseRespObj parseJSON(JSONObject json) {
        return this;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
