/*
 * Stand-in for Unicorn of the Qiyu customer-service SDK (com.qiyukf.unicorn.api), a hosted chat
 * service that is not rebuilt here and that no package registry serves. Written from this
 * project's callers. A plain stand-in that lets the code run: it takes the user info and the
 * consult source the app builds and keeps the last of each, and opens no chat.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    /** The user info last handed over, as the hosted service would have received it. */
    public static YSFUserInfo userInfo;
    /** The title and source of the last chat asked for. */
    public static String serviceTitle;
    public static ConsultSource consultSource;

    private Unicorn() {
    }

    /** Always available here: the stand-in needs no set-up. */
    public static boolean isServiceAvailable() {
        return true;
    }

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    /** Takes the request; the chat itself is hosted elsewhere and no screen opens. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        serviceTitle = title;
        consultSource = source;
    }
}
