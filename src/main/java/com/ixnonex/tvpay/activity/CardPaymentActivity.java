/*
 * Drives a remote-friendly prepaid card payment screen. The user picks a card type and an amount
 * with radio buttons, types a card number and password, and presses deposit. Deposit validates the
 * input, shows a progress dialog and hands the four values to CardSubmitter. A submit response
 * with code 0 yields a query id, which is then polled through CardQuerier up to 50 re-queries
 * until a terminal code arrives. Focus and click listeners steer D-pad focus between sections and
 * re-skin the amount buttons to match the card type that is focused or checked. The fields queryId
 * and retryTimes carry the polling state between the submit and query handlers, and the progress
 * dialog stays up until one of the terminal branches dismisses it.
 */
package com.ixnonex.tvpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonex.tvpay.R;
import com.ixnonex.tvpay.helperclass.CardQuerier;
import com.ixnonex.tvpay.helperclass.CardSubmitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selection state lives only in the radio buttons' checked flags; every handler re-reads them with
 * the same first-checked-wins if/else chains instead of caching a choice.
 */
public class CardPaymentActivity extends Activity
{
	/**
	 * Log tag used by the focus listener when an edit field gains focus.
	 */
	public final String tag = "CardPaymentActivity";
	
	/**
	 * Card-type buttons. The chains below test them in this declaration order, so if more than one
	 * were checked the earliest one would win.
	 */
	private RadioButton btnYiDong = null;
	private RadioButton btnLianTong = null;
	private RadioButton btnDianXin = null;
	private RadioButton btnQQ = null;
	private RadioButton btnSNDA = null;
	private RadioButton btnJunWang = null;
	private RadioButton btnTianXiaTong = null;
	
	/**
	 * Amount buttons. The face value sent to the server comes from whichever of these the chain
	 * finds checked first: 10, 30, 50 or 100.
	 */
	private RadioButton btnAmount10 = null;
	private RadioButton btnAmount30 = null;
	private RadioButton btnAmount50 = null;
	private RadioButton btnAmount100 = null;
	
	private EditText editCardNo = null;
	private EditText editCardPass = null;
	
	private TextView btnDeposit = null;
	
	/**
	 * Holds the dialog from showProgressDialog. It is set back to null whenever a terminal branch
	 * dismisses it, which is why each branch checks it for null first.
	 */
	private ProgressDialog progressDlg = null;
	private ScrollView scrollView = null;
	
	/**
	 * Set from data.queryid only when the submit response has code 0. Each re-query sends it, and
	 * it is cleared on every terminal query outcome.
	 */
	private String queryId = null; // 充值查询ID
	/**
	 * Counts re-queries for the current payment. It is reset to 0 when a submit is accepted and on
	 * every terminal query outcome, and it is compared against the limit of 50.
	 */
	private int retryTimes = 0; // 查询重试次数
	
	/**
	 * Written only by the deposit handler after all four checks pass. The submit call is passed
	 * the local strings, which hold the same values.
	 */
	private String cardType = "";
	private String cardNo = "";
	private String cardPass = "";
	private String cardValue = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // Every id looked up below must exist in this layout. A missing one leaves its field null,
        // and the listener wiring further down would then throw.
        setContentView(R.layout.activity_cardpayment);
        
        // Get all the controls
        
        btnYiDong = (RadioButton) findViewById(R.id.youjoytvpay_cardtype_btn_yidong);
        btnLianTong = (RadioButton) findViewById(R.id.youjoytvpay_cardtype_btn_liantong);
        btnDianXin = (RadioButton) findViewById(R.id.youjoytvpay_cardtype_btn_dianxin);
        btnQQ = (RadioButton) findViewById(R.id.youjoytvpay_cardtype_btn_qq);
        btnSNDA = (RadioButton) findViewById(R.id.youjoytvpay_cardtype_btn_shengda);
        btnJunWang = (RadioButton) findViewById(R.id.youjoytvpay_cardtype_btn_junwang);
        btnTianXiaTong = (RadioButton) findViewById(R.id.youjoytvpay_cardtype_btn_tianxiatong);
        
        btnAmount10 = (RadioButton) findViewById(R.id.youjoytvpay_cardamount_10);
        btnAmount30 = (RadioButton) findViewById(R.id.youjoytvpay_cardamount_30);
        btnAmount50 = (RadioButton) findViewById(R.id.youjoytvpay_cardamount_50);
        btnAmount100 = (RadioButton) findViewById(R.id.youjoytvpay_cardamount_100);
        
        editCardNo = (EditText) findViewById(R.id.youjoytvpay_edit_cardno);
        editCardPass = (EditText) findViewById(R.id.youjoytvpay_edit_cardpass);
        
        btnDeposit = (TextView) findViewById(R.id.youjoytvpay_btn_cardpay_deposit);
        
        // Both fields report NEXT, so the editor listeners below can step focus from card number
        // to password to the deposit button.
        editCardNo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editCardPass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editCardNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard is hidden for every editor action, not just NEXT. Returning true
				// consumes the action so the system does not apply its own focus move on top of
				// this one.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(v.getWindowToken(),0); 
	        	
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					editCardPass.requestFocus();
				}
				
				return true;
			}
        });
        editCardPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(v.getWindowToken(),0); 
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// After the password, focus jumps straight to deposit so a remote user can
					// confirm with one key.
					btnDeposit.requestFocus();
				}
				
				return true;
			}
        });
        
        // Checks run in a fixed order: card type, then amount, then card number, then password.
        // Only the first failure is reported, with a toast, and focus moves to the control that
        // needs input.
        btnDeposit.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Finds the checked card-type button using the same order as getSelectedCardType.
				// It stays null when none is checked.
				RadioButton cardTypeSel = null;
				if (btnYiDong.isChecked()) {
					cardTypeSel = btnYiDong;
				}
				else if (btnLianTong.isChecked()) {
					cardTypeSel = btnLianTong;
				}
				else if (btnDianXin.isChecked()) {
					cardTypeSel = btnDianXin;
				}
				else if (btnQQ.isChecked()) {
					cardTypeSel = btnQQ;
				}
				else if (btnSNDA.isChecked()) {
					cardTypeSel = btnSNDA;
				}
				else if (btnJunWang.isChecked()) {
					cardTypeSel = btnJunWang;
				}
				else if (btnTianXiaTong.isChecked()) {
					cardTypeSel = btnTianXiaTong;
				}
				
				RadioButton cardAmountSel = null;
				
				if (btnAmount10.isChecked()) {
					cardAmountSel = btnAmount10;
				}
				else if (btnAmount30.isChecked()) {
					cardAmountSel = btnAmount30;
				}
				else if (btnAmount50.isChecked()) {
					cardAmountSel = btnAmount50;
				}
				else if (btnAmount100.isChecked()) {
					cardAmountSel = btnAmount100;
				}
				
				if (cardTypeSel == null) {
					Toast tips = Toast.makeText(CardPaymentActivity.this, R.string.youjoytvpay_toasttext_selectcard_type, Toast.LENGTH_SHORT);
			    	// Centres the toast and pushes it 130 pixels below its default vertical
			    	// offset.
			    	tips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, tips.getYOffset() + 130); 
			    	tips.show();
			    	tips.getView().getHeight();
			    	
			    	// With no type chosen, focus returns to the first card-type button.
			    	btnYiDong.requestFocus();
				}
				else if (cardAmountSel == null) {
					Toast tips = Toast.makeText(CardPaymentActivity.this, R.string.youjoytvpay_toasttext_selectcard_amount, Toast.LENGTH_SHORT);
			    	tips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, tips.getYOffset() + 130); 
			    	tips.show();
			    	tips.getView().getHeight();
			    	
			    	// btnAmount30 is the default focus target whenever no amount is checked,
			    	// matching the type-button click handler.
			    	btnAmount30.requestFocus();
				}
				else { // past the preliminary checks
					String cardNoString = editCardNo.getText().toString();
					String cardPassString = editCardPass.getText().toString();
					
					// Only an empty string is rejected. Whitespace or any format or length reaches
					// the server unchanged.
					if (cardNoString.equals("")) {
						Toast tips = Toast.makeText(CardPaymentActivity.this, R.string.youjoytvpay_toasttext_inputcard, Toast.LENGTH_SHORT);
				    	tips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, tips.getYOffset() + 130); 
				    	tips.show();
				    	tips.getView().getHeight();
				    	
				    	editCardNo.requestFocus();
					}
					else if (cardPassString.equals("")) {
						Toast tips = Toast.makeText(CardPaymentActivity.this, R.string.youjoytvpay_toasttext_inputpass, Toast.LENGTH_SHORT);
				    	tips.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, tips.getYOffset() + 130); 
				    	tips.show();
				    	
				    	editCardPass.requestFocus();
					}
					else {
						cardNo = cardNoString;
						cardPass = cardPassString;
						
						// Maps the checked type to the code string the server receives. For
						// example, btnQQ checked gives "QQCARD". The earlier null check guarantees
						// that one branch matches here.
						if (btnYiDong.isChecked()) {
							cardType = "SZX";
						}
						else if (btnLianTong.isChecked()) {
							cardType = "UNICOM";
						}
						else if (btnDianXin.isChecked()) {
							cardType = "TELECOM";
						}
						else if (btnQQ.isChecked()) {
							cardType = "QQCARD";
						}
						else if (btnSNDA.isChecked()) {
							cardType = "SNDACARD";
						}
						else if (btnJunWang.isChecked()) {
							cardType = "JUNNET";
						}
						else if (btnTianXiaTong.isChecked()) {
							cardType = "TIANXIA";
						}
						
						// For example, btnAmount50 checked gives cardValue "50". The value is the
						// face value as a decimal string.
						if (btnAmount10.isChecked()) {
							cardValue = "10";
						}
						else if (btnAmount30.isChecked()) {
							cardValue = "30";
						}
						else if (btnAmount50.isChecked()) {
							cardValue = "50";
						}
						else if (btnAmount100.isChecked()) {
							cardValue = "100";
						}
						
						// The dialog is shown before the request starts so that it already exists
						// when any result handler looks for it to dismiss.
						showProgressDialog();
						submitCardToServer(cardType, cardNoString, cardPassString, cardValue);
					}
				}
			}
        });
        
        // Shared by all eleven radio buttons. It tells them apart by comparing view identity and
        // does nothing for any other view.
        OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btnYiDong || v == btnLianTong || v == btnDianXin
						|| v == btnQQ || v == btnSNDA || v == btnJunWang || v == btnTianXiaTong) {
					RadioButton btnAmountSel = null;
					
					if (btnAmount10.isChecked()) {
						btnAmountSel = btnAmount10;
					}
					else if (btnAmount30.isChecked()) {
						btnAmountSel = btnAmount30;
					}
					else if (btnAmount50.isChecked()) {
						btnAmountSel = btnAmount50;
					}
					else if (btnAmount100.isChecked()) {
						btnAmountSel = btnAmount100;
					}
					
					// After a type is picked, focus moves to the checked amount, or to btnAmount30
					// when none is checked yet.
					if (btnAmountSel == null) {
						btnAmount30.requestFocus();
					}
					else {
						btnAmountSel.requestFocus();
					}
					
					// btnSNDA leaves both fields with text input, while every other type switches
					// them to numeric input. This decides which soft keyboard appears for the card
					// number and password.
					if (v == btnSNDA) {
						editCardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
						editCardNo.setInputType(InputType.TYPE_CLASS_TEXT);
						editCardPass.setInputType(InputType.TYPE_CLASS_NUMBER);
						editCardPass.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					else {
						editCardNo.setInputType(InputType.TYPE_CLASS_NUMBER);
						editCardPass.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
				}
				else if (v == btnAmount10 || v == btnAmount30
						|| v == btnAmount50 || v == btnAmount100) {
					// Picking an amount moves focus on to the card number field.
					editCardNo.requestFocus();
				}
			}
        };
        
        btnYiDong.setOnClickListener(clickListener);
        btnLianTong.setOnClickListener(clickListener);
        btnDianXin.setOnClickListener(clickListener);
        btnQQ.setOnClickListener(clickListener);
        btnSNDA.setOnClickListener(clickListener);
        btnJunWang.setOnClickListener(clickListener);
        btnTianXiaTong.setOnClickListener(clickListener);
        
        btnAmount10.setOnClickListener(clickListener);
        btnAmount30.setOnClickListener(clickListener);
        btnAmount50.setOnClickListener(clickListener);
        btnAmount100.setOnClickListener(clickListener);
        
        // Add the on focus change listeners for the buttons
        
        OnFocusChangeListener onFocusListener = new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				RadioButton cardTypeSelectBtn = null;
				
				// When a type button gains focus, the amount buttons are re-skinned: btnYiDong,
				// btnLianTong and btnDianXin use the 100 variant and the other four use the 80
				// variant. Losing focus changes nothing.
				if (view == btnYiDong && hasFocus) {
					toggleAmountToPercent100();
				}
				else if (view == btnLianTong && hasFocus) {
					toggleAmountToPercent100();
				}
				else if (view == btnDianXin && hasFocus) {
					toggleAmountToPercent100();
				}
				else if (view == btnQQ && hasFocus) {
					toggleAmountToPercent80();
				}
				else if (view == btnSNDA && hasFocus) {
					toggleAmountToPercent80();
				}
				else if (view == btnJunWang && hasFocus) {
					toggleAmountToPercent80();
				}
				else if (view == btnTianXiaTong && hasFocus) {
					toggleAmountToPercent80();
				}
				
				// When an amount button gains focus, the skin follows the checked type instead:
				// the first three types get the 90 variant and the rest get 80. With no type
				// checked, the last skin stays. Example: with btnDianXin checked, moving focus
				// from it to btnAmount10 applies the 100 variant, then the 90 variant.
				if (hasFocus && (view == btnAmount10 || view == btnAmount30
        				|| view == btnAmount50 || view == btnAmount100)) {
					cardTypeSelectBtn = getSelectedCardType();
					
					if (cardTypeSelectBtn != null) {
						if (cardTypeSelectBtn == btnYiDong
								|| cardTypeSelectBtn == btnLianTong
								|| cardTypeSelectBtn == btnDianXin) {
							toggleAmountToPercent90();
						}
						else {
							toggleAmountToPercent80();
						}
					}
				}
				
				// When an edit field gains focus, the soft keyboard is requested implicitly, so
				// the system may decline to show it.
				if (hasFocus && (view == editCardNo || view == editCardPass)) {
					Log.d(tag, "edit on focus");
					InputMethodManager imm = (InputMethodManager) CardPaymentActivity.this.
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT); 
				}
			}
        };
        
        // A StateListDrawable uses the first added state set that matches, so order matters. A
        // checked button that has focus but is not pressed matches state_focused before
        // state_checked and shows the _1 image. The empty set goes last and is the fallback.
        StateListDrawable buttonDrawable0 = new StateListDrawable();
        buttonDrawable0.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_yidong_2));
        buttonDrawable0.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_yidong_1));
        buttonDrawable0.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_yidong_2));
        buttonDrawable0.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_yidong_0));
        
        btnYiDong.setBackgroundDrawable(buttonDrawable0);
        
        StateListDrawable buttonDrawable1 = new StateListDrawable();
        buttonDrawable1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_liantong_2));
        buttonDrawable1.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_liantong_1));
        buttonDrawable1.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_liantong_2));
        buttonDrawable1.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_liantong_0));
        
        btnLianTong.setBackgroundDrawable(buttonDrawable1);
        
        StateListDrawable buttonDrawable2 = new StateListDrawable();
        buttonDrawable2.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_dianxin_2));
        buttonDrawable2.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_dianxin_1));
        buttonDrawable2.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_dianxin_2));
        buttonDrawable2.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_dianxin_0));
        
        btnDianXin.setBackgroundDrawable(buttonDrawable2);
        
        StateListDrawable buttonDrawable3 = new StateListDrawable();
        buttonDrawable3.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_qbi_2));
        buttonDrawable3.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_qbi_1));
        buttonDrawable3.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_qbi_2));
        buttonDrawable3.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_qbi_0));
        
        btnQQ.setBackgroundDrawable(buttonDrawable3);
        
        StateListDrawable buttonDrawable4 = new StateListDrawable();
        buttonDrawable4.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_shengda_2));
        buttonDrawable4.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_shengda_1));
        buttonDrawable4.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_shengda_2));
        buttonDrawable4.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_shengda_0));
        
        btnSNDA.setBackgroundDrawable(buttonDrawable4);
        
        StateListDrawable buttonDrawable5 = new StateListDrawable();
        buttonDrawable5.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_junwang_2));
        buttonDrawable5.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_junwang_1));
        buttonDrawable5.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_junwang_2));
        buttonDrawable5.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_junwang_0));
        
        btnJunWang.setBackgroundDrawable(buttonDrawable5);
        
        StateListDrawable buttonDrawable6 = new StateListDrawable();
        buttonDrawable6.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_tianxia_2));
        buttonDrawable6.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_tianxia_1));
        buttonDrawable6.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_tianxia_2));
        buttonDrawable6.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_tianxia_0));
        
        btnTianXiaTong.setBackgroundDrawable(buttonDrawable6);
        
        // Edit fields show _1 when pressed, focused or checked, and _0 otherwise. Each field gets
        // its own drawable instance.
        StateListDrawable editFocusDrawable = new StateListDrawable();
        editFocusDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_shurukuang_1));
        editFocusDrawable.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_shurukuang_1));
        editFocusDrawable.addState(new int[] { android.R.attr.state_checked}, getResources().getDrawable(R.drawable.ixnonex_shurukuang_1));
        editFocusDrawable.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_shurukuang_0));
        
        editCardNo.setBackgroundDrawable(editFocusDrawable);
        
        StateListDrawable passFocusDrawable = new StateListDrawable();
        passFocusDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_shurukuang_1));
        passFocusDrawable.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_shurukuang_1));
        passFocusDrawable.addState(new int[] { android.R.attr.state_checked}, getResources().getDrawable(R.drawable.ixnonex_shurukuang_1));
        passFocusDrawable.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_shurukuang_0));
        
        editCardPass.setBackgroundDrawable(passFocusDrawable);
        
        // The same focus listener goes on types, amounts and both edit fields. The deposit button
        // has none.
        btnYiDong.setOnFocusChangeListener(onFocusListener);
        btnLianTong.setOnFocusChangeListener(onFocusListener);
        btnDianXin.setOnFocusChangeListener(onFocusListener);
        btnQQ.setOnFocusChangeListener(onFocusListener);
        btnSNDA.setOnFocusChangeListener(onFocusListener);
        btnJunWang.setOnFocusChangeListener(onFocusListener);
        btnTianXiaTong.setOnFocusChangeListener(onFocusListener);
        
        btnAmount10.setOnFocusChangeListener(onFocusListener);
        btnAmount30.setOnFocusChangeListener(onFocusListener);
        btnAmount50.setOnFocusChangeListener(onFocusListener);
        btnAmount100.setOnFocusChangeListener(onFocusListener);
        
        editCardNo.setOnFocusChangeListener(onFocusListener);
        editCardPass.setOnFocusChangeListener(onFocusListener);
        
        // Explicit D-pad routes. DOWN from any amount, and RIGHT from btnAmount100, lead to the
        // card number. RIGHT from the card number, and RIGHT or DOWN from the password, lead to
        // deposit. LEFT from deposit returns to the card number.
        btnAmount10.setNextFocusDownId(R.id.youjoytvpay_edit_cardno);
        btnAmount30.setNextFocusDownId(R.id.youjoytvpay_edit_cardno);
        btnAmount50.setNextFocusDownId(R.id.youjoytvpay_edit_cardno);
        btnAmount100.setNextFocusDownId(R.id.youjoytvpay_edit_cardno);
        btnAmount100.setNextFocusRightId(R.id.youjoytvpay_edit_cardno);
        editCardNo.setNextFocusRightId(R.id.youjoytvpay_btn_cardpay_deposit);
        editCardPass.setNextFocusDownId(R.id.youjoytvpay_btn_cardpay_deposit);
        editCardPass.setNextFocusRightId(R.id.youjoytvpay_btn_cardpay_deposit);
        btnDeposit.setNextFocusLeftId(R.id.youjoytvpay_edit_cardno);
        
        // Set the default focused card type button
        btnYiDong.requestFocus();
	}
	
	/**
	 * 
	 * @return Return the selected card type, or null if nothing is selected
	 */
	public RadioButton getSelectedCardType()
	{
		// Returns the first checked button in declaration order, or null when none is checked.
		RadioButton cardTypeSelectBtn = null;
		
		if (btnYiDong.isChecked()) {
			cardTypeSelectBtn = btnYiDong;
		}
		else if (btnLianTong.isChecked()) {
			cardTypeSelectBtn = btnLianTong;
		}
		else if (btnDianXin.isChecked()) {
			cardTypeSelectBtn = btnDianXin;
		}
		else if (btnQQ.isChecked()) {
			cardTypeSelectBtn = btnQQ;
		}
		else if (btnSNDA.isChecked()) {
			cardTypeSelectBtn = btnSNDA;
		}
		else if (btnJunWang.isChecked()) {
			cardTypeSelectBtn = btnJunWang;
		}
		else if (btnTianXiaTong.isChecked()) {
			cardTypeSelectBtn = btnTianXiaTong;
		}
		
		return cardTypeSelectBtn;
	}
	
	/**
	 * Takes a success flag and the response body. Any failure, whether transport or parse, is
	 * folded into code 3 so it lands in the retry branch of processCardQueryResult. A null result
	 * would throw on unboxing in the if.
	 */
	public void onQueryCardCompleted(Boolean result, String data)
	{
		int totalResultCode = 0;
		
		if (result) { // Successfully request
			try {
				JSONObject jObj = new JSONObject(data);
				// getInt throws JSONException when "code" is missing or not numeric. That
				// exception is caught below and turned into code 3.
				int queryResultCode = jObj.getInt("code");
				processCardQueryResult(queryResultCode);
			}
			catch (JSONException e) {
				e.printStackTrace();
				
				// Because 3 is a retry code, an unreadable body uses up one of the 50 re-queries
				// instead of ending the payment.
				totalResultCode = 3;
				processCardQueryResult(totalResultCode);
			}
		}
		else { // Failed to request
			totalResultCode = 3;
			processCardQueryResult(totalResultCode);
		}
	}
	
	public void processCardQueryResult(int queryResultCode)
	{
		// Codes 1, 2 and 3 trigger another query until the limit is hit. Code 4 and everything
		// else end polling.
		if (queryResultCode == 1 || queryResultCode == 2 || queryResultCode == 3) {
			// Trace: the first query is sent with retryTimes at 0. Each result with code 1 to 3
			// raises retryTimes by one and sends another query. When the 51st query returns such a
			// code, retryTimes is already 50, so the payment is reported as failed.
			if (retryTimes >= 50) {
				queryId = null;
				retryTimes = 0;
				
				if (progressDlg != null) {
					progressDlg.dismiss();
					progressDlg = null;
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("提示");
				alert.setMessage("充值失败");
				alert.setPositiveButton("确定", null);
				alert.show();
				
				editCardNo.requestFocus();
			}
			else {
				// The counter is raised before sending. Re-queries pass "sleep" as the second
				// element, while the first query from processCardSubmitResult passes "".
				retryTimes += 1;
				CardQuerier cq = new CardQuerier();
				cq.setDelegate(this);
				cq.execute(new String[] { this.queryId, "sleep" });
			}
		}
		else if (queryResultCode == 4) { // To tell the user that his input is invalid
			// Code 4 ends polling with the message asking the user to check the card number and
			// password.
			queryId = null;
			retryTimes = 0;
			
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("充值失败，请检查卡号密码是否正确");
			alert.setPositiveButton("确定", null);
			alert.show();
			
			editCardNo.requestFocus();
		}
		else { // Return success
			// Any code not handled above, including 0, is reported as success. The polling state
			// is cleared and the dialog is dismissed.
			queryId = null;
			retryTimes = 0;
			
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("恭喜你");
			alert.setMessage("充值成功，谢谢");
			alert.setPositiveButton("确定", null);
			alert.show();
			
			editCardNo.requestFocus();
		}
	}
	
	/**
	 * Takes a success flag and the response body. Transport and parse failures both become code 5,
	 * and a null result would throw on unboxing.
	 */
	public void onSubmitCardCompleted(Boolean result, String data)
	{
		int totalResultCode = 0;
		
		if (result) { // Successfully request
			try {
				JSONObject jObj = new JSONObject(data);
				int retVal = jObj.getInt("code");
				
				// Only code 0 is expected to carry data.queryid. If "data" or "queryid" is
				// missing, a JSONException is thrown and the outcome becomes code 5. The id is
				// stored and retryTimes is reset before processing so that polling starts from
				// zero.
				if (retVal == 0) {
					String retQueryID = jObj.getJSONObject("data").getString("queryid");
					queryId = retQueryID;
					retryTimes = 0;
					processCardSubmitResult(retVal, retQueryID);
				}
				else {
					processCardSubmitResult(retVal, null);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				// A server-sent code 5 and a local failure reach the same alert and cannot be told
				// apart.
				totalResultCode = 5;
				processCardSubmitResult(totalResultCode, null);
			}
		}
		else { // Failed to request
			totalResultCode = 5;
			processCardSubmitResult(totalResultCode, null);
		}
	}
	
	public void processCardSubmitResult(int code, String data)
	{
		// Codes 1 to 3 end the attempt with the generic failure alert, and no query is started.
		if (code == 1 || code == 2 || code == 3) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("充值失败");
			alert.setPositiveButton("确定", null);
			alert.show();
			
			editCardNo.requestFocus();
		}
		else if (code == 5) { // To tell the user the submission failed
			// Code 5 leaves the card fields intact so the user can press deposit again.
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("提交失败，请稍后再试");
			alert.setPositiveButton("确定", null);
			alert.show();
			
			editCardNo.requestFocus();
		}
		else if (code == 4) { // To tell the user that his input is invalid
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("充值失败，请检查卡号密码是否正确");
			alert.setPositiveButton("确定", null);
			alert.show();
			
			editCardNo.requestFocus();
		}
		else { // Otherwise the request is treated as accepted and its result is queried
			// This local shadows the field. On code 0 both hold the id from onSubmitCardCompleted.
			// Code 0 and any code not listed above reach this branch, and it starts the first
			// query without touching retryTimes.
			String queryId = data;
			CardQuerier cq = new CardQuerier();
			cq.setDelegate(this);
			cq.execute(new String[] { queryId, "" });
		}
	}
	
	/**
	 * Toggle the amount button selection drawable to
	 * the 80% position
	 */
	public void toggleAmountToPercent80()
	{
        // New drawables are built on every call and replace all four amount backgrounds at once.
        // The state order matches the card-type buttons, so a focused button shows _1 even when it
        // is checked.
        StateListDrawable amountBtnDrawable1 = new StateListDrawable();
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_10_8_2));
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_10_8_1));
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_10_8_2));
        amountBtnDrawable1.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_10_8_0));
        
        btnAmount10.setBackgroundDrawable(amountBtnDrawable1);
        
        StateListDrawable amountBtnDrawable2 = new StateListDrawable();
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_30_24_2));
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_30_24_1));
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_30_24_2));
        amountBtnDrawable2.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_30_24_0));
        
        btnAmount30.setBackgroundDrawable(amountBtnDrawable2);
        
        StateListDrawable amountBtnDrawable3 = new StateListDrawable();
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_50_40_2));
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_50_40_1));
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_50_40_2));
        amountBtnDrawable3.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_50_40_0));
        
        btnAmount50.setBackgroundDrawable(amountBtnDrawable3);
        
        StateListDrawable amountBtnDrawable4 = new StateListDrawable();
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_100_80_2));
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_100_80_1));
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_100_80_2));
        amountBtnDrawable4.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_100_80_0));
        
        btnAmount100.setBackgroundDrawable(amountBtnDrawable4);
	}
	
	/**
	 * Toggle the amount button selection drawable to
	 * the 90% position
	 */
	public void toggleAmountToPercent90()
	{
		// Same structure as toggleAmountToPercent80, using the _9, _27, _45 and _90 image sets.
		StateListDrawable amountBtnDrawable1 = new StateListDrawable();
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_10_9_2));
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_10_9_1));
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_10_9_2));
        amountBtnDrawable1.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_10_9_0));
        
        btnAmount10.setBackgroundDrawable(amountBtnDrawable1);
        
        StateListDrawable amountBtnDrawable2 = new StateListDrawable();
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_30_27_2));
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_30_27_1));
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_30_27_2));
        amountBtnDrawable2.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_30_27_0));
        
        btnAmount30.setBackgroundDrawable(amountBtnDrawable2);
        
        StateListDrawable amountBtnDrawable3 = new StateListDrawable();
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_50_45_2));
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_50_45_1));
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_50_45_2));
        amountBtnDrawable3.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_50_45_0));
        
        btnAmount50.setBackgroundDrawable(amountBtnDrawable3);
        
        StateListDrawable amountBtnDrawable4 = new StateListDrawable();
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_100_90_2));
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_100_90_1));
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_100_90_2));
        amountBtnDrawable4.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_100_90_0));
        
        btnAmount100.setBackgroundDrawable(amountBtnDrawable4);
	}
	
	/**
	 * Toggle the amount button selection drawable to
	 * the 100% position
	 */
	public void toggleAmountToPercent100()
	{
		// Same structure again, using the image sets whose second number equals the face value.
		StateListDrawable amountBtnDrawable1 = new StateListDrawable();
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_10_10_2));
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_10_10_1));
        amountBtnDrawable1.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_10_10_2));
        amountBtnDrawable1.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_10_10_0));
        
        btnAmount10.setBackgroundDrawable(amountBtnDrawable1);
        
        StateListDrawable amountBtnDrawable2 = new StateListDrawable();
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_30_30_2));
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_30_30_1));
        amountBtnDrawable2.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_30_30_2));
        amountBtnDrawable2.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_30_30_0));
        
        btnAmount30.setBackgroundDrawable(amountBtnDrawable2);
        
        StateListDrawable amountBtnDrawable3 = new StateListDrawable();
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_50_50_2));
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_50_50_1));
        amountBtnDrawable3.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_50_50_2));
        amountBtnDrawable3.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_50_50_0));
        
        btnAmount50.setBackgroundDrawable(amountBtnDrawable3);
        
        StateListDrawable amountBtnDrawable4 = new StateListDrawable();
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.ixnonex_amt_100_100_2));
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(R.drawable.ixnonex_amt_100_100_1));
        amountBtnDrawable4.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(R.drawable.ixnonex_amt_100_100_2));
        amountBtnDrawable4.addState(new int[] { }, getResources().getDrawable(R.drawable.ixnonex_amt_100_100_0));
        
        btnAmount100.setBackgroundDrawable(amountBtnDrawable4);
	}
	
	/**
	 * Show the progress dialog
	 */
	public void showProgressDialog()
	{
		// The returned dialog is kept so the result handlers can dismiss it on any terminal
		// outcome.
		progressDlg = ProgressDialog.show(this, "请稍等", "正在为您充值……");
	}
	
	/**
	 * Submit the card to the server
	 */
	public void submitCardToServer(String cardType, String cardNo, String cardPass, String cardValue)
	{
		// A new helper is created for each deposit. The array order (type, number, password,
		// value) is the order in which the helper receives the values.
		CardSubmitter cs = new CardSubmitter();
		cs.setDelegate(this);
		cs.execute(new String[] { cardType, cardNo, cardPass, cardValue });
	}
}
