/*
 * Static helpers for pay screens: alert dialogs with an OK button, a progress dialog and a long
 * toast. The three showDialog overloads share one static slot, so a new alert first dismisses one
 * still on screen, and closeDialog acts on whichever alert was shown last. Progress dialogs are
 * returned to the caller and are not tracked.
 */
package com.lanveria.entity.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;

public class BaseDialog {
	
	/**
	 * Holds the most recent alert and stays set after closeDialog dismisses it.
	 */
	public static Dialog mDialog;
	
	public static void showDialog(Activity context,String strTitle,String strText,int icon) {
		
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		// With a null listener, pressing OK just closes the dialog.
		mDialog = new AlertDialog.Builder(context)
		   .setIcon(icon)
		   .setTitle(strTitle)
		   .setMessage(strText)
		   .setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
		   .create();
		mDialog.show();
	}
	
	public static void showDialog(Activity context,String strTitle,String strText) {
		
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mDialog = new AlertDialog.Builder(context)
		   .setTitle(strTitle)
		   .setMessage(strText)
		   .setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
		   .create();
		mDialog.show();
	}
	
	public static void showDialog(Activity context,String strText) {
		
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mDialog = new AlertDialog.Builder(context)
		   .setMessage(strText)
		   .setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
		   .create();
		mDialog.show();
	}
	
	public static void closeDialog() {
		
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * The caller must keep the returned dialog to dismiss it, because closeDialog does not see it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		
		ProgressDialog dialog = new ProgressDialog(context); 
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
	
	
	public static void showMessage(String content) {
		// Uses the Game activity's application context, so no Activity argument is needed.
		Toast toast = Toast.makeText(Game.mActivity.getApplicationContext(), content, Toast.LENGTH_LONG);
		toast.show();
	}
}
