/*
 * Plain holder of four public strings, title, desc, link and img, assigned by callers.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

public class ShareInfoModel implements Serializable {
    public String title;
    public String desc;
    public String link;
    public String img;
}
