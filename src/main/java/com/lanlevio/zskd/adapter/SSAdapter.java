/*
 * Lists items from a JSON array, each row showing one text taken from a JSON string nested inside
 * the item. Unlike the adapters built on BaseInfoAdapter, it recycles the convertView given by the
 * list. It keeps a ViewWrapper in each view's tag, so a reused row only gets new data. updateDatas
 * and removeItem swap the array and notify the list so that it redraws.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSAdapter extends BaseAdapter {
	String TAG = "SSAdapter";
	JSONArray datas = null;// 所有用到的数据数组
	Context context = null;// 当前的上下文
	/**
	 * Any layout passed to the three-argument constructor must contain a TextView with id
	 * feedBack, because ViewWrapper looks that view up.
	 */
	int itemResId = R.layout.list_ss_info_item;// 当前item项的id资源

	public SSAdapter(Context context, JSONArray datas) {
		this.context = context;
		this.datas = datas;
	}

	public SSAdapter(Context context, JSONArray datas, int itemRestId) {
		this.context = context;
		this.datas = datas;
		this.itemResId = itemRestId;
	}

	@Override
	public int getCount() {
		// 返回 datas.length()
		return datas != null ? datas.length() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		// 调用 JsonUtil.getItemByIndex(JsonArray, position) 方法即可

		return datas != null ? JsonUtil.getItemByIndex(datas, position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// getCount is 0 when datas is null, so the list does not call this method when there is no
		// data.
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		// A null convertView is a new row to inflate and tag; otherwise its tag holds the
		// ViewWrapper created when it was inflated.
		if (convertView == null) {
			// 如果，当前item项的布局未初始化则，初始化；否则，直接为其填充新数据

			convertView = LayoutInflater.from(context).inflate(itemResId, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView, data);
			convertView.setTag(viewWrapper);
		} else {
			ViewWrapper viewWrapper = (ViewWrapper) convertView.getTag();
			viewWrapper.setData(data);
		}

		return convertView;
	}

	/**
	 * 将新的结果数据更新到当前的listview上
	 * 
	 * @param datas
	 */
	public void updateDatas(JSONArray datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	/**
	 * 从listview中移除指定位置的项目。由于服务器端数据并不在本地改变，所以本方法并不设计处理服务器端数据对应方法
	 * 
	 * @param index
	 */
	public void removeItem(int index) {
		// The array returned by removeByIndex replaces datas before the list is told to refresh.
		datas = JsonUtil.removeByIndex(datas, index);
		this.notifyDataSetChanged();
	}

	class ViewWrapper {

		
		JSONObject data = null;// 代表当前Item里的数据
		View base = null;// 代表当前的Item的总布局

		public ViewWrapper(View base, JSONObject data) {
			this.base = base;
			setData(data);
		}

		/**
		 * The DYTJ value is held as a string, so it is first parsed into a JSON object and TJGY is
		 * then read from that object.
		 */
		public void setData(JSONObject data) {

			this.data = data;

			// 获取该对象上的反馈控件 TextView
			TextView txtView1 = (TextView) base.findViewById(R.id.feedBack);
			// 获取 data中第一层数据的 DYTJ中的TJGY字段的串
			
			String strTxt1 = JsonUtil.getString(JsonUtil.newJSON(JsonUtil.getString(data, "DYTJ")), "TJGY");
			// 将获取的文本设置到对应的控件上
			txtView1.setText(strTxt1);

		}
	}

}
