/*
 * Gives views a pressed look while they are touched, and a grey look that callers can apply or
 * clear. As an OnTouchListener, onTouch picks a handler by view type. Each handler dims the
 * background with a DST_IN filter at alpha 100 on ACTION_DOWN and clears it on UP, CANCEL or
 * OUTSIDE. The Button and TextView handlers also fade and restore the text colour through the
 * shared flg_color and tx_color fields. blackOrRestore walks a view tree to apply or clear a
 * zero-saturation filter, and buttondowneffect with clearbuttoneffect give the same pressed look
 * as a call pair outside touch handling.
 */
package com.lanveria.widget;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ButtonTouchStateListener implements View.OnTouchListener
{
	/**
	 * True while no press is under way, so the next event captures the real text colour into
	 * tx_color; ACTION_DOWN clears it so later MOVE events do not capture the faded colour.
	 */
	private boolean flg_color=true;
	/**
	 * Text colour seen before the press and restored on release; one value shared by every view
	 * this listener instance is attached to.
	 */
	private int tx_color;
	/**
	 * Greyscale filter built once in the static block and reused by every blackOrRestore call.
	 */
	private static ColorMatrixColorFilter cmcf;
	static{
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each colour to a grey of similar brightness.
		cm.setSaturation(0);
		cmcf = new ColorMatrixColorFilter(cm);
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Order matters: Button is a TextView and ImageButton is an ImageView, so the more
		// specific types are tested first.
		if(v instanceof Button){
			isButton((Button)v, event);
		}else if(v instanceof ImageButton){
			isImageButton((ImageButton)v, event);
		}else if(v instanceof ImageView){
			isImageView((ImageView)v,event);
		} else if(v instanceof TextView){
			isTextView((TextView)v, event);
		}else{
			defaultView(v, event);
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still runs
		// after the visual change.
		return false;
	}
	
	private boolean isButton(Button button,MotionEvent event){
		boolean ret=false;
		Drawable drawable=button.getBackground();
		if (drawable != null){
			if(flg_color){
				// Read only when no press is under way, so a MOVE after DOWN does not take the
				// already faded colour as the original.
				tx_color=button.getTextColors().getDefaultColor();
			}
			try{
				// Mutating gives this view its own drawable state, so the filter does not show on
				// other views built from the same resource.
				drawable.mutate();
			}catch(Exception ex){}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// DST_IN keeps the drawable's pixels scaled by the source alpha, here 100/255 or
				// about 39% opacity; the RGB part of the filter colour has no effect.
				drawable.setColorFilter(Color.argb(100, 0, 0,
						0), PorterDuff.Mode.DST_IN);
				button.setBackgroundDrawable(drawable);
				// Same RGB at alpha 100, so the text fades to match the background.
				button.setTextColor(Color.argb(100, Color
						.red(tx_color), Color
						.green(tx_color), Color
						.blue(tx_color)));
				flg_color=false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				drawable.clearColorFilter();
				button.setBackgroundDrawable(drawable);
				button.setTextColor(tx_color);
				flg_color=true;
				break;

			default:
				break;
			}
			// True means a background existed and was handled; onTouch does not use the result.
			ret=true;
		}
		return ret;
	}
	
	private boolean isImageButton(ImageButton imageButton,MotionEvent event){
		boolean ret=false;
		Drawable drawable=imageButton.getBackground();
		Drawable drawable_top=imageButton.getDrawable();
		// Nothing changes unless both the background and the image exist, so an ImageButton with
		// only one of them gets no pressed look.
		if (drawable != null&&drawable_top != null){
			try{
				drawable.mutate();
				drawable_top.mutate();
			}catch(Exception ex){}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				drawable.setColorFilter(Color.argb(100, 0, 0,
						0), PorterDuff.Mode.DST_IN);
				imageButton.setBackgroundDrawable(drawable);
				
				drawable_top.setColorFilter(Color.argb(100, 0, 0,
						0), PorterDuff.Mode.DST_IN);
				imageButton.setImageDrawable(drawable_top);
				
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				drawable.clearColorFilter();
				imageButton.setBackgroundDrawable(drawable);
				
				drawable_top.clearColorFilter();
				imageButton.setImageDrawable(drawable_top);
				
				break;
			default:
				break;
			}
			ret=true;
		}
		return ret;
	}

	private boolean isImageView(ImageView imageView,MotionEvent event){
		boolean ret=false;
		Drawable drawable=imageView.getBackground();
		if (drawable != null){
			try{
				drawable.mutate();
			}catch(Exception ex){}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				drawable.setColorFilter(Color.argb(100, 0, 0,
						0), PorterDuff.Mode.DST_IN);
				imageView.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				drawable.clearColorFilter();
				imageView.setBackgroundDrawable(drawable);
				break;
			default:
				break;
			}
			ret=true;
		}
		return ret; 
	}
	
	private boolean defaultView(View v,MotionEvent event){
		boolean ret=false;
		Drawable drawable=v.getBackground();
		if (drawable != null){
			try{
				drawable.mutate();
			}catch(Exception ex){}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				drawable.setColorFilter(Color.argb(100, 0, 0,
						0), PorterDuff.Mode.DST_IN);
				v.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				drawable.clearColorFilter();
				v.setBackgroundDrawable(drawable);
				break;
			default:
				break;
			}
			ret=true;
		}
		return ret; 
	}
	
	/**
	 * Only the top compound drawable (index 1: left, top, right, bottom) is dimmed; it is mutated
	 * first, so the filter does not reach other views that share its state.
	 */
	private void isTextView(TextView tv,MotionEvent event){
		Drawable drawable=tv.getCompoundDrawables()[1];
		if(flg_color){
			tx_color=tv.getTextColors().getDefaultColor();
		}
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			tv.setTextColor(Color.argb(100, Color.red(tx_color), Color.green(tx_color), Color.blue(tx_color)));
			flg_color=false;
			if(drawable!=null){
				drawable.mutate().setColorFilter(Color.argb(100, 0, 0,0), PorterDuff.Mode.DST_IN);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			tv.setTextColor(tx_color);
			flg_color=true;
			if(drawable!=null){
				drawable.clearColorFilter();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * With black true, greys backgrounds and images and turns text dark grey; with false, clears
	 * the filters and puts back text colours saved in each view's tag under its own id.
	 */
	public static void blackOrRestore(View view, boolean black){
		// A ViewGroup's own background is handled first, then each child recursively, so one call
		// covers a whole layout.
		if(view instanceof ViewGroup){
			ViewGroup vg = (ViewGroup) view;
			Drawable d = vg.getBackground();
			if(d!=null){
				d.mutate();
				if(black){
					d.setColorFilter(cmcf);
				}else{
					d.clearColorFilter();
				}
				vg.setBackgroundDrawable(d);
			}
			
			int count = vg.getChildCount();
			for(int i=0; i<count; i++){
				View v = vg.getChildAt(i);
				blackOrRestore(v, black);
				
			}
		}else if(view instanceof Button){
			Button bt = (Button) view;
			Drawable drawable = bt.getBackground();
			if(drawable!=null){
				drawable.mutate();
				if(black){
					drawable.setColorFilter(cmcf);
				}else{
					drawable.clearColorFilter();
				}
				bt.setBackgroundDrawable(drawable);
			}
			if(black){
				int color = bt.getTextColors().getDefaultColor();
				// The original colour is kept under the view's id as the tag key, for the restore
				// branch to read.
				bt.setTag(bt.getId(), color);
				bt.setTextColor(Color.DKGRAY);
			}else{
				Object oc = bt.getTag(bt.getId());
				// If no colour was saved, the text colour is left as it is.
				if(oc!=null){
					try{
						int color = (Integer) oc;
						bt.setTextColor(color);
					}catch(Exception ex){
					}
				}
			}
		}else if(view instanceof ImageView){
			ImageView iv = (ImageView) view;
			Drawable drawable = iv.getDrawable();
			if(drawable!=null){
				drawable.mutate();
				if(black){
					drawable.setColorFilter(cmcf);
				}else{
					drawable.clearColorFilter();
				}
				iv.setImageDrawable(drawable);
			}
			// The background is greyed or restored with the image, as for an ImageButton, which
			// is an ImageView and so takes this branch.
			Drawable d = iv.getBackground();
			if(d!=null){
				d.mutate();
				if(black){
					d.setColorFilter(cmcf);
				}else{
					d.clearColorFilter();
				}
				iv.setBackgroundDrawable(d);
			}
		}else if(view instanceof ImageButton){
			ImageButton ib = (ImageButton) view;
			Drawable d = ib.getBackground();
			if(d!=null){
				d.mutate();
				if(black){
					d.setColorFilter(cmcf);
				}else{
					d.clearColorFilter();
				}
				ib.setBackgroundDrawable(d);
			}
			d = ib.getDrawable();
			if(d!=null){
				d.mutate();
				if(black){
					d.setColorFilter(cmcf);
				}else{
					d.clearColorFilter();
				}
				ib.setImageDrawable(d);
			}
		}else if(view instanceof TextView){
			TextView tv = (TextView) view;
			if(black){
				int color = tv.getTextColors().getDefaultColor();
				tv.setTag(tv.getId(), color);
				tv.setTextColor(Color.DKGRAY);
			}else{
				Object oc = tv.getTag(tv.getId());
				if(oc!=null){
					try{
					int color = (Integer) oc;
					tv.setTextColor(color);
					}catch(Exception ex){
					}
				}
			}
		}
	}
	
	// button0x, button0y 是左上角坐标；button1x, button1y 是宽和高
	public boolean inbutton(float x, float y, int button0x, int button0y, int button1x, int button1y){
		// Bounds are inclusive: with button0x 10 and width button1x 50, any x from 10 to 60 is
		// inside, so x equal to 60 returns true.
		if((button0x<=x)&&((button0x+button1x)>=x)
				&&(button0y<=y)&&((button0y+button1y)>=y)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Applies the pressed look once and returns the colour to pass back to clearbuttoneffect;
	 * returns opaque white if there is no background.
	 */
	public int buttondowneffect(Button button){
		int ret=Color.WHITE;
		Drawable drawable=button.getBackground();
		if (drawable != null){
		    // Colour captured before fading, so the caller can restore it later.
		    ret=button.getTextColors().getDefaultColor();
			try{
				drawable.mutate();
			}catch(Exception ex){}
			drawable.setColorFilter(Color.argb(100, 0, 0,
					0), PorterDuff.Mode.DST_IN);
			button.setBackgroundDrawable(drawable);
			button.setTextColor(Color.argb(100, Color
					.red(ret), Color
					.green(ret), Color
					.blue(ret)));
		}
		return ret;
	}
	
	/**
	 * Expects a button with a non-null background, as buttondowneffect had when it applied the
	 * filter; color is normally the value that method returned.
	 */
	public void clearbuttoneffect(Button button,int color){
		Drawable drawable=button.getBackground();
		drawable.clearColorFilter();
		button.setBackgroundDrawable(drawable);
		button.setTextColor(color);
	}
}
