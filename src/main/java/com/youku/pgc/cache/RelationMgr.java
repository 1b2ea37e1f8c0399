/*
 * Keeps follow relations in step between a database store (RelationDao) and an in-memory layer
 * (RelationMemApi), and sends follow and unfollow requests through CloudApi. Lookups by uid try
 * memory first and, on a miss, fill memory from the database. add writes both layers, while addAll
 * and get touch only the database. follow and unfollow can answer from the stored state when
 * Config.isCacheFriends is set, and otherwise pass the server outcome to the caller's listener;
 * notifyChange posts a RELATION_CHANGE intent on the EventBus.
 */
package com.youku.pgc.cache;

import android.content.Intent;
import android.text.TextUtils;

import com.youku.pgc.cache.db.RelationDao;
import com.youku.pgc.cache.mem.RelationMemApi;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityResps.RelationUser;
import com.youku.pgc.cloudapi.community.relation.RelationReqs.RelationCreate;
import com.youku.pgc.cloudapi.community.relation.RelationReqs.RelationDestroy;
import com.youku.pgc.cloudapi.community.relation.RelationResqs.RelationCreateResp;
import com.youku.pgc.constant.Broadcast;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RelationMgr {
    private static final String TAG = RelationMgr.class.getSimpleName();


    public static boolean add(RelationUser rUser) {
        // The upsert's result is returned, and the memory add runs whether or not the upsert
        // succeeded.
        boolean ret = RelationDao.upsert(rUser);
        RelationMemApi.add(rUser);
        return ret;
    }

    public static boolean addAll(List<RelationUser> rUsers) {
        // Writes the database only, so memory learns of these relations when getByUid later loads
        // them.
        boolean ret = RelationDao.addAll(rUsers);
        return ret;
    }

    public static RelationUser get(Long rid) {
        // Reads the database directly, skipping the memory layer.
        return RelationDao.get(rid);
    }

    public static RelationUser getByUid(String uid) {
        RelationUser rUser = RelationMemApi.getByUid(uid);
        if(rUser == null) {
            rUser = RelationDao.getByUid(uid);
            // Passes the database result to memory even when it is null because no row exists.
            RelationMemApi.add(rUser);
        }

        return rUser;
    }


    public static boolean delete(Long sid) {
        // sid+"" turns, for example, 42 into "42" for the String-keyed memory delete, while the
        // database gets the Long overload.
        RelationMemApi.delete(sid+"");
        return RelationDao.delete(sid);
    }



    public static boolean delete(String uid) {
        RelationMemApi.delete(uid);
        return RelationDao.delete(uid);
    }



    public static List<RelationUser> list(Integer type, Long sidBottom, Long sidTop, Integer limit) {
        return RelationDao.list(type, sidBottom, sidTop, limit);
    }

    public static boolean isFollow(String uid) {
        boolean result = false;
        // A null or empty uid gives false without any lookup, and a uid with no stored relation
        // also gives false.
        if(!TextUtils.isEmpty(uid)) {
            RelationUser rOld = getByUid(uid);
            if(rOld != null) {
                result = rOld.isFollow();
            }
        }

        return result;
    }

    public static boolean isFriends(String uid) {
        boolean result = false;
        if(!TextUtils.isEmpty(uid)) {
            RelationUser rOld = getByUid(uid);
            if(rOld != null) {
                result = rOld.isFriends();
            }
        }

        return result;
    }

    /** 关注 */
    public static void follow(final String uid, final BaseListener uiListener) {
        // A missing uid or listener ends the call silently, with no callback at all.
        if(TextUtils.isEmpty(uid)) return;
        if(uiListener == null) return;

        // With friend caching on, an already-followed uid reports success without a network
        // request.
        if(Config.isCacheFriends) {
            if(isFollow(uid)) {
                uiListener.onSuccess();
                return;
            }
        }

        RelationCreate req = new RelationCreate();
        // The request takes a uid array, and only this one uid is added to it.
        req.friend_uid_array.add(uid);

        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public ErrorCode OnRespData(JsonResponse jsonResponse) {
                // The response's error code is returned unchanged; the loop below only refreshes
                // the type and conversation of each returned relation.
                super.OnRespData(jsonResponse);
                ErrorCode retCode = jsonResponse.mErrorCode;

                if(jsonResponse.mResq instanceof BaseRespArray) {
                    BaseRespArray respArray = (BaseRespArray)jsonResponse.mResq;
                    for (BaseRespObj resp : respArray.values()) {
                        // Only RelationCreateResp items with a non-null relation are refreshed,
                        // and other items are skipped.
                        if(resp instanceof RelationCreateResp) {
                            RelationUser rUser = ((RelationCreateResp) resp).relation;
                            if(rUser != null) {
                                rUser.refreshType();
                                rUser.refreshConversation();
                            }
                        }
                    }
                }

                return retCode;
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                uiListener.onSuccess();
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                super.onFailed(retCode);
                uiListener.onFailed(retCode);
            }
        });
    }

    /** 取消关注 */
    public static void unFollow(final String uid, final BaseListener uiListener) {
        if(TextUtils.isEmpty(uid)) return;
        if(uiListener == null) return;

        // Looked up before the request so the success callback can update this same object; it may
        // be null.
        final RelationUser rOld = getByUid(uid);
        if(Config.isCacheFriends) {
            if(rOld != null) {
                // Short-circuits only when a stored relation exists and is not followed; an
                // unknown uid still goes to the server.
                if(!rOld.isFollow()) {
                    uiListener.onSuccess();
                    return;
                }
            }
        }

        RelationDestroy req = new RelationDestroy();
        req.friend_uid = uid;
        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // With no prior relation nothing local changes, but the caller still gets success.
                if(rOld != null) {
                    rOld.unFollow();
                    rOld.refreshConversation();
                }
                uiListener.onSuccess();
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                super.onFailed(retCode);
                uiListener.onFailed(retCode);
            }
        });
    }


    public static void notifyChange(RelationUser rNew, RelationUser rOld) {
        // If both are null, nothing is posted. Removal or addition always posts.
        if(rNew != null || rOld != null) {
            if(rNew == null) {//删除
                EventBus.getDefault().post(new Intent(Broadcast.RELATION_CHANGE));
            } else if(rOld == null) {//新增
                EventBus.getDefault().post(new Intent(Broadcast.RELATION_CHANGE));
            } else if(rNew.uid.equals(rOld.uid)) {
                // For the same uid, a type change posts and an unchanged type posts nothing.
                if(!rNew.type.equals(rOld.type)) {
                    EventBus.getDefault().post(new Intent(Broadcast.RELATION_CHANGE));
                }
            }
        }
    }
}
