/*
 * Shows a feedback message in a custom-layout dialog, in one of two modes picked by the
 * constructor. With buttons shown, the title and button row appear: OK dials the message text as a
 * phone number through Telephone and then dismisses, while Cancel only dismisses. Without buttons,
 * the root layout is shrunk to a fixed height, and show() can start a background timer that
 * dismisses after two seconds. Views are looked up in onCreate, so the view fields stay null until
 * the dialog is first shown.
 */
package com.lanveria.entity.feedback.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.feedback.FeedbackActivity;
import com.lanveria.extension.Telephone;

public class FeedBackDialog extends AlertDialog {
	private String title;
	private String msg;
	private Context mcontext;
	private TextView txt_title;
	private TextView txt_info;
	private RelativeLayout btn_layout;
	private boolean isAutoDismiss = false;
	private boolean isBtnShow = false;
	private Button btn_ok;
	private Button btn_cancel;
	private LinearLayout rootlayout;
	
	/**
	 * The third argument becomes both the displayed text and the number OK dials; isAutoDismiss
	 * stays false on this path.
	 */
	public FeedBackDialog(Context context, String title, String Infotel, boolean isBtnShow) {
		super(context);
		mcontext=context;
		this.title=title;
		this.msg=Infotel;
		this.isBtnShow=isBtnShow;
	}
	/**
	 * Leaves title null and isBtnShow false, so onCreate takes the shorter, button-less layout
	 * branch.
	 */
	public FeedBackDialog(Context context, String msg, boolean isAutoDismiss) {
		super(context);
		mcontext = context;
		this.msg = msg;
		this.isAutoDismiss = isAutoDismiss;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_feedback_dialog);
		rootlayout=(LinearLayout) findViewById(R.id.lanveria_feedback_dialog_rootlayout);
		txt_info = (TextView) findViewById(R.id.lanveria_feedback_dialog_txt);
		txt_info.setText(msg);
		if(isBtnShow){
			txt_title = (TextView)findViewById(R.id.lanveria_feedback_dialog_title);
			btn_layout=(RelativeLayout) findViewById(R.id.lanveria_feedback_dialog_btnlayout);
			btn_ok=(Button)findViewById(R.id.lanveria_feedback_dialog_okbtn);
			btn_cancel=(Button)findViewById(R.id.lanveria_feedback_dialog_cancelbtn);
			
			txt_title.setText(title);
			txt_title.setVisibility(View.VISIBLE);
			btn_layout.setVisibility(View.VISIBLE);
			
			try{
				btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dials through the feedback activity's static instance rather than the
						// dialog's own context.
						Telephone.dial(FeedbackActivity.minstance,msg);
						FeedBackDialog.this.dismiss();
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						FeedBackDialog.this.dismiss();
					}
				});
			}catch(Exception ex){
				
			}
		}else{
			ViewGroup.LayoutParams lp=rootlayout.getLayoutParams();
			// The title and button row stay hidden here, so the root is fixed to the layy120
			// dimension height.
			lp.height=mcontext.getResources().getDimensionPixelSize(R.dimen.layy120);
			rootlayout.setLayoutParams(lp);
		}
	}
	
	@Override
	public void show() {
		super.show();
		if (isAutoDismiss) {
			new Thread() {
				public void run() {
					try {
						// The 2000 ms wait runs on a separate thread, so show() returns at once.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					} finally {
						// Because this is in finally, the dismiss also runs when the sleep is
						// interrupted, even though the catch returns.
						FeedBackDialog.this.dismiss();
					}
				}
			}.start();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A first back press returns true and is consumed here; repeats and other keys fall through to
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || super.onKeyDown(keyCode, event);
	}
	
}
