/*
 * Renders one text line per notice from the JSON array held by BaseInfoAdapter, looking up the
 * JSON key for that text in mapLayout by view id. Unlike the cached adapters beside it, it relies
 * on the standard convertView recycling. A new row gets a ViewWrapper as its tag, and a recycled
 * row keeps its wrapper and is only rebound to the notice at the new position.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNoticeAdapter extends BaseInfoAdapter {
	String TAG = "SystemNoticeAdapter";
	public SystemNoticeAdapter(Context context ,JSONArray datas){
		super(context, datas);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.welcome_recruitment_nocity, null);
			ViewWrapper wrapper = new ViewWrapper(convertView, data);
			convertView.setTag(wrapper);
		} else {
			ViewWrapper wrapper = (ViewWrapper)convertView.getTag();
		     wrapper.setData(data);
		}
		return convertView;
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
	      
	    	TextView txtView1 = (TextView) base.findViewById(R.id.viewLetter);
	    	// mapLayout maps a view id to the JSON field name that view displays.
	    	String strTxt1 = JsonUtil.getString(data, mapLayout.get(R.id.viewLetter));
	           
	    	txtView1.setText(strTxt1);
	    }
	}
	
}
