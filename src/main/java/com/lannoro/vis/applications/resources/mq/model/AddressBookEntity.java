package com.lannoro.vis.applications.resources.mq.model;

import lombok.Getter;

/**
 * 通讯录
 */
public class AddressBookEntity {

    /**
     * 好友状态（API.friendsStatus 的结果）：0 还不是好友，1 拉黑，2 好友
     */
    @Getter
    public static class AbFriends {
        private int status;
    }
}
