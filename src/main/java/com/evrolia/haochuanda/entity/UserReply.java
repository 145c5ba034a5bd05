/*
 * Data holder for one nested reply: its content, ID, title, author name and time, plus the head
 * image and ID of the user replied to. Reply keeps a list of these, and all seven fields are
 * Strings.
 */
package com.evrolia.haochuanda.entity;

/**
 * 跟帖内容
 */
public class UserReply {
	private String content;
	private String replyID;
	private String replyTitle;
	private String replyUserName;
	private String replytime;
	
	/**
	 * Unlike the matching fields in Reply, these two describe the user being replied to, not the
	 * author.
	 */
	private String replytoUserHead;
	private String replytoUserID;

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

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public String getReplytoUserHead() {
		return replytoUserHead;
	}

	public void setReplytoUserHead(String replytoUserHead) {
		this.replytoUserHead = replytoUserHead;
	}

	public String getReplytoUserID() {
		return replytoUserID;
	}

	public void setReplytoUserID(String replytoUserID) {
		this.replytoUserID = replytoUserID;
	}

	/**
	 * Parameters follow the field declaration order; because all seven are Strings, a swapped pair
	 * still compiles.
	 */
	public UserReply(String content, String replyID, String replyTitle,
			String replyUserName, String replytime, String replytoUserHead,
			String replytoUserID) {
		super();
		this.content = content;
		this.replyID = replyID;
		this.replyTitle = replyTitle;
		this.replyUserName = replyUserName;
		this.replytime = replytime;
		this.replytoUserHead = replytoUserHead;
		this.replytoUserID = replytoUserID;
	}

	/**
	 * Leaves every field null.
	 */
	public UserReply() {
		super();
	}

	@Override
	public String toString() {
		// Reply.toString concatenates its toReplyList, so for a standard list this text appears
		// there for each element.
		return "UserReply [content=" + content + ", replyID=" + replyID
				+ ", replyTitle=" + replyTitle + ", replyUserName="
				+ replyUserName + ", replytime=" + replytime
				+ ", replytoUserHead=" + replytoUserHead + ", replytoUserID="
				+ replytoUserID + "]";
	}
	
	

}
