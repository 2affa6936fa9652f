/*
 * Empty class with no members; an instance conveys only its type.
 */
package com.zallevan.zendevo.model;

public class UpdateUserView {
}
