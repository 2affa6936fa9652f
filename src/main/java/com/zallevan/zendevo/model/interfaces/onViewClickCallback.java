/*
 * Listener with three methods, each receiving only an int position.
 */
package com.zallevan.zendevo.model.interfaces;

public interface onViewClickCallback {
    void onEditClick(int position);
    void onDeleteClick(int position);
    void onSetDefaultClick(int position);
}
