/*
 * Listener with a single no-argument method; implementers receive only the notification itself.
 */
package com.zallevan.zendevo.model.interfaces;

public interface ITimerDownCallBack {
    void onTimerComplete();
}
