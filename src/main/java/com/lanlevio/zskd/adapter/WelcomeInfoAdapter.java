/*
 * Shows each info entry as a row with content text, a formatted time and, when mapLayout has an
 * entry for it, a click count, with the JSON field names read from mapLayout by view id. Rows are
 * cached one per position in mListCacheView using the cachedView and cacheView helpers inherited
 * from BaseInfoAdapter. A cached row is rebound to the current JSON object each time it is shown,
 * and convertView is not used.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeInfoAdapter extends BaseInfoAdapter {
	String TAG = "WelcomeInfoAdapter";
	Context context = null;
	private List<View> mListCacheView = new ArrayList<View>();

	public WelcomeInfoAdapter(Context context ,JSONArray datas){
		super(context, datas);
		this.context = context;
		mListCacheView.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		// A row built once for a position is reused for that position only, and its wrapper is
		// rebound to the entry now at that index.
		if (cachedView(mListCacheView, position) == null) {
			view = LayoutInflater.from(context).inflate(R.layout.popup_hint_dialog, null);
			ViewWrapper wrapper = new ViewWrapper(view, data);
			view.setTag(wrapper);
			cacheView(mListCacheView, position, view);
		} else {
			view = mListCacheView.get(position);
			ViewWrapper wrapper = (ViewWrapper)view.getTag();
		    wrapper.setData(data);
		}
		return view;
	}

	class ViewWrapper {
		JSONObject data = null;
	       View base = null;
	       
	       public ViewWrapper(View base, JSONObject data) {
	           this.base = base;
	           setData(data);
	       }
	       
	       public void setData(JSONObject data) {
	           this.data = data;
	      
	           TextView mTxtContent = (TextView) base.findViewById(R.id.blockKeyword);
	           String strTxt1 = JsonUtil.getString(data, mapLayout.get(R.id.blockKeyword));
	           
	           mTxtContent.setText(strTxt1);
	           
	           TextView mTxtTime = (TextView)base.findViewById(R.id.ptlScrollView);
	           String strTxt2 = JsonUtil.getString(data, mapLayout.get(R.id.ptlScrollView));
	           // The raw time field passes through StringUtil.formatDate before it is displayed.
	           String time = StringUtil.formatDate(strTxt2);
	           mTxtTime.setText(time);
	           
	           // The click count is optional: without a mapLayout entry for its id, that view
	           // keeps whatever text the layout gives it.
	           if(mapLayout.containsKey(R.id.txt)){
		           TextView clickNum = (TextView) base.findViewById(R.id.txt);
		           String strClickNum = JsonUtil.getString(data, mapLayout.get(R.id.txt));
		           clickNum.setText(strClickNum);
	           }
	       }
	}

}
