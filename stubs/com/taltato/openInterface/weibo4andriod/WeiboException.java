/*
 * Stand-in for the Sina Weibo SDK (weibo4android): not the vendor's code. Written from the calls the
 * app makes, with just the members it uses. No Weibo service is reached.
 */
package com.taltato.openInterface.weibo4andriod;

/**
 * The checked exception of the Weibo stand-in.
 */
public class WeiboException extends Exception {
    private static final long serialVersionUID = 1L;

    public WeiboException(String msg) {
        super(msg);
    }

    public WeiboException(String msg, Exception cause) {
        super(msg, cause);
    }
}
