/*
 * Binds each JSON job entry to a row showing position name, formatted publish time, recruiting
 * numbers and salary range. getView reuses the convertView the list hands back and keeps a
 * ViewWrapper in its tag, so a recycled row is refilled through setData instead of being inflated
 * again.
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

public class AllPositionAdapter extends BaseInfoAdapter {

	String TAG = "AllPositionAdapter";
	public AllPositionAdapter(Context context, JSONArray datas) {
		super(context, datas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		if (convertView == null) {
			// With a null parent, the root layout params declared in the row layout are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.skyblue_editpage_inc_image_layout, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView, data);
			convertView.setTag(viewWrapper);
		
		} else {
			ViewWrapper viewWrapper = (ViewWrapper) convertView.getTag();
			// A recycled row still shows the previous entry's values; setData overwrites every
			// text and the salary unit visibility, so nothing from the earlier entry is left on
			// screen.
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

			String strPositionName = JsonUtil.getString(data, "strPositionName");
			String strPublishTime = JsonUtil.getString(data, "dtPublishTime");
			strPublishTime = StringUtil.formatDate(strPublishTime);
			String strSalary = JsonUtil.getString(data, "strSalaryRangeName");
			String strNumbers = JsonUtil.getString(data, "strRecruitingNumbers");

			// 1, position name
			{
				TextView txtName = (TextView) base.findViewById(R.id.calendarview);
				txtName.setText(strPositionName);
			}

			// 2, publish time
			{
				TextView txtPublishTime = (TextView) base.findViewById(R.id.viewHideBanner);
				txtPublishTime.setText(strPublishTime);
			}

			// 3, recruit numbers
			{
				TextView txtNumbers = (TextView) base.findViewById(R.id.fragment_cycle_viewpager_content);
				txtNumbers.setText(strNumbers);
			}
			// 4, salary range name; the unit is hidden for negotiable salaries
			{
				TextView txtSalary = (TextView) base.findViewById(R.id.linearLayout2);
				txtSalary.setText(strSalary);

				View viewSalaryUnit = base.findViewById(R.id.viewFragment);
				// Only an exact match hides the unit; any other value, including an empty one,
				// shows it.
				if (strSalary.equals("面议")) {
					viewSalaryUnit.setVisibility(View.GONE);

				} else {
					viewSalaryUnit.setVisibility(View.VISIBLE);
				}
			}
			
			

		}

	}

}
