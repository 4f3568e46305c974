/*
 * Stand-in for the Sina Weibo SDK (weibo4android): not the vendor's code. Written from the calls the
 * app makes (User), with just the members it uses. No Weibo service is reached.
 */
package com.taltato.openInterface.weibo4andriod;

import com.taltato.openInterface.weibo4andriod.http.Response;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of the reply objects: helpers that read child elements of an XML reply.
 */
public class WeiboResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public WeiboResponse() {
    }

    public WeiboResponse(Response res) {
    }

    /**
     * Throws when the element's name is not one of the given names.
     */
    protected static void ensureRootNodeNameIs(String[] rootNames, Element elem) throws WeiboException {
        String name = elem.getNodeName();
        for (int i = 0; i < rootNames.length; i++) {
            if (rootNames[i].equals(name)) {
                return;
            }
        }
        throw new WeiboException("Unexpected root node name:" + name);
    }

    /**
     * Text of the first child element with this name, "" when there is none.
     */
    protected static String getChildText(String str, Element elem) {
        NodeList nodes = elem.getElementsByTagName(str);
        if (nodes.getLength() == 0 || nodes.item(0).getTextContent() == null) {
            return "";
        }
        return nodes.item(0).getTextContent().trim();
    }

    /**
     * The child's text as an int, -1 when it is missing or not a number.
     */
    protected static int getChildInt(String str, Element elem) {
        try {
            return Integer.parseInt(getChildText(str, elem));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected static Date getChildDate(String str, Element elem) throws WeiboException {
        return parseDate(getChildText(str, elem), "EEE MMM dd HH:mm:ss z yyyy");
    }

    protected static Date parseDate(String str, String format) throws WeiboException {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            throw new WeiboException("Unexpected date format(" + str + ")", e);
        }
    }
}
