/*
 * Holds one user's profile, filled either from a response element (XML) or a JSON object, plus
 * extra local fields (province, city, token, token secret, upload flag) that are read from a
 * database cursor row. Each constructor picks one init path, and the two paths differ: the XML
 * path checks the root element name and stores the Weibo reference, while the JSON path
 * URL-encodes several strings and also keeps the raw created_at text. Both paths store creation
 * time twice: createdAt holds epoch seconds as a decimal string and createdAtDate holds the parsed
 * Date.
 */
package com.taltato.openInterface.weibo4andriod;

import android.database.Cursor;

import com.taltato.openInterface.weibo4andriod.http.Response;
import com.taltato.openInterface.weibo4andriod.org.json.JSONObject;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * A data class representing Basic user information element
 */
public class User extends WeiboResponse implements Serializable {
    private static final long serialVersionUID = -6345893237975349030L;
    private int id;
    private String name = "";
    private String screenName = "";
    private String location = "";
    private String description = "";
    private String profileImageUrl = "";
    private String url = "";
    private String gender;
    private int friendsCount;
    private String createdAt;
    private Date createdAtDate;
    private int followersCount;
    /**
     * Element names accepted as the root by the XML init, checked through ensureRootNodeNameIs
     * before any child is read.
     */
    static final String[] POSSIBLE_ROOT_NAMES = {"user", "sender", "recipient", "retweeting_user"};
    // 用户入库信息
    private String province = "";
    private String city = "";
    private String token = "";
    private String tokenSceret = "";
    /**
     * Raw created_at text as received in JSON, or column 8 of a cursor row; the XML init never
     * sets it, so it stays null on that path.
     */
    private String createdAt_up;
    private int isUpLoad = 0;     //入库状态 如果已入库就是1 ，没入库就是0
    private Weibo weibo;

    /*package*/
    User(Response res, Weibo weibo) throws WeiboException {
        super(res);
        Element elem = res.asDocument().getDocumentElement();
        init(elem, weibo);
    }

    /**
     * Uses an element the caller has already located; the response is only handed to the
     * superclass.
     */
    User(Response res, Element elem, Weibo weibo) throws WeiboException {
        super(res);
        init(elem, weibo);
    }

    /**
     * A null json skips init entirely, leaving every field at its declared default instead of
     * throwing.
     */
    User(JSONObject json) throws WeiboException {
        init(json);
    }

    public User() {
    }

    private void init(JSONObject json) throws WeiboException {
        if (json != null) {
            try {
                id = json.getInt("id");
                // name, screenName, location, profileImageUrl and url are URL-encoded as UTF-8 (so
                // "a b" is stored as "a+b"), while description, gender, province and city are
                // stored as received.
                name = URLEncoder.encode(json.getString("name"), "UTF-8");
                screenName = URLEncoder.encode(json.getString("screen_name"), "UTF-8");
                location = URLEncoder.encode(json.getString("location"), "UTF-8");
                description = json.getString("description");
                profileImageUrl = URLEncoder.encode(json.getString("profile_image_url"), "UTF-8");
                url = URLEncoder.encode(json.getString("url"), "UTF-8");
                gender = json.getString("gender");
                followersCount = json.getInt("followers_count");
                province = json.getString("province");
                city = json.getString("city");

                setFriendsCount(json.getInt("friends_count"));
                setCreatedAtDate(parseDate(json.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy"));
                // Parses created_at a second time and divides the epoch milliseconds by 1000,
                // dropping the remainder, e.g. getTime() of 1300000000123 gives "1300000000".
                setCreatedAt(String.valueOf(parseDate(json.getString("created_at"), "EEE MMM dd HH:mm:ss z yyyy").getTime() / 1000));
                setCreatedAt_up(json.getString("created_at"));

            } catch (Exception jsone) {
                // Any failure, such as a missing key, a non-integer id or an encoding error, is
                // rethrown with the full JSON text appended to the message.
                throw new WeiboException(jsone.getMessage() + ":" + json.toString(), jsone);
            }
        }
    }

    private void init(Element elem, Weibo weibo) throws WeiboException {
        // Only this path keeps the Weibo reference; a JSON-built user has weibo null.
        this.weibo = weibo;
        ensureRootNodeNameIs(POSSIBLE_ROOT_NAMES, elem);
        id = getChildInt("id", elem);
        name = getChildText("name", elem);
        screenName = getChildText("screen_name", elem);
        location = getChildText("location", elem);
        description = getChildText("description", elem);
        profileImageUrl = getChildText("profile_image_url", elem);
        url = getChildText("url", elem);
        followersCount = getChildInt("followers_count", elem);

        setFriendsCount(getChildInt("friends_count", elem));
        // The XML values are stored without URL encoding, unlike the JSON path, but createdAt uses
        // the same seconds-as-string form.
        setCreatedAt(String.valueOf(getChildDate("created_at", elem).getTime() / 1000));
        setCreatedAtDate(getChildDate("created_at", elem));

    }

    /**
     * 从游标的第一行读取用户信息到当前对象
     *
     * @return 当前对象，游标为空或读取失败时返回null
     */
    public User getCouponFromCursor(Cursor cursor) {
        // Fills this object rather than a new one, reading columns by position 0 to 11, so the
        // query must select id, screen name, gender, province, city, location, URL, image URL, raw
        // creation text, token, token secret and upload flag in that order. The result is null
        // when the cursor is null, has no rows, or any read throws (for example a non-numeric id).
        // The cursor is closed only in the empty case, so otherwise the caller still owns it.
        User user = this;
        if (cursor == null) {
            user = null;
        } else {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    setId(cursor.getString(0));
                    setScreenName(cursor.getString(1));
                    setGender(cursor.getString(2));
                    setProvince(cursor.getString(3));
                    setCity(cursor.getString(4));
                    setLocation(cursor.getString(5));
                    setURL(cursor.getString(6));
                    setProfileImageURL(cursor.getString(7));
                    setCreatedAt_up(cursor.getString(8));
                    setToken(cursor.getString(9));
                    setTokenSceret(cursor.getString(10));
                    setIsUpLoad(cursor.getInt(11));
                } else {
                    cursor.close();
                    user = null;
                }
            } catch (Exception e) {
                user = null;
            }
        }
        return user;
    }

    /**
     * 获得用户ID
     *
     * @return 用户ID
     */
    public int getId() {
        return id;
    }

    public void setId(String sid) {
        // Parses a decimal string; null or non-numeric text throws NumberFormatException, which
        // getCouponFromCursor turns into a null result.
        this.id = Integer.parseInt(sid);
    }

    public String getName() {
        return name;
    }

    /**
     * 获得别名
     *
     * @return 别名
     */
    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String name) {
        this.screenName = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String l) {
        this.location = l;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 返回头像图片的URL
     */
    public String getProfileImageURL() {
        return profileImageUrl;
    }

    public void setProfileImageURL(String u) {
        this.profileImageUrl = u;
    }

    /**
     * 返回URL
     */
    public String getURL() {
        return url;
    }

    public void setURL(String u) {
        this.url = u;
    }

    /**
     * 新浪粉丝数
     *
     * @return 新浪粉丝数
     */
    public int getFollowersCount() {
        return followersCount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setTokenSceret(String tokenSceret) {
        this.tokenSceret = tokenSceret;
    }

    public String getTokenSceret() {
        return tokenSceret;
    }

    public void setIsUpLoad(int isUpLoad) {
        this.isUpLoad = isUpLoad;
    }

    public int getIsUpLoad() {
        return isUpLoad;
    }

    public void setCreatedAtDate(Date createdAtDate) {
        this.createdAtDate = createdAtDate;
    }

    public Date getCreatedAtDate() {
        return createdAtDate;
    }

    public void setCreatedAt_up(String createdAt_up) {
        this.createdAt_up = createdAt_up;
    }

    public String getCreatedAt_up() {
        return createdAt_up;
    }
}
