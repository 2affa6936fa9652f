/*
 * Stand-in for ConsultSource of the Qiyu customer-service SDK (com.qiyukf.unicorn.api), a hosted
 * chat service that is not rebuilt here and that no package registry serves. Written from this
 * project's callers: where a chat was asked for (a page link, its title and a custom note).
 */
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
