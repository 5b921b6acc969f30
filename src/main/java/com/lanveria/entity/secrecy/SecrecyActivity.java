/*
 * Shows an HTML page passed in the launching intent, with a back button. onCreate binds the views,
 * wires the button, then reads the intent's "json" extra, takes its "html" field and loads it into
 * a transparent WebView. Leaving by the button or the back key shows the Game activity's
 * background dialog before finishing. onDestroy detaches the WebView and destroys it.
 */
package com.lanveria.entity.secrecy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SecrecyActivity extends Activity{
	private LinearLayout mrootLayout;
	private Button mbackbtn;
	private WebView mwebview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lanveria_secrecy_activity);
		findViews();
		setListeners();
		initData();
	}
	
	private void findViews(){
		mrootLayout=(LinearLayout) findViewById(R.id.lanveria_secrecy_rootlayout);
		mbackbtn=(Button) findViewById(R.id.lanveria_secrecy_backbtn);
		mwebview=(WebView) findViewById(R.id.lanveria_secrecy_webview);
	}
	
	private void initData(){
		String json=getIntent().getStringExtra("json");
		String htmlstr=getHtml(json);
		mwebview.getSettings().setDefaultTextEncodingName("utf-8");
		// A transparent background lets the layout behind the page show through.
		mwebview.setBackgroundColor(Color.TRANSPARENT);
		// 通过反射关闭越界滚动效果
		try{
            // Looked up by reflection, so on a platform without this method the default
            // over-scroll stays and the failure is ignored.
            Method method = mwebview.getClass().getMethod(
                    "setOverScrollMode", int.class);
            method.invoke(mwebview, View.OVER_SCROLL_NEVER);
            
        } catch (NoSuchMethodException e) {
            
        }catch (Exception e) {

        }
		// With a null base URL, the page comes from the string alone.
		mwebview.loadDataWithBaseURL(null, htmlstr, "text/html", "utf-8", null);
	}
	
	private void setListeners(){
		mbackbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button goes through onBackPressed, so both ways out take the same steps.
				onBackPressed();
			}
		});
	}
	
	/**
	 * Returns "" when the string is null, empty or not valid JSON, or when it lacks "html"; the
	 * WebView then loads an empty page.
	 */
	private String getHtml(String jsonstr){
		String htmlstr="";
		if(jsonstr!=null && jsonstr.length()>0){
			try {
				JSONObject jsonObject=new JSONObject(jsonstr);
				if(jsonObject!=null){
					htmlstr=jsonObject.optString("html");
				}
			}catch(JSONException e){
				
			}
		}
		return htmlstr;
	}
	
	protected void onDestroy(){
        // The WebView is removed from its parent before destroy is called on it.
        mrootLayout.removeView(mwebview);  
        mwebview.destroy(); 
        super.onDestroy();  
	}
	
	@Override
	public void onBackPressed() {
		((Game)Game.mActivity).showBackgroundDialog();
		super.onBackPressed();
	}
}
