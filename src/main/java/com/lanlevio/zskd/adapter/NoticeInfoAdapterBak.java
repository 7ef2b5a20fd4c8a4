package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notice rows with content, formatted time and a count; the count's color and icon show whether
 * the current user has read the notice.
 */
public class NoticeInfoAdapterBak extends BaseInfoAdapter {
	
	String TAG = "NoticeInfoAdapter";

	private UserService mUserService = new UserService();	
	Context context = null;
	private List<View>mListCacheView = new ArrayList<View>();
	
	/*构造函数
	 * @param context
	 * @param datas
	 */
	public NoticeInfoAdapterBak(Context context, JSONArray datas) {
		super(context, datas);	
		
		this.context = context;	
		
		mListCacheView.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View convertView1 = null;		
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		
		// Views are cached per position instead of using convertView; the else branch needs
		// cachedView to be non-null only when that index is filled.
		if(cachedView(mListCacheView, position) == null){
			
			convertView1 = LayoutInflater.from(context).inflate(R.layout.merge_dashline, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView1, data);
			convertView1.setTag(viewWrapper);
			cacheView(mListCacheView, position, convertView1);
						
		}else{	
			convertView1 = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) convertView1.getTag();
			viewWrapper.setData(data); 
		}
		
       return convertView1;
	}
	
	/**
	 * Call with a view returned by getView, since its tag must be a ViewWrapper.
	 */
	public void onItemClickUpdateUI(View view, JSONObject data){
		
		String strUserId = ApplicationController.getInstance().getUserId_2();
		String lId = JsonUtil.getString(data, "lId");
		
		// 记录该条通知已读
		mUserService.addIsRead(strUserId,"SchoolAn", lId);
		
		
	    // The read mark is recorded above first, so this redraw finds the notice read and switches
	    // to the read color and icon.
	    ViewWrapper viewWrapper = (ViewWrapper) view.getTag();
	    viewWrapper.setData(data); 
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
	      
	      TextView mTxtContent = null;
	      TextView mTxtTime = null;
	      TextView clickNum = null;
	      ImageView imgClickNum = null;
	      String strTxt1 = null;
	      String strTxt2 = null;
	      
	      mTxtContent = (TextView) base.findViewById(R.id.blockKeyword);       
	      strTxt1 = JsonUtil.getString(data, mapLayout.get(R.id.blockKeyword));
	      mTxtContent.setText(strTxt1);
	      
	      mTxtTime = (TextView) base.findViewById(R.id.ptlScrollView);
	      strTxt2 = JsonUtil.getString(data, mapLayout.get(R.id.ptlScrollView));	
	      String time = StringUtil.formatDate(strTxt2);
	      mTxtTime.setText(time);	     
	     
	      String strUserId = ApplicationController.getInstance().getUserId_2();
	      String lId = JsonUtil.getString(data, "lId");
	      // Uses the same user id and "SchoolAn" category as onItemClickUpdateUI, so the two must
	      // stay in step.
	      boolean bReaded = mUserService.getIsReaded(strUserId, "SchoolAn", lId);
	      
	      // Unread defaults: gray count and the logo_flickr icon; read notices switch to blue and
	      // logo_foursquare.
	      int nResColorId = R.color.font_zw_gray;
	      int nResDrawableId = R.drawable.logo_flickr;
	      int nColorValue = 0;
	      
	      if(bReaded){	    
	    	nResColorId = R.color.font_zw_blue;
	      	nResDrawableId = R.drawable.logo_foursquare;	    	
	      }	
	      
	      clickNum = (TextView) base.findViewById(R.id.txt);
	      String strClickNum = JsonUtil.getString(data, mapLayout.get(R.id.txt));	      	      
	      clickNum.setText(strClickNum);
	      nColorValue = context.getResources().getColor(nResColorId);	
	      clickNum.setTextColor(nColorValue);
	      
	      imgClickNum = (ImageView) base.findViewById(R.id.name);
	      imgClickNum.setImageResource(nResDrawableId);
	      
	    }
	    
	   
	}		
	

}
