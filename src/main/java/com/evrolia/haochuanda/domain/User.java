/*
 * Plain contact record with username, nick, avatar and header, and only getters and setters;
 * UserDao uses username as the primary key and the map key.
 */
package com.evrolia.haochuanda.domain;

/**
 * 联系人
 */
public class User {
	private String username;
	private String nick;
	private String avatar;
	/** 按拼音首字母分组的标题 */
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
