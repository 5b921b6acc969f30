package com.lanveria.entity.feedback.dao;

/**
 * 一条反馈：玩家的问题和时间，客服的回复和时间，单号、类型和状态。
 * 状态：0 发送中（本地新建），1 待处理，2 已回复，3 已解决，4 未解决
 */
public class FeedbackMsgEntity {
	private String content;
	private String time;
	private String replyContent;
	private String replyTime;
	private String id;
	private String type;
	/**
	 * Kept as text. The list shows only single digits and offers the resolve buttons only for "2".
	 */
	private String state;

	public FeedbackMsgEntity(String content, String time, String replyContent, String replyTime, String id,
			String type, String state) {
		this.content = content;
		this.time = time;
		this.replyContent = replyContent;
		this.replyTime = replyTime;
		this.id = id;
		this.type = type;
		this.state = state;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getState() {
		return state;
	}

	/**
	 * The only setter; every other field is fixed at construction.
	 */
	public void setState(String state) {
		this.state = state;
	}
}
