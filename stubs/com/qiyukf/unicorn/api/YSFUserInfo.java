/*
 * Stand-in for YSFUserInfo of the Qiyu customer-service SDK (com.qiyukf.unicorn.api), a hosted
 * chat service that is not rebuilt here and that no package registry serves. Written from this
 * project's callers: the user info they hand to Unicorn.setUserInfo.
 */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    /** A JSON array of {key, value} or {key, hidden} entries about the user. */
    public String data;
}
