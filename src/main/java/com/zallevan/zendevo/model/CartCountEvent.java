/*
 * Carries a cart item count, fixed when the event is created.
 */
package com.zallevan.zendevo.model;

public class CartCountEvent {
    public int count;
    public CartCountEvent(int count){
        this.count = count;
    }
}
