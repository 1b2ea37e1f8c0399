/*
 * Holds a snapshot of network state: whether a connection exists and whether it is Wi-Fi.
 */
package com.youku.framework.events;

/**
 * 网络状态实时动态改变Event
 */
public class NetEvent {
    public boolean connected; 
    public boolean isWifi;

    public NetEvent(boolean connected, boolean isWifi) {
        this.connected = connected;
        this.isWifi = isWifi;
    }
}
