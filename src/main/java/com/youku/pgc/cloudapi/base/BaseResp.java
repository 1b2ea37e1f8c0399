/*
 * Lets parsed response objects receive the JsonResponse they came from.
 */
package com.youku.pgc.cloudapi.base;

public interface BaseResp {

    public void setJSONResp(JsonResponse resp);

}
