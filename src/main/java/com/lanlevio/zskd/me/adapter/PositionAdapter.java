/*
 * Binds JSON records of the "Position" category to rows inflated from merge_no_result. It caches
 * one row per position in mListCacheView instead of using convertView. getView records the last
 * row's measured height for getItemHeight. ViewWrapper.setData fills the title, a work-type label
 * with a background chosen from its text, the formatted time and a count. It also wires the
 * attention and share handlers. The count's colour and logo follow a per-user read flag from
 * UserService. onItemClickUpdateUI writes that flag and rebinds the clicked row.
 */
package com.lanlevio.zskd.me.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionAdapter extends BaseInfoAdapter {
	
	String TAG="PositionAdapter";
	/**
	 * Serves both getIsReaded in setData and addIsRead in onItemClickUpdateUI.
	 */
	private UserService mUserService = new UserService();
	Context context=null;
	
	public PositionAdapter(Context context,JSONArray datas) {
		super(context,datas);
		this.context=context;
		mListCacheView.clear();
	}
	
	/**
	 * Null until set; the attention click does nothing while it is null.
	 */
	private HandleOnAttentionBtnClick handlerAttentionBtnCLK=null;
	public void setHandlerAttentionBtnCLK(HandleOnAttentionBtnClick handler){
		this.handlerAttentionBtnCLK=handler;
	}
	
	public interface HandleOnAttentionBtnClick{
		public void excute(JSONObject item);
	}
	
	private HandleOnShareBtnClick handlerShareBtnCLK=null;
	public void setHandleOnShareBtnClick(HandleOnShareBtnClick handler){
		this.handlerShareBtnCLK=handler;
	}
	
	public interface HandleOnShareBtnClick{
		public void excute(JSONObject item);
	}
	
	/**
	 * Positions map to row instances, and each position is inflated at most once per adapter.
	 */
	private List<View> mListCacheView=new ArrayList<View>();
	private int itemHeight=0;
	/**
	 * The fallback covers a 0 itemHeight, for example before any row has been laid out. In that
	 * case this returns 133dp through DensityUtil.dip2px.
	 */
	public int getItemHeight(){
		return itemHeight==0?DensityUtil.dip2px(context, 133):itemHeight;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs every call, including rebinds of cached rows.
		Log.d(TAG, "getView");
		
		final JSONObject item=JsonUtil.getItemByIndex(datas, position);
    	
    	View localView=null;
    	// A null result from the inherited cachedView means this position has no row yet, so one
    	// is inflated, tagged and cached. Otherwise the cached row is rebound.
    	if(cachedView(mListCacheView, position) == null){
    		localView = LayoutInflater.from(context).inflate(R.layout.merge_no_result, null);
    		ViewWrapper viewWrapper=new ViewWrapper(localView,item);
    		localView.setTag(viewWrapper);
    		cacheView(mListCacheView, position, localView);
    	}else{
    		localView=mListCacheView.get(position);
    		ViewWrapper viewWrapper=(ViewWrapper) localView.getTag();
    		viewWrapper.setData(item);
    	}
    	
    	// getMeasuredHeight reads 0 until the row has been measured, which makes getItemHeight use
    	// its 133dp fallback. Each call overwrites the value with the latest row.
    	itemHeight=localView.getMeasuredHeight();
    	
    	return localView;
	}
	
	/**
	 * view must come from getView, because its tag is cast to ViewWrapper. Marking the item read
	 * before setData makes the rebind show the read colour and logo.
	 */
	public void onItemClickUpdateUI(View view,JSONObject item){
		//UPDATE READ STATUS
		String strUserId=ApplicationController.getInstance().getUserId_2();
		String lId=JsonUtil.getString(item, "lId");
		mUserService.addIsRead(strUserId, "Position", lId);
		
		ViewWrapper viewWrapper=(ViewWrapper) view.getTag();
		viewWrapper.setData(item);
	}
	
	
	class ViewWrapper{
		JSONObject data=null;
		View base=null; 
		
		public ViewWrapper(View base,JSONObject data) {
			this.base=base;
			setData(data);
		}
		
		
		
		/**
		 * Returns the record most recently bound by setData.
		 */
		public JSONObject getData() {
			return data;
		}



		public void setData(JSONObject data) {
			
			this.data=data;
			String lId=JsonUtil.getString(data, "lId");
			
			TextView txtContent=(TextView)base.findViewById(R.id.edtPosition);
			// The inherited mapLayout gives the JSON key for each view id.
			String strTitle=JsonUtil.getString(data,mapLayout.get(R.id.edtPosition));
			txtContent.setText(strTitle);
			
			TextView txtWorkType=(TextView)base.findViewById(R.id.keyword0);
			String strWorkType=JsonUtil.getString(data,mapLayout.get(R.id.keyword0));
			// An empty work type is replaced with a fixed combined label before display.
			if(StringUtil.isEmpty(strWorkType)){
				strWorkType="全职+实习";
			}
			txtWorkType.setText(strWorkType);
			
			// Literal resource ids pick the background. The second one is used only when the label
			// exactly equals the other literal; otherwise, including the default label, the first
			// stays.
			int nResBgId=2130837863;
			if(strWorkType.equals("实习")){
				nResBgId=2130837856;
			}
			
			txtWorkType.setBackgroundResource(nResBgId);
			
			
			TextView mTxtTime= (TextView) base.findViewById(R.id.ptlScrollView);
			String strTxt2=JsonUtil.getString(data, mapLayout.get(R.id.ptlScrollView));
			String time=StringUtil.formatDate(strTxt2);
			mTxtTime.setText(time);
			
			// Each setData replaces both listeners, so they post the record currently bound to the
			// row.
			final JSONObject postData=data;
			int nResHeartId=R.drawable.logo_instapaper;
			
			final ImageView imgHeart=(ImageView) base.findViewById(R.id.edtCity);
			imgHeart.setImageResource(nResHeartId);
			imgHeart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != handlerAttentionBtnCLK) {
						handlerAttentionBtnCLK.excute(postData);
						// Reached only when a handler is set, and sets the same icon set above.
						imgHeart.setImageResource(R.drawable.logo_instapaper);
					}
				}
			});
			
			final ImageView imgShare = (ImageView) base.findViewById(R.id.img_add_company);
			imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != handlerShareBtnCLK) {
						handlerShareBtnCLK.excute(postData);
					}
				}
			});
			
			String strUserId=ApplicationController.getInstance().getUserId_2();
			// The flag is keyed by user id, the "Position" category and lId, matching what
			// onItemClickUpdateUI writes.
			boolean bReaded=mUserService.getIsReaded(strUserId, "Position", lId);
			
			
			int nResColorId=R.color.font_zw_gray;
			int nResDrawableId=R.drawable.logo_flickr;
			
			// Unread records show gray text and one logo, and read records blue text and another.
			if(bReaded){
				nResColorId=R.color.font_zw_blue;
				nResDrawableId=R.drawable.logo_foursquare;
			}
			
			
			TextView clickNum=(TextView)base.findViewById(R.id.txt);
			String strClickNum=JsonUtil.getString(data,mapLayout.get(R.id.txt));
			clickNum.setText(strClickNum);
			
			int nColorValue=context.getResources().getColor(nResColorId);
			clickNum.setTextColor(nColorValue);
			ImageView imgLogo=(ImageView)base.findViewById(R.id.name);
			imgLogo.setImageResource(nResDrawableId);
			
			
		}
		
	}
}
