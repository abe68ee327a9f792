/*
 * Wraps a response whose nested Info carries the user, subscription links, avatar URL,
 * subscription URL and token, and an announcement object. The JSON key "subInfo" fills subLink and
 * "ann" fills notification. The top-level getUser, getSubLink and getGravatar read straight
 * through info without a null check, so they throw NullPointerException when no info was set.
 */
package com.ralvovio.presentation.entity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ralvovio.presentation.bean.SubLink;
import com.ralvovio.presentation.bean.User;

public class UserEntity extends ResponseEntity {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public User getUser() {
        return info.user;
    }

    public SubLink getSubLink() {
        return info.subLink;
    }

    public String getGravatar() {
        return info.gravatar;
    }



    /**
     * Info is a non-static inner class, so creating one requires an enclosing UserEntity instance.
     */
    public class Info {

        private User user;
        private String gravatar;
        @JSONField(name = "subInfo")
        private SubLink subLink;

        private String subUrl;
        private String ssrSubToken;
        @JSONField(name = "ann")
        private JSONObject notification;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public SubLink getSubLink() {
            return subLink;
        }

        public void setSubLink(SubLink subLink) {
            this.subLink = subLink;
        }

        public String getGravatar() {
            return gravatar;
        }

        public void setGravatar(String gravatar) {
            this.gravatar = gravatar;
        }

        public String getSubUrl() {
            return subUrl;
        }

        public void setSubUrl(String subUrl) {
            this.subUrl = subUrl;
        }

        public String getSsrSubToken() {
            return ssrSubToken;
        }

        public void setSsrSubToken(String ssrSubToken) {
            this.ssrSubToken = ssrSubToken;
        }

        public JSONObject getNotification() {
            return notification;
        }

        public void setNotification(JSONObject notification) {
            this.notification = notification;
        }
    }
}
