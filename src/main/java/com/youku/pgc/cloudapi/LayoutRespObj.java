/*
 * Response object holding a resource id and a view type; its JSON is always empty. A null viewType
 * makes getViewType throw on unboxing.
 */
package com.youku.pgc.cloudapi;

import com.youku.pgc.cloudapi.base.BaseRespObj;

import org.json.JSONObject;

public class LayoutRespObj extends BaseRespObj {
    public Integer resid;
    public Integer viewType = 1;
    
    public LayoutRespObj(Integer resid, Integer viewType) {
        this.resid = resid;
        this.viewType = viewType;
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
