/*
 * Carries the session secret, session key and id that the client requests from the server. Each
 * field starts as an empty string rather than null, so a getter returns "" until its matching
 * setter runs.
 */
package com.taltato.object.requestobject;

/**
 * <br>处理 Taltato_TaltaToAPI_getRenarenData
 * <br>
 * <br>功能：客户端向服务器请求人人session
 */
public class RenrenData {
	private String session_secret = "";
	private String session_key = "";
	private String id = "";

	public void setSession_secret(String session_secret)
	{
		this.session_secret = session_secret;
	}
	public String getSession_secret()
	{
		return session_secret;
	}

	public void setSession_key(String session_key)
	{
		this.session_key = session_key;
	}
	public String getSession_key()
	{
		return session_key;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	public String getId()
	{
		return id;
	}

}
