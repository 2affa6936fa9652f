/*
 * Empty class with no fields; an instance carries meaning through its type alone.
 */
package com.zallevan.zendevo.model;

public class PermissionChangeEvent {
}
