/*
 * Holds one process-wide user id in an eagerly built singleton; the id stays null until setUserId
 * is called.
 */
package com.mivevel.huoshan.app;

public class UserSession {
	private String userId;
	
	private static UserSession instance=new UserSession();
	
	private UserSession(){
		
	}
	
	public static UserSession getInstance(){
		return instance;
	}
	
	public void setUserId(String userId){
		this.userId=userId;
	}
	
	public String getUserId(){
		return this.userId; 
	}
}
