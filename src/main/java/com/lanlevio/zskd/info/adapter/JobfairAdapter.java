/*
 * Binds a JSONArray of items to rows inflated from list_system_notice_item and keeps one row per
 * position. getView inflates a row and tags it with a ViewWrapper once, then rebinds the cached
 * row. setData fills the text through mapLayout, picks the heart and read icons and wires heart
 * and share taps to handlers set by the hosting screen. Reads are stored and queried under the
 * category Jobfair.
 */
package com.lanlevio.zskd.info.adapter;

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
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List列表的Adapter
 * 
 */
public class JobfairAdapter extends BaseInfoAdapter {
	String TAG="JobfairAdapter";
	private UserService mUserService = new UserService();
	/**
	 * A private AttentionService created per adapter; setData queries it with the item's lId first
	 * and the category Jobfair second.
	 */
	private AttentionService mAttentionService = new AttentionService();
	public interface HandleOnAttentionBtnClick {
		void excute(JSONObject data);
	}

	Context context = null;
	private HandleOnAttentionBtnClick handlerAttentionBtnCLK = null;
	private HandleOnShareBtnClick handlerShareBtnCLK = null;

	public interface HandleOnShareBtnClick {
		void excute(JSONObject data);
	}

	/**
	 * One inflated row per position, filled through the base class's cachedView and cacheView
	 * helpers; the convertView argument of getView is never used.
	 */
	private List<View> mListCacheView = new ArrayList<View>();

	public JobfairAdapter(Context context, JSONArray datas) {
		super(context, datas);
		this.context = context;
		mListCacheView.clear();
	}

	// 调用设置attentionBtnListener的Activity
	public void setHandlerAttentionBtnCLK(HandleOnAttentionBtnClick handler) {
		handlerAttentionBtnCLK = handler;
	}

	// 调用setShareBtnListener的Activity
	public void setHandleOnShareBtnClick(HandleOnShareBtnClick handler) {
		handlerShareBtnCLK = handler;
	}

	/*
	 * 2.getView方法：
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = JsonUtil.getItemByIndex(datas, position);

		View convertView2 = null;

		// The first display of a position inflates a row and tags it with its wrapper; later calls
		// rebind the cached row to whatever item now sits at that index.
		if (cachedView(mListCacheView, position) == null) {
			convertView2 = LayoutInflater.from(context).inflate(
					R.layout.list_system_notice_item, null);
			JobfairAdapter.ViewWrapper viewWrapper = new JobfairAdapter.ViewWrapper(
					convertView2, data);
			convertView2.setTag(viewWrapper);
			cacheView(mListCacheView, position, convertView2);
		} else {
			convertView2 = mListCacheView.get(position);
			JobfairAdapter.ViewWrapper viewWrapper = (JobfairAdapter.ViewWrapper) convertView2.getTag();
			viewWrapper.setData(data);
		}

		return convertView2;
	}

	/*
	 * 3.为文本(TextView)和图片(ImageView)赋值
	 */
	class ViewWrapper {

		JSONObject data = null;

		View base = null;

		public ViewWrapper(View base, JSONObject data) {
			this.base = base;
			setData(data);
		}

		public void setData(JSONObject data) {
			
			this.data = data;
			// lId is the key for both the attention lookup and the read lookup below.
			String lId = JsonUtil.getString(data, "lId");

			TextView txtContent = (TextView) base
					.findViewById(R.id.edtPosition);
			String strTitle = JsonUtil.getString(data,
					mapLayout.get(R.id.edtPosition));
			txtContent.setText(strTitle);
			
			TextView txtAddress = (TextView) base.findViewById(R.id.edtNature);
			String strSchoolName = JsonUtil.getString(data,"strSchoolName");
			String strAddress = JsonUtil.getString(data,mapLayout.get(R.id.edtNature));
			txtAddress.setText(strSchoolName +strAddress);
			
			//发布时间
			TextView mTxtTime = (TextView) base.findViewById(R.id.ptlScrollView);
			String strTxt2 = JsonUtil.getString(data,mapLayout.get(R.id.ptlScrollView));
			String time = StringUtil.formatDate(strTxt2);			
			mTxtTime.setText(time);

			// 是否已关注
			boolean isAttentioned = mAttentionService.isAttentioned(lId, "Jobfair");
			// logo_instagram marks an item not yet attended and logo_instapaper an attended one.
			int nResHeartId = R.drawable.logo_instagram;
			if (isAttentioned) {
				nResHeartId = R.drawable.logo_instapaper;
			}

			// 添加关注
			final JSONObject postData = data;
			// postData is final, so both listeners capture the item of this bind; each setData
			// replaces the listeners, so a reused row never posts an earlier item.
			final ImageView imgHeart = (ImageView) base
					.findViewById(R.id.edtCity);
			imgHeart.setImageResource(nResHeartId);
			imgHeart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handlerAttentionBtnCLK != null) {
						// The heart switches to the attended image as soon as the handler returns,
						// without any result from it, and only when a handler is set.
						handlerAttentionBtnCLK.excute(postData);
						// 设置已关注
						imgHeart.setImageResource(R.drawable.logo_instapaper);
					}
				}
			});

			// 分享
			ImageView imgShare = (ImageView) base
					.findViewById(R.id.img_add_company);
			imgShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (handlerShareBtnCLK != null) {
						handlerShareBtnCLK.excute(postData);
					}
				}

			});

			// 是否已读
			String strUserId = ApplicationController.getInstance().getUserId_2();
			// Unread rows show the click count in gray with logo_flickr; once UserService has a
			// read for this user under Jobfair, the count is blue with logo_foursquare.
			boolean bReaded = mUserService.getIsReaded(strUserId, "Jobfair", lId);

			int nResColorId = R.color.font_zw_gray;
			int nResDrawableId = R.drawable.logo_flickr;
			if (bReaded) {
				nResColorId = R.color.font_zw_blue;
				nResDrawableId = R.drawable.logo_foursquare;
			}

			// 点击量
			TextView clickNum = (TextView) base.findViewById(R.id.txt);
			String strClickNum = JsonUtil.getString(data,
					mapLayout.get(R.id.txt));
			clickNum.setText(strClickNum);

			int nColorValue = context.getResources().getColor(
					nResColorId);
			clickNum.setTextColor(nColorValue);

			ImageView clickStar = (ImageView) base.findViewById(R.id.name);
			clickStar.setImageResource(nResDrawableId);
		}
	}

	/**
	 * Stores the read first so that the following setData sees it; the view's tag is cast to
	 * ViewWrapper, so only rows made by getView may be passed.
	 */
	public void onItemClickUpdateUI(View view, JSONObject data) {
		String strUserId = ApplicationController.getInstance().getUserId_2();
		String lId = JsonUtil.getString(data, "lId");
		
		//更新是否已读
		mUserService.addIsRead(strUserId, "Jobfair", lId);
		
		//刷新
		ViewWrapper viewWrapper = (ViewWrapper) view.getTag();
		viewWrapper.setData(data);		
	}

}
