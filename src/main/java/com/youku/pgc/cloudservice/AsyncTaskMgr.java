/*
 * Keeps pending tasks in a FIFO list and, grouped by task key, in AsyncTaskSet objects, so list
 * screens can add unsent content through getTaskContent. addTask queues a task and runs it at once
 * when online. executeAll takes the flag, runs the head of the list on a new thread, and each
 * task's success or final failure removes it and runs the next head, until the list is empty and
 * the flag is cleared. All list and map access is synchronized on lock; tasks run outside it.
 */
package com.youku.pgc.cloudservice;

import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.comment.CommentReqs;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** 
 * 异步任务的管理者
 */
public class AsyncTaskMgr {
	private static List<AsyncBaseTask> list = new LinkedList<AsyncBaseTask>();
	/**
	 * Maps a task key to the set of pending tasks shown under that key; each queued task is in
	 * both this map and list.
	 */
	private static Map<String, AsyncTaskSet> tasks = new HashMap<String, AsyncTaskSet>();
	
	private static Object lock = new Object();
	/**
	 * A flag, not a monitor: it marks a drain pass started by executeAll.
	 */
	private static boolean isLock = false;
	
	public static void addTask(String taskKey, AsyncBaseTask task) {
		if (task != null && taskKey != null) {
			task.taskKey = taskKey;
			synchronized (lock) {
				AsyncTaskSet taskSet = tasks.get(taskKey);
				if (taskSet == null) {
					taskSet = new AsyncTaskSet();
					tasks.put(taskKey, taskSet);
				}
				list.add(task);
				taskSet.tasks.add(task);
			}
			// Runs at once when online, regardless of the isLock flag; offline tasks wait for a
			// later executeAll.
			if (NetWorkUtils.hasInternet()) {
				task.execute();
			}
		}
	}
 
	/**
	 * trigger to execute pending task
	 */
	public static void executeAll() {
		if (lock()) { //unlock when all tasks are done
			if (NetWorkUtils.hasInternet()) { 
				new Thread(new Runnable() {
					@Override
					public void run() {
						//TODO:try to consume all the task if it is still in the pending list
						executeNext();
					}
				}).start();
				
			} else {//no internet, execute when NW is ok
				unlock();
			}
		}
	}

	/**
	 * execute  task
	 * <br>
	 * 执行下一个的时机：1.成功后 2.不满足执行条件
	 */
	static void executeNext() { //TODO:所有的任务顺序执行
		AsyncBaseTask head = null;
		synchronized (lock) {
			if (list.size() > 0) {
				// Only the head is read; a task removes itself on success or final failure, so the
				// next call sees the one after it.
				head = list.get(0);
			}
		}
		if (head != null) {
			// execute does nothing if the head is already marked as executed.
			head.execute(); 
		} else {
			// An empty list ends the drain by releasing the flag.
			unlock();
		}
	}

	/**
	 * lock
	 * @return is locked success
	 */
	static boolean lock() {
		synchronized (lock) {
			if (isLock) {
				return false;
			} else {
				// The assignment yields true, the value that reports the flag was taken.
				return isLock = true;
			}
		}
	}

	static void unlock() {
		synchronized (lock) {
			isLock = false;
		}
	}

	public static List<BaseRespObj> getTaskContent(BaseReq req) {
		return getTaskContent(getTaskKey(req));
	}
	
	/**
	 * return task content
	 */
	public static List<BaseRespObj> getTaskContent(String taskKey) {
		// Stays null when the key is null or nothing is pending under it.
		List<BaseRespObj> resp = null;
		if (taskKey != null) {
			synchronized (lock) {
				AsyncTaskSet taskSet = tasks.get(taskKey);
				if (taskSet != null) {
					resp = taskSet.toResp();
				}
			}
		}
		return resp;
	}

	/**
	 * Message lists and relation timelines share the message-post key. Reply lists append the
	 * comment id and comment lists the message id: a ReplyItemList with cmt_id "42" maps to
	 * COMMENT_LIST_REPLY.ACTION + "42". Other requests get null.
	 */
	protected static String getTaskKey(BaseReq req) {
		if (req instanceof MessageReqs.MessageList)
		{
			return EApi.MESSAGE_POST.ACTION;
		} else if (req instanceof RelationReqs.RelationTimeline) {
			return EApi.MESSAGE_POST.ACTION;
		} else if (req instanceof CommentReqs.ReplyItemList) { //获取该评论的全部回复
			return EApi.COMMENT_LIST_REPLY.ACTION + ((CommentReqs.ReplyItemList) req).cmt_id;
		} else if (req instanceof CommentReqs.CommentItemList) { //获取该消息的全部评论
			return EApi.COMMENT_POST.ACTION + ((CommentReqs.CommentItemList) req).msg_id;
		}
		return null;
	}
  
	public static void removeTask(AsyncBaseTask task) {
		synchronized (lock) {
			list.remove(task);
			AsyncTaskSet taskSet = tasks.get(task.taskKey);
			if (taskSet != null) {
				taskSet.tasks.remove(task);
				// An emptied set is dropped so the key no longer returns content.
				if (taskSet.tasks.size() == 0) {
					tasks.remove(task.taskKey);
				}
			}
		}
	}
	public static void removeTask(BaseRespObj task)
	{
		
	}
}
