package com.lanveria.entity.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanveria.engineddz.tv.R;

import java.util.List;

/**
 * 反馈附带的图片
 */
public class AddpicgridAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The caller's list is kept as is. After changing it or calling setData, notifyDataSetChanged
	 * is needed to redraw.
	 */
	private List<Bitmap> data;

	public AddpicgridAdapter(Context context, List<Bitmap> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<Bitmap> data) {
		this.data = data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row. Inflating with attach set to false lets the grid add the view
		// itself.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.lanveria_feedback_addpic_item, parent, false);
		((ImageView) view.findViewById(R.id.add_picture_item)).setImageBitmap(data.get(position));
		return view;
	}
}
