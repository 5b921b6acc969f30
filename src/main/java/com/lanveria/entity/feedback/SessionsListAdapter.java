package com.lanveria.entity.feedback;

import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.feedback.dao.FeedbackMsgEntity;
import com.lanveria.entity.feedback.util.FeedBackDialog;
import com.lanveria.util.JsonUtil;

import java.util.List;
import java.util.TreeMap;

/**
 * 反馈列表：问题和回复，已回复的反馈可以标记为已解决或未解决（关闭单据，交给 lua）
 */
public class SessionsListAdapter extends BaseAdapter {
	private final FeedbackActivity activity;
	private List<FeedbackMsgEntity> data;
	/** 关闭单据时的等待框，lua 的结果到达后关闭 */
	public Dialog submitDialog;

	public SessionsListAdapter(FeedbackActivity activity, List<FeedbackMsgEntity> data) {
		this.activity = activity;
		this.data = data;
	}

	public void setData(List<FeedbackMsgEntity> data) {
		this.data = data;
	}

	public List<FeedbackMsgEntity> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Indexed by the state digit: 0 and 1 share the first label, and 2 to 4 each have their own.
	 */
	private static final int[] STATES = { R.string.lanveria_feedback_state1, R.string.lanveria_feedback_state1,
			R.string.lanveria_feedback_state2, R.string.lanveria_feedback_state3, R.string.lanveria_feedback_state4 };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every field, visibility and listener is set on each bind, so recycled rows show nothing
		// stale.
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.lanveria_feedback_sessions_item, parent, false);
		final FeedbackMsgEntity fm = data.get(position);
		((TextView) view.findViewById(R.id.lanveria_feedback_content_conn)).setText(fm.getContent());
		((TextView) view.findViewById(R.id.lanveria_feedback_content_time)).setText(fm.getTime());
		((TextView) view.findViewById(R.id.lanveria_feedback_content_dconn)).setText(fm.getReplyContent());
		((TextView) view.findViewById(R.id.lanveria_feedback_content_dtime)).setText(fm.getReplyTime());
		// The reply block stays hidden until there is reply text.
		view.findViewById(R.id.lanveria_feedback_content_layout2).setVisibility(
				TextUtils.isEmpty(fm.getReplyContent()) ? View.GONE : View.VISIBLE);
		// Only a single digit is parsed and anything else shows as 1; digits 5 to 9 are clamped to
		// 4 below.
		int state = TextUtils.isDigitsOnly(fm.getState()) && fm.getState().length() == 1 ? Integer.parseInt(fm.getState()) : 1;
		((TextView) view.findViewById(R.id.lanveria_feedback_content_state)).setText(
				activity.getString(R.string.lanveria_feedback_state) + activity.getString(STATES[Math.min(state, 4)]));
		// The resolve buttons appear only for state "2", a replied ticket.
		int buttons = "2".equals(fm.getState()) ? View.VISIBLE : View.GONE;
		View resolved = view.findViewById(R.id.lanveria_feedback_content_resolved_btn);
		View notResolved = view.findViewById(R.id.lanveria_feedback_content_notresolved_btn);
		resolved.setVisibility(buttons);
		notResolved.setVisibility(buttons);
		resolved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listeners capture this row's entry; 3 marks it resolved and 4 not resolved.
				closeTicket(fm, "3");
			}
		});
		notResolved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTicket(fm, "4");
			}
		});
		return view;
	}

	/** 标记单据的结果并请 lua 关闭它：{"fid","fstate"} */
	private void closeTicket(FeedbackMsgEntity fm, String state) {
		// The local state changes at once, before lua answers.
		fm.setState(state);
		// Each click makes a new dialog and stores it in the public field, replacing any earlier
		// one. It is closed when lua's result arrives.
		submitDialog = new FeedBackDialog(activity, activity.getString(R.string.lanveria_feedback_sending_info), false);
		submitDialog.show();
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("fid", fm.getId());
		map.put("fstate", state);
		// GameHandler forwards msg.obj to lua as "closeTicket", for example
		// {"fid":"12","fstate":"3"}.
		Message msg = new Message();
		msg.what = HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKET;
		msg.obj = new JsonUtil(map).toString();
		Game.getGameHandler().sendMessage(msg);
	}
}
