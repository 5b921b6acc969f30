package com.lanveria.entity.feedback.dao;

import java.util.List;
import java.util.Map;

/**
 * 反馈界面的客服信息和问题类型（最多 4 个，每个有 name 和 value）
 */
public class FeedbackInfoEntity {
	private final String infomsg;
	private final String infotel;
	private final String infoemail;
	/**
	 * Holds the list as given. Each map has "name" and "value", both "" when absent from the JSON.
	 */
	private final List<Map<String, String>> infoquestiontype;

	public FeedbackInfoEntity(String infomsg, String infotel, String infoemail, List<Map<String, String>> infoquestiontype) {
		this.infomsg = infomsg;
		this.infotel = infotel;
		this.infoemail = infoemail;
		this.infoquestiontype = infoquestiontype;
	}

	public String getInfomsg() {
		return infomsg;
	}

	public String getInfotel() {
		return infotel;
	}

	public String getInfoemail() {
		return infoemail;
	}

	public List<Map<String, String>> getInfoquestiontype() {
		return infoquestiontype;
	}
}
