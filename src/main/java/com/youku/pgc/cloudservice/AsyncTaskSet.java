/*
 * Holds an ordered list of AsyncBaseTask objects and converts it to and from a JSON array. Each
 * task is rebuilt by reflection from the class name stored in its JSON under
 * AsyncBaseTask.CLASS_NM. toJSON writes each task's own JSON in list order, parseJSON replaces the
 * whole list, and toResp turns the list into responses in reverse order.
 */
package com.youku.pgc.cloudservice;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncTaskSet {
    List<AsyncBaseTask> tasks = new ArrayList<AsyncBaseTask>();

    JSONArray toJSON() {
        JSONArray jsonArray = new JSONArray();

        for (AsyncBaseTask task : tasks) {
            jsonArray.put(task.toJSON());
        }

        return jsonArray;
    }

    /**
     * Clears the list first, so afterwards it holds only what this array yields. An entry is
     * skipped if it is not an object, if its class name is empty, or if that class cannot be
     * loaded or built by its no-argument constructor. It is also skipped if it is not an
     * AsyncBaseTask or if its own parseJSON throws. Failures are printed and the loop moves to the
     * next entry, and the method returns this for chaining.
     */
    AsyncTaskSet parseJSON(JSONArray jsonArray) {
        tasks.clear();
        if (jsonArray != null) {
            int len = jsonArray.length();
            JSONObject json;
            String classNm;

            for (int i = 0; i < len; i++) {
                json = JSONUtils.getArrayJSONObject(jsonArray, i, null);
                if (json != null) {
                    classNm = JSONUtils.getString(json, AsyncBaseTask.CLASS_NM, null);
                    if (!TextUtils.isEmpty(classNm)) {
                        try {
                            Class<?> taskClass = Class.forName(classNm);
                            Object obj = taskClass.newInstance();
                            if (obj instanceof AsyncBaseTask) {
                                AsyncBaseTask task = (AsyncBaseTask) obj;
                                task.parseJSON(json);
                                tasks.add(task);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return this;
    }

    /**
     * Returns null, not an empty list, when there are no tasks. Inserting each response at index 0
     * reverses the order, so tasks A, B, C give responses C, B, A.
     */
    List<BaseRespObj> toResp() {
        List<BaseRespObj> resps = null;

        if (tasks != null && tasks.size() != 0) {
            resps = new ArrayList<BaseRespObj>();
            for (AsyncBaseTask task : tasks) {
                // 倒序加入
                resps.add(0, task.toResp());
            }
        }

        return resps;
    }
}
