/*
 * Stand-in for the Sina Weibo SDK (weibo4android): not the vendor's code. Written from the calls the
 * app makes, with just the members it uses. No Weibo service is reached.
 */
package com.taltato.openInterface.weibo4andriod;

/**
 * One posted status, as Weibo.updateStatus returns it.
 */
public class Status extends WeiboResponse {
    private static final long serialVersionUID = 1L;
    private long id;

    Status(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
