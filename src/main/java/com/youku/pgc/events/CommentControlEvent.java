/*
 * Pairs an action on a comment (report, copy or delete) with that comment and its list position.
 * It carries data only and has no behaviour.
 */
package com.youku.pgc.events;

import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;

/**
 * 评论控制事件
 */
public class CommentControlEvent {
    public enum EAction {
        COMMENT_REPORT, //评论举报
        COMMENT_COPY, //评论复制
        COMMENT_DELETE //评论删除
    }
    public EAction action;
    public Arguments args;
    public CommentControlEvent(EAction action,Arguments args){
        this.action=action;
        this.args=args;
    }
    
    /**
     * The position travels with the comment so whoever handles the event can address the matching
     * row.
     */
    public static class Arguments {
        public CommentDto commentDto;
        public int position;
        public Arguments(CommentDto commentDto, int position){
            this.commentDto=commentDto;
            this.position=position;
        }
    }
}
