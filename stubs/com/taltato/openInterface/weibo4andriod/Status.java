/*
 * Stand-in for the Sina Weibo SDK (weibo4android): not the vendor's code. Written from the calls the
 * app makes, with just the members it uses. No Weibo service is reached.
 */
package com.taltato.openInterface.weibo4andriod;

import java.util.Date;

/**
 * One posted status, as Weibo.updateStatus returns it.
 */
public class Status extends WeiboResponse {
    private static final long serialVersionUID = 1L;
    private long id;
    private String text;
    private Date createdAt;

    Status(long id, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.createdAt = createdAt;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
