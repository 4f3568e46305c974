/*
 * Carries one bound account: its user id, name and type, a third-party id, a token and token
 * secret, and an in-use flag.
 */
package com.taltato.object.baseobject;

public class BindUser {
	private String euid;
//	用户ID
	private String euname;
//	用户名
	private int eutype=0;
//	用户类型
	private String iuid;
//	第三方用户id
	
	public void setEuid(String euid){
		this.euid=euid;
	}
	public String getEuid(){
		return euid;
	}
	
	public void setEuname(String euname){
		this.euname=euname;
	}
	public String getEuname(){
		return euname;
	}
	
	public void setEutype(int eutype){
		this.eutype=eutype;
	}
	public int getEutype(){
		return eutype;
	}
	
	public void setIuid(String iuid){
		this.iuid=iuid;
	}
	public String getIuid(){
		return iuid;
	}
	
	private String token;
//	用户token
	
	public void setToken(String token){
		this.token=token;
	}
	public String getToken(){
		return token;
	}
	
	private String tokenSecret;
//	用户tokenSecret
	
	public void setTokenSecret(String tokenSecret){
		this.tokenSecret=tokenSecret;
	}
	public String getTokenSecret(){
		return tokenSecret;
	}
	
	private boolean isActivity;
//	是否使用
	
	public void setActivity(boolean isActivity){
		this.isActivity=isActivity;
	}
	public boolean isActivity(){
		return isActivity;
	}
	
		
	/**
	 * Only euid, name and type are printed, so token and secret stay out of the text; for example
	 * "7", "a" and 0 give "7,a,0; \n".
	 */
	public String toString() {
		String str = "";
		str += euid+","+getEuname()+","+getEutype()+"; \n";
		return str;
	}

}
