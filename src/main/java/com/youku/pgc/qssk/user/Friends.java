/*
 * Keeps one process-wide static list of relation users. setFrends replaces its contents, casting
 * each element to RelationUser, so any other type throws partway through. getFrends returns the
 * shared list itself, so callers see later changes.
 */
package com.youku.pgc.qssk.user;

import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityResps.RelationUser;

import java.util.LinkedList;
import java.util.List;

public class Friends {
    protected static List<RelationUser> friends = new LinkedList<RelationUser>();

    public static void setFrends(List<BaseRespObj> friendlist) {
        friends.clear();
        for (BaseRespObj obj : friendlist) {
            friends.add((RelationUser) obj);
        }
    }

    public static void clearFriends() {
        friends.clear();
    }

    public static List<RelationUser> getFrends() {
        return friends;
    }
}
