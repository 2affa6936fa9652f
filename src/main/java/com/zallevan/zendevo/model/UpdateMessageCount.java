/*
 * Holds one public count, zero on construction, that callers assign afterward.
 */
package com.zallevan.zendevo.model;

public class UpdateMessageCount {
    public int count;

    public UpdateMessageCount() {
        count = 0;
    }
}
