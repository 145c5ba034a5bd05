/*
 * Data holder for one reply, with its author details, the titles it relates to and a list of
 * UserReply items nested under it. Every field is a String except that list, and each is set
 * through the full constructor or the setters.
 */
package com.evrolia.haochuanda.entity;

import java.util.List;

/**
 * 跟帖实体类(头部)
 * 
 */
public class Reply { // 跟贴内容
	private String content;
	private String replyID;
	private String replyTitle;

	private String replyUserName; // 跟贴人
	private String replytime; // 跟贴时间

	private String replyUserHead;
	private String replyUserID;
	private String rsessionTitle;
	private String topicTitle;
	
	/**
	 * Held by reference: the getter and setter pass the same list object, so changes made by
	 * either side are shared.
	 */
	private List<UserReply> toReplyList;
	
	
	
	
	
	

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getReplyID() {
		return replyID;
	}
	public void setReplyID(String replyID) {
		this.replyID = replyID;
	}
	public String getReplyTitle() {
		return replyTitle;
	}
	public void setReplyTitle(String replyTitle) {
		this.replyTitle = replyTitle;
	}
	public String getReplyUserHead() {
		return replyUserHead;
	}
	public void setReplyUserHead(String replyUserHead) {
		this.replyUserHead = replyUserHead;
	}
	public String getReplyUserID() {
		return replyUserID;
	}
	public void setReplyUserID(String replyUserID) {
		this.replyUserID = replyUserID;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	public String getRsessionTitle() {
		return rsessionTitle;
	}
	public void setRsessionTitle(String rsessionTitle) {
		this.rsessionTitle = rsessionTitle;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	
	public List<UserReply> getToReplyList() {
		return toReplyList;
	}
	public void setToReplyList(List<UserReply> toReplyList) {
		this.toReplyList = toReplyList;
	}
	@Override
	public String toString() {
		// Includes the nested list, whose elements print through UserReply.toString.
		return "Reply [content=" + content + ", replyID=" + replyID
				+ ", replyTitle=" + replyTitle + ", replyUserHead="
				+ replyUserHead + ", replyUserID=" + replyUserID
				+ ", replyUserName=" + replyUserName + ", replytime="
				+ replytime + ", rsessionTitle=" + rsessionTitle
				+ ", topicTitle=" + topicTitle + ", toReplyList=" + toReplyList
				+ "]";
	}
	/**
	 * All parameters but the list are Strings, and their order differs from the field order
	 * (replyUserHead and replyUserID come before replyUserName), so swapped arguments still
	 * compile.
	 */
	public Reply(String content, String replyID, String replyTitle,
			String replyUserHead, String replyUserID, String replyUserName,
			String replytime, String rsessionTitle, String topicTitle,
			List<UserReply> toReplyList) {
		super();
		this.content = content;
		this.replyID = replyID;
		this.replyTitle = replyTitle;
		this.replyUserHead = replyUserHead;
		this.replyUserID = replyUserID;
		this.replyUserName = replyUserName;
		this.replytime = replytime;
		this.rsessionTitle = rsessionTitle;
		this.topicTitle = topicTitle;
		this.toReplyList = toReplyList;
	}

	/**
	 * Leaves every field null, including toReplyList.
	 */
	public Reply() {
		super();
	}
	
	
	
	
	
}
