/*
 * Shows a resume's education entries as a joined stack of cards: each row shows rxnf to bynf,
 * xxmc, and xl with zy, and its background and divider depend on whether it is the only, first,
 * middle or last row. Row views are cached per position in mListCacheView instead of being
 * recycled from convertView. The string set through setTag decides whether each row's edit button
 * is shown.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EduResumeAdapter extends BaseInfoAdapter {

	String TAG = "EduResumeAdapter";
	/**
	 * Shadows the inherited context with the same value; code in this class reads this field.
	 */
	Context context = null;
	private String tag = null;

	private HandleOnEditBtnClick handlerEditBtnCLK = null;
	private List<View> mListCacheView = new ArrayList<View>();
	public EduResumeAdapter(Context context, JSONArray datas) {
		super(context, datas);
		this.context = context;

		mListCacheView.clear();
	}

	public interface HandleOnEditBtnClick {
		public void excute(JSONObject data, int position);
	}

	public void setHandleOnEditBtnClick(HandleOnEditBtnClick handler) {
		handlerEditBtnCLK = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View convertView1 = null;
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		// convertView is ignored; a position inflates once and then reuses its own cached view.
		if (cachedView(mListCacheView, position) == null) {
			convertView1 = LayoutInflater.from(context).inflate(
					R.layout.list_resume_edu_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView1, data, position);
			convertView1.setTag(viewWrapper);
			cacheView(mListCacheView, position, convertView1);

		} else {
			convertView1 = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) convertView1.getTag();
			viewWrapper.setData(data, position);
		}

		return convertView1;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		// Null reads as an empty string here, while showEditBtn checks the raw field.
		return tag == null ? "" : tag;
	}
	
	public void showEditBtn(View btnEdit) {
		// A null tag or any value other than first or second leaves the button's visibility as it
		// already is.
		if(tag != null) {
			if(tag.equals("first"))
			{
				btnEdit.setVisibility(View.GONE);
			}
			else if(tag.equals("second"))
			{	
				btnEdit.setVisibility(View.VISIBLE);
				}
		}
	}
	class ViewWrapper {
		JSONObject data = null;
		View base = null;
		int position = 0;

		public ViewWrapper(View base, JSONObject data, int position) {
			this.base = base;
			this.position = position;
			setData(data, position);
		}


		public void setData(JSONObject data, int position) {
			this.data = data;

			View btnEdit = base.findViewById(R.id.viewEdit);
			View viewLine= (View) base.findViewById(R.id.line);
			TextView txtYear = (TextView) base.findViewById(R.id.txtYear);
			TextView txtSchool =(TextView) base.findViewById(R.id.txtSchool);
			TextView txtContent =(TextView) base.findViewById(R.id.txtContent);
			View viewBg = (View) base.findViewById(R.id.viewOutBg);
			

			String zy = JsonUtil.getString(data, "zy");
			String xxmc = JsonUtil.getString(data, "xxmc");
			String xl = JsonUtil.getString(data, "xl");
			String rxnf = JsonUtil.getString(data, "rxnf");
			String bynf = JsonUtil.getString(data, "bynf");
			
			txtYear.setText(rxnf+"至" + bynf);
			txtSchool.setText(xxmc);
			txtContent.setText(xl+"." + zy);
			
			showEditBtn(btnEdit);
			
			viewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 关闭硬件加速
			// Order matters: a single row is also the last index, so it must be caught first. With
			// 3 rows, position 0 gets bg_online_resume_0 with the line, 1 gets _1 with the line, 2
			// gets _2 without it.
			if(datas.length() <=1) {
				viewLine.setVisibility(View.GONE);
				viewBg.setBackgroundResource(R.drawable.bg_online_resume);
			}else if(position == datas.length() -1) {
				viewLine.setVisibility(View.GONE);
				viewBg.setBackgroundResource(R.drawable.bg_online_resume_2);
			} else if(position == 0) {
				viewLine.setVisibility(View.VISIBLE);
				viewBg.setBackgroundResource(R.drawable.bg_online_resume_0);
			} else {
				viewLine.setVisibility(View.VISIBLE);
				viewBg.setBackgroundResource(R.drawable.bg_online_resume_1);
			}

		}

	}

	
}
