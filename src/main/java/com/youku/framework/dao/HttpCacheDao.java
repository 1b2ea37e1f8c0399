/*
 * Contract for storing HTTP responses by URL, reading them back one at a time or grouped by an
 * integer type, and deleting them all.
 */
package com.youku.framework.dao;

import com.youku.framework.entity.HttpResponse;

import java.util.Map;

public interface HttpCacheDao {

	HttpResponse getHttpResponse(String url);

	long insertHttpResponse(HttpResponse response);

	Map<String, HttpResponse> getHttpResponsesByType(int type);

	int deleteAllHttpResponse();

}
