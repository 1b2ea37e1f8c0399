package com.youku.pgc.cloudapi.base;

/**
 * 数据返回结构类
 */
public interface BaseResponse {

    /**
     * Common shape of a response: a code, its description and the data.
     */
    public int getErrorCode();// 返回码
    public String getMessage();// 返回码描述
    public Object getListData(); // 数据返回结果

}
