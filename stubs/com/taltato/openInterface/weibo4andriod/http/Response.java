/*
 * Stand-in for the Sina Weibo SDK (weibo4android): not the vendor's code. Written from the calls the
 * app makes (User), with just the members it uses. No Weibo service is reached.
 */
package com.taltato.openInterface.weibo4andriod.http;

import com.taltato.openInterface.weibo4andriod.WeiboException;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The body of one reply.
 */
public class Response {
    private String text;

    /**
     * The body parsed as XML.
     */
    public Document asDocument() throws WeiboException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new WeiboException(e.getMessage() + ":" + text, e);
        }
    }
}
