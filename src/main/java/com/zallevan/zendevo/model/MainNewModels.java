package com.zallevan.zendevo.model;

import java.io.Serializable;

/**
 * 首页消息model
 */
public class MainNewModels implements Serializable {
}
