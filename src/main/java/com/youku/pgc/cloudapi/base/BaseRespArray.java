/*
 * Holds a list of BaseRespObj items parsed from a JSONArray by creating one instance of the
 * element class per entry and keeping only the entries that report valid. It can also serialize
 * the list back to a JSONArray.
 */
package com.youku.pgc.cloudapi.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseRespArray implements BaseResp {
    String TAG = "BaseRespArray";

    protected JsonResponse resp;
    protected List<BaseRespObj> values = new ArrayList<BaseRespObj>();
    /**
     * Element class used by parseJSON; only the class-taking constructor sets it.
     */
    Class<? extends BaseRespObj> clazz;

    public BaseRespArray() {
    }

    public <T extends BaseRespObj> BaseRespArray(Class<? extends BaseRespObj> cls) {
        this.clazz = cls;
    }

    public <T extends BaseRespObj> BaseRespArray(List<BaseRespObj> values) {
        // Keeps the given list itself, so callers that hold it see every later change.
        this.values = values;
    }

    public List<BaseRespObj> values() {
        return values;
    }

    public void addItem(BaseRespObj obj) {
        values.add(obj);
    }

    public void clear() {
        values.clear();
    }

    public BaseRespObj last() {
        int last = values.size() - 1;
        return last < 0 ? null : values.get(last);
    }

    public JSONArray toJSON() {
        JSONArray array = new JSONArray();
        for (BaseRespObj item : values) {
            array.put(item.toJSON());
        }
        return array;
    }

    public BaseRespArray parseJSON(JSONArray array) {
        // Cleared first, so a null or empty array leaves an empty list.
        values.clear();
        if (array != null && array.length() > 0) {
            int len = array.length();
            BaseRespObj o;
            for (int i = 0; i < len; i++) {
                try {
                    // Needs an accessible no-argument constructor; an entry that fails to build or
                    // parse is logged and skipped, and the rest continue.
                    o = clazz.newInstance();
                    // The response is handed over before parsing, so the item can use it while
                    // parsing.
                    o.setJSONResp(resp);
                    o.parseJSON(array.getJSONObject(i));
                    if (o.isValid())
                        values.add(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    public String toString() {
        return values.toString();
    }

    @Override
    public void setJSONResp(JsonResponse resp) {
        this.resp = resp;
    }

}
