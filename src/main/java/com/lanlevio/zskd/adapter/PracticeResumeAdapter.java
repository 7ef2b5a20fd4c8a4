/*
 * Shows a card list of practice records from the inherited datas array, each row filling company,
 * year, position and description texts from the object's gsmc, cxsj, zw and sxms values. As in the
 * other per-position adapters, getView ignores convertView and reuses the view stored for that
 * position through cachedView and cacheView, rebinding its data each time. The string set with
 * setTag decides, on every bind, whether the edit control shows. The row's place in the list picks
 * its background drawable and whether its divider line shows.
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

public class PracticeResumeAdapter extends BaseInfoAdapter {
	
	String TAG = "PracticeResumeAdapter";

	Context context = null;
	/**
	 * Mode string read by showEditBtn; it stays null until setTag is called.
	 */
	private String tag = null;
	private HandleOnEditBtnClick handlerEditBtnCLK = null;
	private List<View>mListCacheView = new ArrayList<View>();
	
	/*构造函数
	 * @param context
	 * @param datas
	 */
	public PracticeResumeAdapter(Context context, JSONArray datas) {
		super(context, datas);	
		
		this.context = context;	
		
		mListCacheView.clear();
	}
	
	public interface HandleOnEditBtnClick {
		void excute(JSONObject data, int position);
	}
	
	public void setHandleOnEditBtnClick(HandleOnEditBtnClick handler) {
		this.handlerEditBtnCLK = handler;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View convertView1 = null;
		
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		
		// A position without a stored view is inflated and filed under its index; otherwise its
		// own earlier view is fetched and rebound.
		if(cachedView(mListCacheView, position) == null){
			
			convertView1 = LayoutInflater.from(context).inflate(R.layout.list_resume_practice_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView1, data, position);
			convertView1.setTag(viewWrapper);
			cacheView(mListCacheView, position, convertView1);
						
		}else{	
			convertView1 = mListCacheView.get(position);
			ViewWrapper viewWrapper = (ViewWrapper) convertView1.getTag();
			viewWrapper.setData(data, position); 
		}
		
       return convertView1;
	}
	
	public void setTag(String strTag){
		this.tag = strTag;
	}
	
	public String getTag(){
		// Callers get an empty string rather than null before any setTag.
		return (this.tag == null) ? "" : this.tag;
	}
	
	public void showEditBtn(View btnEdit){
		
		// "first" hides the edit control and "second" shows it; null or any other value leaves its
		// visibility as it was, which on a new row is whatever the layout declares.
		if (this.tag != null) {
			
			if (this.tag.equals("first")) {
				btnEdit.setVisibility(View.GONE);
			} else if (this.tag.equals("second")) {
				btnEdit.setVisibility(View.VISIBLE);
			}
						
		}
		
	}
	
	/*封装视图数据，使整理思路更加清晰*/
	class ViewWrapper {
		
		JSONObject data = null;
	    View base = null;
	    int position = 0;
	    
	    /**
	     * position is kept as a field, but setData works from its parameter, which getView passes
	     * on every rebind.
	     */
	    public ViewWrapper(View base, JSONObject data, int position) {
	      this.base = base;
	      this.position = position;	      
	      setData(data, position);
	    }

		public void setData(JSONObject data, int position) {
	      this.data = data;
	      
	      View btnEdit = base.findViewById(R.id.viewEdit);
	      View viewLine = base.findViewById(R.id.line);
	      TextView txtCompany = (TextView) base.findViewById(R.id.txtCompany);
	      TextView txtYear = (TextView) base.findViewById(R.id.txtYear);
	      TextView txtPosition = (TextView) base.findViewById(R.id.txtPosition);
	      TextView txtContent = (TextView) base.findViewById(R.id.txtContent);
	      View viewBg = base.findViewById(R.id.viewOutBg);
	      
	      String strCompany = JsonUtil.getString(data, "gsmc");
	      String strPosition = JsonUtil.getString(data, "zw");
	      String strYear = JsonUtil.getString(data, "cxsj");	
	      String strContent = JsonUtil.getString(data, "sxms");	      
	      
	      txtCompany.setText(strCompany);
	      txtYear.setText(strYear);
	      txtPosition.setText(strPosition);
	      txtContent.setText(strContent);
	      
	      // Runs on each bind, so a changed tag followed by a redraw also updates rows already
	      // built.
	      showEditBtn(btnEdit);
	      
	      viewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	      
	      // 按条目在列表中的位置选择分隔线和背景
	      if(datas.length() <= 1){
	    	  		// A list of zero or one row uses the plain background and never shows a
	    	  		// divider.
	    	  		viewLine.setVisibility(View.GONE);
	    	  		viewBg.setBackgroundResource(R.drawable.bg_online_resume);
	    	  		viewLine.setVisibility(View.GONE);
	      }else{
	    	   // With three rows: position 0 gets bg_online_resume_0 with a divider, 1 gets
	    	   // bg_online_resume_1 with a divider, and 2, the last, gets bg_online_resume_2
	    	   // without one.
	    	   if(position == datas.length() - 1){
	    		   viewLine.setVisibility(View.GONE);
	    		   viewBg.setBackgroundResource(R.drawable.bg_online_resume_2);
	    	   }else if(position == 0){
		    		   viewLine.setVisibility(View.VISIBLE);
		    		   viewBg.setBackgroundResource(R.drawable.bg_online_resume_0);
		    	   }
		    	   else{
		    		   viewLine.setVisibility(View.VISIBLE);
		    		   viewBg.setBackgroundResource(R.drawable.bg_online_resume_1);
		    	   }
	      }
	    }
	    
	   
	}		
	

}
