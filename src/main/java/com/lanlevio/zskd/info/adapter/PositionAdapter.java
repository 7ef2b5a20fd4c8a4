/*
 * Binds a JSONArray of items to rows inflated from viewpager_guide, with one cached row per
 * position. checkMap tracks the selected items as lId mapped to check_yes or check_no, and the
 * caller holds the same map. ViewWrapper.setData fills the title, publish time, view count and up
 * to four keywords. It also shows a selection icon whose taps go to the handler set with
 * setHandleOnTdBtnClick. checkAllOrCancel selects every item whose email contains @, or clears the
 * selection, and then asks the list to redraw so the icons refresh.
 */
package com.lanlevio.zskd.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List列表的Adapter
 * 
 */
public class PositionAdapter extends BaseInfoAdapter {
	String TAG="PositionAdapter";
	private UserService mUserService = new UserService();
	
	public interface HandleOnShareBtnClick {

		void excute(JSONObject data);
	}

	private HandleOnShareBtnClick handlerShareBtnCLK = null;
	
	public interface HandleOnTdBtnClick {

		/**
		 * Unlike the share handler, this handler also receives the tapped view.
		 */
		void excute(JSONObject data,View view);
	}

	private HandleOnTdBtnClick handlerTdBtnCLK = null;
	
	private List<View> mListCacheView = new ArrayList<View>();
	
	/**投递的checkMap,将选中的职位记录到map作用于adapter*/
	private HashMap<String, String> checkMap = new HashMap<String, String>();

	/**get,set方法 checkMap**/
	public void setCheckMap(HashMap<String, String> checkMap) {
		// Replaces the map outright; later binds and checkAllOrCancel read and write the new map.
		this.checkMap = checkMap;
	}

	public HashMap<String, String> getCheckMap() {
		return checkMap;
	}

	public PositionAdapter(Context context, JSONArray datas,
			HashMap<String, String> checkMap) {
		super(context, datas);
		this.context = context;
		// The caller's map is kept by reference and then cleared. Whatever the caller had in it is
		// emptied, and both sides share the selection from here on.
		this.checkMap = checkMap;
		mListCacheView.clear();
		checkMap.clear();		
	}

	public void setHandleOnShareBtnClick(HandleOnShareBtnClick handler) {
		handlerShareBtnCLK = handler;
	}

	public void setHandleOnTdBtnClick(HandleOnTdBtnClick handler){
		handlerTdBtnCLK = handler;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG,"getView");
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		View convertView2 = null;

		// A null from cachedView means this position has no row yet; otherwise the cached row is
		// rebound to the item now at that index.
		if (cachedView(mListCacheView, position) == null) {
			convertView2 = LayoutInflater.from(context).inflate(
					R.layout.viewpager_guide, null);
			PositionAdapter.ViewWrapper viewWrapper = new PositionAdapter.ViewWrapper(
					convertView2, data);
			convertView2.setTag(viewWrapper);
			cacheView(mListCacheView, position, convertView2);
		} else {
			convertView2 = mListCacheView.get(position);
			PositionAdapter.ViewWrapper viewWrapper =  (PositionAdapter.ViewWrapper) convertView2.getTag();
			viewWrapper.setData(data);
		}

		return convertView2;
	}
	
	
	
	public void onItemClickUpdateUI(View view, JSONObject data) {
		
		//浏览次数
		TextView txtViewCount = (TextView)view.findViewById(R.id.txtAddress);
		String srtViewCount = JsonUtil.getString(data,mapLayout.get(R.id.txtAddress));
		// The count is parsed from the item's string, incremented and shown; for example, a stored
		// 41 displays as 42次浏览. A non-numeric or empty value makes Integer.valueOf throw
		// NumberFormatException.
		int intNewViewCount = Integer.valueOf(srtViewCount) +1;
		String strNewViewCount = String.valueOf(intNewViewCount);
		txtViewCount.setText(strNewViewCount + "次浏览");
		
	}
	
	public void checkAllOrCancel(String strTag) {
		// Any tag other than check_no is stored as the selection value, so passing check_yes
		// selects items. Items without an @ in strEmail are never added.
		if(strTag.equals("check_no")){
			checkMap.clear();//取消全选就清空
			notifyDataSetChanged();
		}else{
			for(int i=0;i<datas.length();i++){
				JSONObject jsonItem = JsonUtil.getItemByIndex(datas, i);
				String lId = JsonUtil.getString(jsonItem, "lId");
				String strEmail = JsonUtil.getString(jsonItem, "strEmail");
				if(!StringUtil.isEmpty(strEmail) && strEmail.contains("@")){
					checkMap.put(lId,strTag);//记录选中位置,全选记录所有ID
				}			
				// With an empty datas array the loop body never runs, so no redraw is requested.
				notifyDataSetChanged();
			}
		}		
	}

	class ViewWrapper {

		JSONObject data = null;

		View base = null;

		public ViewWrapper(View base, JSONObject data) {
			this.base = base;
			setData(data);
		}
		
		public JSONObject getData() {
			return data;
		}

		public void setData(JSONObject data) {

			this.data = data;

			TextView txtTitle = (TextView) base.findViewById(R.id.edtPosition);
			TextView txtPublishTime = (TextView) base.findViewById(R.id.viewHideBanner);
			TextView txtViewCount = (TextView) base.findViewById(R.id.txtAddress);
			
			String strTitle = JsonUtil.getString(data,mapLayout.get(R.id.edtPosition));
			String strPublishTime = JsonUtil.getString(data,mapLayout.get(R.id.viewHideBanner));
			String strViewCount = JsonUtil.getString(data,mapLayout.get(R.id.txtAddress));
			String strEmail = JsonUtil.getString(data,"strEmail");
			
			String strNewPublishTime = StringUtil.getTimeByStyle(strPublishTime);
			
			txtTitle.setText(strTitle);
			txtPublishTime.setText(strNewPublishTime);
			
			// The view count is shown only when getTimeByStyle returned a non-null time.
			if(strNewPublishTime != null){
				txtViewCount.setText(strViewCount + "次浏览");
			}

			
			//设置关键词
			String strKeyWords =JsonUtil.getString(data,mapLayout.get(R.id.loading));//关键字,以空格分隔
			setKeywordsView(strKeyWords);
					
			
			//分享
			final JSONObject postData = data;
			ImageView imgShare = (ImageView) base
					.findViewById(R.id.txt_time_day);
			imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (handlerShareBtnCLK != null) {
						handlerShareBtnCLK.excute(postData);
					}
				}
			});
			
			//投递人数 && 投递状态
			ImageView imgTd = (ImageView) base.findViewById(R.id.txt_time_moth);			
			View viewTd = base.findViewById(R.id.txtViewCount);			
			String lId = JsonUtil.getString(postData,"lId");//职位Id	
			
			// Only items whose strEmail contains @ get a selectable icon driven by checkMap.
			// check_yes shows the blue image; check_no or an lId missing from the map shows the
			// plain one.
			if(!StringUtil.isEmpty(strEmail) && strEmail.contains("@")){				
				if(checkMap.containsKey(lId)){
				if(checkMap.get(lId).equals("check_no")){						
						imgTd.setImageResource(R.drawable.shape_button_corner);//图标
					}else if(checkMap.get(lId).equals("check_yes")){
						imgTd.setImageResource(R.drawable.shape_button_corner_blue);//图标
					}
				}else{
					imgTd.setImageResource(R.drawable.shape_button_corner);//默认未选中
				}				
				// The handler is given the clicked area viewTd, not the icon imgTd.
				viewTd.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if (handlerTdBtnCLK != null) {
							handlerTdBtnCLK.excute(postData,v);
						}
					}
				});			
			}else{
				// Items without an @ in strEmail show the resume image instead of a selection
				// icon.
				imgTd.setImageResource(R.drawable.shape_button_corner_resume);
				viewTd.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if (handlerTdBtnCLK != null) {
						}
					}
				});
			}

		}

		/**
		 * 添加关键词
		 * 
		 * @param strKeywords
		 */
		private void setKeywordsView(String strKeywords) {
			// An empty string returns before any keyword slot is touched.
			if (strKeywords.length() == 0) {
				return;
			}
			
			RelativeLayout layout = (RelativeLayout) base
					.findViewById(R.id.loading);
			
			List<String> alKeywords= new ArrayList<String>();
			// Splitting on a single escaped space means two adjacent spaces yield an empty
			// keyword, while String.split drops trailing empty entries.
			String[] keyWords = strKeywords.split("\\ ");
			for(int i=0;i<keyWords.length;i++){
				alKeywords.add(keyWords[i]);
			}
			
			// A string made only of spaces splits to an empty array, so this check skips the slot
			// setup for it.
			if(alKeywords.size() != 0){//有关键字再添加
				// 屏幕宽度,结果未使用
				DensityUtil.getScreenWidthPx((Activity)context);
				
//				设置关键词控件
				String strKeyWord = "";
				// There are four fixed slots. All are hidden first, then one is shown per keyword.
				// For example, "Java Android" shows slots 0 and 1, and any keyword past the fourth
				// is not shown.
				View viewKeyWord0 = base
						.findViewById(R.id.img2);
				View viewKeyWord1 = base
						.findViewById(R.id.edtYear);
				View viewKeyWord2 = base
						.findViewById(R.id.img_practice_add);
				View viewKeyWord3 = base
						.findViewById(R.id.btnSmCenter);
				//初始化不显示
				viewKeyWord0.setVisibility(View.GONE);
				viewKeyWord1.setVisibility(View.GONE);
				viewKeyWord2.setVisibility(View.GONE);
				viewKeyWord3.setVisibility(View.GONE);
				
				if(alKeywords.size()>0){
					strKeyWord = alKeywords.get(0);						
					TextView txtView = (TextView) viewKeyWord0.findViewById(R.id.img3);						
					viewKeyWord0.setVisibility(View.VISIBLE);
					txtView.setText(strKeyWord);
				}					
				if(alKeywords.size()>1){
					strKeyWord = alKeywords.get(1);						
					viewKeyWord1.setVisibility(View.VISIBLE);
					TextView txtView = (TextView) viewKeyWord1.findViewById(R.id.edtMajor);						
					txtView.setText(strKeyWord);
				}
				if(alKeywords.size()>2){
					strKeyWord = alKeywords.get(2);						
					viewKeyWord2.setVisibility(View.VISIBLE);
					TextView txtView = (TextView) viewKeyWord2.findViewById(R.id.title);						
					txtView.setText(strKeyWord);
				}
				if(alKeywords.size()>3){
					strKeyWord = alKeywords.get(3);						
					viewKeyWord3.setVisibility(View.VISIBLE);	
					TextView txtView = (TextView) viewKeyWord3.findViewById(R.id.main_footer);	
					txtView.setText(strKeyWord);
				}

			}

		}

	}

}
