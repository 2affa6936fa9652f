/*
 * Callback asked to reload content after a network error.
 */
package com.zallevan.zendevo.widget.lrecycler.interfaces;

public interface OnNetWorkErrorListener {
    void reload();
}
