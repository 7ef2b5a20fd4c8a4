/*
 * Fills a GridView with tiles, each showing a name and a drawable resource id taken from a JSON
 * object, sized relative to the grid's column width. Tiles are cached one per position through
 * BaseInfoAdapter's helpers and rebound on reuse, and updateDatas swaps the array and drops the
 * cache. A tap on a tile passes its currently bound JSON object to the listener given to
 * setMyClickListener. That listener can be set or replaced at any time because it is read at click
 * time.
 */
package com.lanlevio.zskd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.DensityUtil;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestListAdapter extends BaseAdapter {
	
	
	Context mContext = null;
	JSONArray mDatas = null;
	ArrayList<View> mViewList = null;
	GridView mGridView = null;
	private IOnMyClickListener listener = null;
	
	public TestListAdapter(Context context ,JSONArray datas ,GridView gv){
		
		
		mGridView = gv;
		mContext = context;
		mDatas = datas;
		
		// A null array gives zero rows and a cache with no preset capacity.
		int length = datas != null ?datas.length() :0;
		
		mViewList = new ArrayList<View>( length);
	}
	
	@Override
	public int getCount() {
		return mDatas != null ?mDatas.length() :0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ?JsonUtil.getItemByIndex(mDatas, position) :null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			
			JSONObject oData = JsonUtil.getItemByIndex(mDatas, position);
			if ( BaseInfoAdapter.cachedView(mViewList, position) == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.skyblue_share_platform_list,null);
				ViewWrapper wrapper = new ViewWrapper(view, oData);
				
				
				view.setTag(wrapper);
				BaseInfoAdapter.cacheView(mViewList, position, view);
			} else {
				view = (View) mViewList.get(position);
				ViewWrapper wrapper = (ViewWrapper)view.getTag();
				wrapper.setData(oData);
			}
			return view;
	}

	
	public void updateDatas(JSONArray datas){
		mDatas = datas;
		mViewList.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Scales design-unit sizes by cell and truncates to int; for example, a cell of 1.5 turns 82
	 * into 123 pixels.
	 */
	public void setViewScale(View v, float cell ,int nWidht,int nHeight) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = (int) (nWidht*cell);
		params.height = (int) (nHeight*cell);
    	v.setLayoutParams(params);
	}
	
	public void setMyClickListener(IOnMyClickListener lis){
		listener = lis;
	}
	
	public interface IOnMyClickListener{
		void onClickCallBack(JSONObject jo);
	}
	
	class ViewWrapper {
		 
		JSONObject data = null;
	    View base = null;
	    TextView txtName = null;
	    ImageView img = null;
	    
	    @SuppressLint("NewApi")
		public ViewWrapper(View base, JSONObject data) {
	    	
	    	// Tiles are laid out against a 280-unit design width: the column width minus four 5dp
	    	// margins gives the pixel width. A 320px column at density 2 (5dp = 10px) gives 280px
	    	// and a cell of 1.0, leaving the container at 280 by 360, the catalog view at 82 by 82
	    	// and the image at 130 by 130. The grid must already know its column width when the
	    	// first tile is built.
	    	int dp_5 = DensityUtil.dip2px(base.getContext(), 5.0F);
	    	
	    	int nWidthGridView = mGridView.getColumnWidth() - dp_5*4;
	    	float nCellWidth = nWidthGridView / (280f);
	    	
	    	this.base = base;
	    	
	    	View v1 = base.findViewById(R.id.container);
	        setViewScale(v1 ,nCellWidth ,280, 360);
	        
	        View v2 = base.findViewById(R.id.catalog);
	        setViewScale(v2 ,nCellWidth ,82, 82);
	        
	        View v3 = base.findViewById(R.id.custom_radio_button_text);
	        setViewScale(v3 ,nCellWidth ,130 ,130);
	        
	        txtName = (TextView) base.findViewById(R.id.calendarview);
	        img = (ImageView) base.findViewById(R.id.custom_radio_button_text);
	        
	        
	        setData(data);
	        // getView replaces this tag with the wrapper afterwards
	        base.setTag(data);   
	        
	        base.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is read on each click, so the data sent is whatever the wrapper was
					// last rebound to, not the object it was built with.
					if(v.getTag() != null){
	    				ViewWrapper wrapper = (ViewWrapper)v.getTag();
	    		        JSONObject jo = wrapper.getData();
	    		        if(listener != null){
	    		        	listener.onClickCallBack(jo);
	    		        }
	    			}
				}
			});
	    }
	   
	    public JSONObject getData(){
	    	return data;
	    }
	    
	    public void setData(JSONObject data) {
	    	this.data = data;
	       
            String strName = JsonUtil.getString(data, "strName");
            // nResId is used directly as a drawable resource id for the tile image.
            int nResId = JsonUtil.getInt(data, "nResId");
	           
            txtName.setText(strName);
            img.setImageResource(nResId);
	    }
	    
	} 
}
