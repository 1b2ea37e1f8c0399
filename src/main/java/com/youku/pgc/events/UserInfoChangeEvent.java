package com.youku.pgc.events;

/**
 * 处理个人信息变更相关的事件
 *
 */
public class UserInfoChangeEvent {
}
