/*
 * Keeps an ordered list of CommentDto objects built from the "items" array of list responses, with
 * the server's total alongside. Both parsing and update append, so a refresh must call
 * clearComment first, or the old items stay in the list.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListDto {
    /**
     * Holds the server's count and is overwritten by each update; getCommentCount reports how many
     * comments are held locally.
     */
    public int total;
    private LinkedList<CommentDto> mCommentDtoList = new LinkedList<CommentDto>();

    public static CommentListDto getInstance(JSONObject data) {
        CommentListDto commentListDto = new CommentListDto();
        commentListDto.parse(data);
        return commentListDto;
    }

    private void parse(JSONObject data) {
        if (null != data) {
            total = JSONUtils.getInt(data, "total", 0);
            JSONArray jsonArray = JSONUtils.getJSONArray(data, "items", (JSONArray) null);
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mCommentDtoList.add(CommentDto.getInstance(JSONUtils.getArrayJSONObject(jsonArray, i, (JSONObject) null)));
                }
            }
        }
    }

    /**
     * Takes the same steps as parse: total is replaced, even by 0 when the key is absent, and new
     * items go after the existing ones.
     */
    public void update(JSONObject data) {
        if (null != data) {
            total = JSONUtils.getInt(data, "total", 0);
            JSONArray jsonArray = JSONUtils.getJSONArray(data, "items", (JSONArray) null);
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mCommentDtoList.add(CommentDto.getInstance(JSONUtils.getArrayJSONObject(jsonArray, i, (JSONObject) null)));
                }
            }
        }
    }

    public void clearComment() {
        mCommentDtoList.clear();
    }

    public List getList() {
        return mCommentDtoList;
    }

    public int getCommentCount() {
        return mCommentDtoList.size();
    }

    public CommentDto getComment(int index) {
        if (index >= 0 && index < mCommentDtoList.size()) {
            return mCommentDtoList.get(index);
        }
        return null;
    }

    /**
     * New comments go to the front, while parsed ones are appended.
     */
    public void addComment(CommentDto commentDto) {
        mCommentDtoList.add(0, commentDto);
    }

    public void addComment(JSONObject commentJson) {
        addComment(CommentDto.getInstance(commentJson));
    }

    /**
     * Out-of-range indexes are ignored.
     */
    public void delComment(int index) {
        if (index >= 0 && index < mCommentDtoList.size()) {
            mCommentDtoList.remove(index);
        }
    }

}
