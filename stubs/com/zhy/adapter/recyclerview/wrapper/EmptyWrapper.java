/*
 * Stand-in for EmptyWrapper of the "base-rvadapter" RecyclerView adapter library
 * (com.zhy.adapter.recyclerview.wrapper), which no package registry serves. Written from this
 * project's callers: the coupon list declares a field of this type and never sets or calls it,
 * so the type has no members.
 */
package com.zhy.adapter.recyclerview.wrapper;

public class EmptyWrapper<T> {
}
