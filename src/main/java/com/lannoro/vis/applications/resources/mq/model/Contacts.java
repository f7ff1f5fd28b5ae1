/*
 * Contact record with an id, image and name, read and written only through Lombok-generated
 * getters and setters.
 */
package com.lannoro.vis.applications.resources.mq.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 联系人（数据库 Contacts.contactContext 中保存其 JSON）
 */
@Getter
@Setter
public class Contacts {
    private String fid;
    private String img;
    /** 显示名 */
    private String avatar;
}
