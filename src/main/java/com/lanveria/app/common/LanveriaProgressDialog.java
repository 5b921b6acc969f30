package com.lanveria.app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.engineddz.tv.R;

/**
 * 等待框：地主动画和一行提示
 */
public class LanveriaProgressDialog extends Dialog {
	private final String message;

	private LanveriaProgressDialog(Context context, String message) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
	}

	public static LanveriaProgressDialog show(Context context, String message) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(context, message);
		// Not cancelable, so back does nothing; the caller has to dismiss the returned dialog.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		((TextView) findViewById(R.id.tips)).setText(message);
		Drawable anim = ((ImageView) findViewById(R.id.imgAnim)).getDrawable();
		// Only an AnimationDrawable is started; any other drawable stays still.
		if (anim instanceof AnimationDrawable) {
			((AnimationDrawable) anim).start();
		}
	}
}
