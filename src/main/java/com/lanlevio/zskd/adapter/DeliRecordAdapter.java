/*
 * Lists delivery records as rows of company name, formatted update time and position name. Each
 * JSON field name comes from mapLayout under the target view id, so setMapLayout must supply all
 * three ids before rows are drawn. Rows are recycled through convertView, with a ViewWrapper in
 * the tag that refills the three texts for each new entry.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliRecordAdapter extends BaseInfoAdapter{

	String TAG = "DeliRecordAdapter";
	public DeliRecordAdapter(Context context, JSONArray datas) {
		super(context, datas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			JSONObject data = JsonUtil.getItemByIndex(datas, position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.dataheader, null);
				ViewWrapper viewWrapper = new ViewWrapper(convertView, data);
				convertView.setTag(viewWrapper);

			} else {

				ViewWrapper viewWrapper = (ViewWrapper) convertView.getTag();
				viewWrapper.setData(data);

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

			// 1, company name
			{
				TextView txtView1 = (TextView) base.findViewById(R.id.viewCottent);
				// A null mapLayout makes this throw NullPointerException before any text of the
				// row is set.
				String strComName = JsonUtil.getString(data, mapLayout.get(R.id.viewCottent));
				txtView1.setText(strComName);
			}

			//2, update time
			{
				TextView txtView2 = (TextView) base.findViewById(R.id.pull_refresh_list);
				String strUpdateTime = JsonUtil.getString(data, mapLayout.get(R.id.pull_refresh_list));
				// The shown text is the formatDate result, not the raw server value.
				strUpdateTime = StringUtil.formatDate(strUpdateTime);
				txtView2.setText(strUpdateTime);
			}

			//3, position name
			{
				TextView txtView3 = (TextView) base.findViewById(R.id.custom_radio_button_news);
				String strPositionName = JsonUtil.getString(data, mapLayout.get(R.id.custom_radio_button_news));
				txtView3.setText(strPositionName);
			}
		}
	}
}
