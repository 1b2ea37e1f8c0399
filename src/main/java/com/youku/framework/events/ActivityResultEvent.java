/*
 * Carries an activity result as a plain event object holding the result code, an action constant,
 * a hash and the returned Intent. SET_AVATAR and SET_BACKGROUND are the action values defined
 * here, and toString prints all four fields.
 */
package com.youku.framework.events;

import android.content.Intent;

public class ActivityResultEvent {
    public static final int SET_AVATAR = 0x1;  // 头像设置
    public static final int SET_BACKGROUND = 0x3;  // 背景设定

    public int result;

    public int action;

    public int hash;

    public Intent data;

    public ActivityResultEvent(int result, int action, int hash, Intent data) {
        this.result = result;
        this.action = action;
        this.hash = hash;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ActivityResultEvent{" +
                "result=" + result +
                ", action=" + action +
                ", hash='" + hash + '\'' +
                ", data=" + data +
                '}';
    }
}
