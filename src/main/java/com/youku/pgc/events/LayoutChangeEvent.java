package com.youku.pgc.events;

/**
 * 处理布局变化相关的事件
 *
 */
public class LayoutChangeEvent {
}
