/*
 * Adapts an array of guide strings into list rows, each showing the text and its 1-based step
 * number. Rows are reused through a ViewHolder stored in the view's tag.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LibaoDetailGuideAdapter extends BaseAdapter {

	String[] guides ;
	Context mContext;
	/**
	 * A null array is replaced by an empty one, so getCount returns 0 instead of failing.
	 */
	public LibaoDetailGuideAdapter(Context context, String[] guideStr) {
		guides = new String[0];
		mContext = context;
		if(guideStr != null) guides = guideStr;
	}

	@Override
	public int getCount() {
		return guides.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated from a layout found by name at runtime. The holder is tagged so
		// that recycled rows skip the view lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(
					mContext.getResources().getIdentifier("listitem_libao_detail_guide", "layout", mContext.getPackageName()), null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.init(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.update(position);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView title,num;
		void init(View convertView){
			num = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("item_libao_guide_num", "id", mContext.getPackageName()));
			title = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("item_libao_guide_title", "id", mContext.getPackageName()));
		}
		void update(int position){
			String string = guides[position];
			title.setText(string);
			// Numbers are 1-based: position 0 shows 1 and position 4 shows 5.
			num.setText((position+1)+"");
		}
	}

}
