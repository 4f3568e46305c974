/*
 * Stand-in for the Sina Weibo SDK (weibo4android): not the vendor's code and no Weibo service is
 * reached. Sign-in hands out a local token for the entered name; updateStatus posts nowhere and
 * returns a Status with a fresh id.
 */
package com.taltato.openInterface.weibo4andriod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Weibo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private static long lastStatusId = 0;

    private String token = "";
    private String tokenSecret = "";

    public Weibo() {
    }

    /**
     * Signs in with a user name and password: the user gets a fresh local token and secret, which
     * this Weibo then uses.
     */
    public User login(String name, String password) throws WeiboException {
        name = name.trim();
        setToken(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
        User user = new User();
        user.setId(String.valueOf(name.hashCode() & 0x7fffffff));
        user.setScreenName(name);
        user.setGender("n");
        user.setProvince("");
        user.setCity("");
        user.setLocation("");
        user.setURL("");
        user.setProfileImageURL("");
        user.setCreatedAt_up(new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).format(new Date()));
        user.setToken(token);
        user.setTokenSceret(tokenSecret);
        return user;
    }

    public void setToken(String token, String tokenSecret) {
        this.token = token == null ? "" : token;
        this.tokenSecret = tokenSecret == null ? "" : tokenSecret;
    }

    /**
     * Posts nowhere.
     */
    public Status updateStatus(String text) throws WeiboException {
        synchronized (Weibo.class) {
            long id = Math.max(System.currentTimeMillis(), lastStatusId + 1);
            lastStatusId = id;
            return new Status(id);
        }
    }
}
