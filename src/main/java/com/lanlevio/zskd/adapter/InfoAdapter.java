/*
 * Binds each JSON object of the inherited datas array to a one-text row, reading the text under
 * the key that the inherited mapLayout holds for the feedBack view id. getView inflates a row only
 * when no recycled view is offered and keeps a ViewWrapper in its tag, so a recycled row only gets
 * setData with its new object.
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

public class InfoAdapter extends BaseInfoAdapter {
	
	String TAG = "InfoAdapter";

	
	public InfoAdapter(Context context, JSONArray datas) {
		super(context, datas);		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_resume_practice_online_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView, data);
			convertView.setTag(viewWrapper);
					
		} else {
			
		   // The tag was set when this row was inflated, so it always holds this adapter's
		   // ViewWrapper.
		   ViewWrapper viewWrapper = (ViewWrapper) convertView.getTag();
		   viewWrapper.setData(data);
		}

       return convertView;
	}
	
	/*封装视图数据，使整理思路更加清晰*/
	class ViewWrapper {
		
		JSONObject data = null;
	    View base = null;
	    
	    public ViewWrapper(View base, JSONObject data) {
	      this.base = base;
	      setData(data);	     	      
	    }

	    public void setData(JSONObject data) {
	      this.data = data;
	      
	      // The view is looked up on each bind rather than kept in a field, so setData works for
	      // whichever object the row now shows.
	      TextView txtView1 = (TextView) base.findViewById(R.id.feedBack);
	      String strTxt1 = JsonUtil.getString(data, mapLayout.get(R.id.feedBack));
	      txtView1.setText(strTxt1);

	     
	    }
	    
	   
	}		
	

}
