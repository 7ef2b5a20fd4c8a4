/*
 * Builds a ViewPager of resume cards, one page per view in mViews. Each page combines the fields
 * of one resume item with the fields of a single user object shared by all pages. updateDatas
 * replaces the pages by inflating and filling a fresh view per item. setPrimaryItem then fills a
 * page once more the first time it becomes current, with mapFlag recording which positions are
 * done. setViewData routes every button and the head image on a page to the one click listener
 * given to setOnEditBtnClickListener, so that listener must be set before pages are filled.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.VolleyImageUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.widget.NetWorkCircleImageView;
import com.lanlevio.zskd.widget.NumProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeViewPagerAdapter extends PagerAdapter {

	public List<View> mViews = null;
	public JSONArray mDatas = null;
	public JSONObject mUSerData = null;

	Context mContext = null;
	View.OnClickListener onClickListener = null;
	ArrayList<NetWorkCircleImageView> mViewList = new ArrayList<NetWorkCircleImageView>();
	/**
	 * Maps a resume's lId to a job intention string; the "模版" key supplies the text for the item
	 * whose lId is "-1".
	 */
	Map<String, String> mapQZYX = null;
	private JSONObject resumeData = null;
	/**
	 * Records the positions already filled by setPrimaryItem; it is cleared in updateDatas, so
	 * each new page is filled once more when it first becomes current.
	 */
	HashMap<Integer, Boolean> mapFlag = new HashMap<Integer, Boolean>();

	public ResumeViewPagerAdapter(Context context, List<View> views,
			JSONArray datas, JSONObject userData, Map<String, String> mapQZYX) {
		this.mViews = views;
		this.mContext = context;
		this.mDatas = datas;
		this.mUSerData = userData;
		this.mapQZYX = mapQZYX;
	}

	// 返回view数量
	@Override
	public int getCount() {
		// The page count follows mViews, not mDatas, so when the constructor's view list differs
		// in length from the data array, the view list decides the count.
		return this.mViews.size();
	}

	public void setPrimaryItem(View container, int position, Object object) {
		if (!mapFlag.containsKey(position)) {
			Log.e("SelectorAdapter", "position:" + position);
			mapFlag.put(position, true);
			// The data is looked up by the same index as the view, so mViews and mDatas must line
			// up position for position.
			setViewData(mViews.get(position),
					JsonUtil.getItemByIndex(mDatas, position));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	// 将view加入到ViewPager中
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return mViews.get(position);
	}

	// 销毁指定的view
	public void destroyItem(ViewGroup container, int position, Object object) {
		// updateDatas may have cleared and shortened mViews before the pager destroys an old page,
		// so positions past the end are skipped.
		if (position < mViews.size())
			container.removeView(mViews.get(position));
	}

	public void updateDatas(JSONArray datas, JSONObject mUSerData,
			Map<String, String> mapQZYX) {
		mapFlag.clear();
		// mViews is the same list object that was passed to the constructor, so the caller's list
		// is emptied and refilled here as well.
		mViews.clear();
		mDatas = datas;
		this.mUSerData = mUSerData;
		this.mapQZYX = mapQZYX;
		if (datas != null) {
			for (int i = 0; i < datas.length(); i++) {
				JSONObject item = JsonUtil.getItemByIndex(datas, i);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.list_resume_info_content, null);
				setViewData(view, item);
				mViews.add(i, view);
			}
		}
		// Called after mViews is rebuilt, so the pager reads the new getCount.
		notifyDataSetChanged();
	}

	private void setViewData(View view, JSONObject jsonItem) {
		TextView txtReusmeName = (TextView) view.findViewById(2131362147);
		TextView txtBlock2 = (TextView) view.findViewById(R.id.calendarview);
		TextView txtBlock4 = (TextView) view.findViewById(R.id.txtBlock4);
		TextView txtBlock5 = (TextView) view.findViewById(R.id.txtBlock5);
		TextView txtTime = (TextView) view.findViewById(R.id.pull_refresh_list);
		String strtxtReusmeName = "";
		if (jsonItem.has("strResumeName")) {
			strtxtReusmeName = JsonUtil.getString(jsonItem, "strResumeName");
		}
		txtReusmeName.setText(strtxtReusmeName);

		String strQZYX = "";
		String strtxtName = "";
		String lId = JsonUtil.getString(jsonItem, "lId");
		// For the item with lId "-1", a non-empty "模版" entry becomes the intention text as it
		// stands, without the "求职" prefix.
		if (lId.equals("-1") && mapQZYX != null) {
			String strCSHY = mapQZYX.get("模版");
			if (strCSHY != null) {
				if (!strCSHY.equals("")) {
					strQZYX = strCSHY;
				}
			}
		}
		// A non-empty entry under lId overrides the value above and gets a prefix; e.g. lId "3"
		// mapped to "销售" gives "求职销售", which is shown as "name | 求职销售".
		if (mapQZYX != null) {
			String strCSHY = mapQZYX.get(lId);
			if (strCSHY != null) {
				if (!strCSHY.equals("")) {

					strQZYX = "求职" + strCSHY;
				}
			}
		}

		// Name, city, school, degree, mobile and email all come from mUSerData, so every page
		// shows the same values, and any empty value is replaced by a placeholder label.
		if (mUSerData.has("strUserName")) {
			strtxtName = JsonUtil.getString(mUSerData, "strUserName");
		}
		if (strtxtName.equals("")) {
			strtxtName = "用户名";

		}
		if (strQZYX.equals("")) {
			strQZYX = "求职意向";

		}
		String strtxtBlock2 = strtxtName + " | " + strQZYX;

		String strcity = "";
		String strSchoolName = "";
		String strDegreeName = "";
		if (mUSerData.has("strCurrCity")) {
			strcity = JsonUtil.getString(mUSerData, "strCurrCity");
		}
		if (mUSerData.has("strSchoolName")) {
			strSchoolName = JsonUtil.getString(mUSerData, "strSchoolName");
		}
		if (mUSerData.has("strDegreeName")) {
			strDegreeName = JsonUtil.getString(mUSerData, "strDegreeName");
		}
		if (strcity.equals("")) {
			strcity = "城市";

		}
		if (strSchoolName.equals("")) {
			strSchoolName = "学校";

		}
		if (strDegreeName.equals("")) {
			strDegreeName = "学历";

		}
		String strtxtBlock4 = strcity + " | " + strSchoolName + " | "
				+ strDegreeName;

		String strMobile = "";
		String strEmail = "";
		if (mUSerData.has("strMobile")) {
			strMobile = JsonUtil.getString(mUSerData, "strMobile");
		}
		if (mUSerData.has("strEmail")) {
			strEmail = JsonUtil.getString(mUSerData, "strEmail");
		}
		if (strMobile.equals("")) {
			strMobile = "手机号";

		}
		if (strEmail.equals("")) {
			strEmail = "邮箱";

		}
		String strtxtBlock5 = strMobile + " | " + strEmail;

		String strtxtTime = "";
		if (jsonItem.has("dtCreateTime")) {
			strtxtTime = JsonUtil.getString(jsonItem, "dtCreateTime");
		}

		txtReusmeName.setText(strtxtReusmeName);
		txtBlock2.setText(strtxtBlock2);
		txtBlock4.setText(strtxtBlock4);
		txtBlock5.setText(strtxtBlock5);
		txtTime.setText(strtxtTime);

		NetWorkCircleImageView mCircleImageView = (NetWorkCircleImageView) view
				.findViewById(R.id.imgHead);
		mCircleImageView.setOnClickListener(onClickListener);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.edtDegree);
		NumProgressBar numberProgressBar = new NumProgressBar(view.getContext());
		TextView txtPercent = (TextView) view
				.findViewById(R.id.img_add_degree);
		// A new NumProgressBar is created on every bind to drive this page's progress bar and
		// percent text.
		numberProgressBar.setProgressBar(progressBar, txtPercent);

		View btnAddResume = view.findViewById(R.id.txt_intent);
		View btnTab0 = view.findViewById(R.id.layout_btn_0);
		View btnTab1 = view.findViewById(R.id.layout_btn_1);
		View btnTab2 = view.findViewById(R.id.layout_btn_2);
		View btnTab3 = view.findViewById(R.id.layout_btn_3);
		View btnEdit = view.findViewById(R.id.resume_info_edit);
		View btnUpLoad = view.findViewById(R.id.layout_upload_resume);
		View btnDelete = view.findViewById(R.id.img_add_delete);
		btnDelete.setOnClickListener(onClickListener);
		btnAddResume.setOnClickListener(onClickListener);
		btnTab0.setOnClickListener(onClickListener);
		btnTab1.setOnClickListener(onClickListener);
		btnTab2.setOnClickListener(onClickListener);
		btnTab3.setOnClickListener(onClickListener);
		btnEdit.setOnClickListener(onClickListener);
		btnUpLoad.setOnClickListener(onClickListener);
		ImageView imageMr = (ImageView) view.findViewById(R.id.txt_practice_edit);
		// An nDefault of 1 shows the marker image; any other value hides it, which also resets a
		// page that was marked before.
		int nDefault = JsonUtil.getInt(jsonItem, "nDefault");
		if (nDefault == 1) {

			imageMr.setVisibility(View.VISIBLE);
		}else{
			imageMr.setVisibility(View.GONE);
		}

		// The percent is the item's nCompeletePer, added only when that key exists, plus the job
		// hunter's value when one is set; e.g. 40 and 30 give 70.
		int nCompeletePer = 0;
		int nCompeletePerItem = JsonUtil.getInt(jsonItem, "nCompeletePer");
		if (jsonItem.has("nCompeletePer")) {
			nCompeletePer = nCompeletePer + nCompeletePerItem;
		}
		
		if (ApplicationController.getInstance().getJobHunter() != null) {
			JSONObject jsonJobHunter = ApplicationController.getInstance()
					.getJobHunter();
			int nCompeletePerHunter = JsonUtil.getInt(jsonJobHunter,
					"nCompeletePer");
			nCompeletePer = nCompeletePer + nCompeletePerHunter;
		}
		
		numberProgressBar.setPercent(nCompeletePer);

		String strImageUrl = JsonUtil.getString(jsonItem, "strPhoto");
		// A non-empty photo string is fetched over HTTP into the head image; an empty one shows a
		// bundled drawable.
		if (strImageUrl.length() != 0) {
			VolleyImageUtil.toGetHttpImage(mCircleImageView, strImageUrl);
		} else {
			mCircleImageView.setImageResource(R.drawable.skyblue_logo_douban_checked);
		}
	}

	public void setOnEditBtnClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}

	/**
	 * Replaces the head image on the page at position directly; position must be within mViews.
	 */
	public void setImageView(int position, Bitmap bm) {
		NetWorkCircleImageView mCircleImageView = (NetWorkCircleImageView) mViews
				.get(position).findViewById(R.id.imgHead);
		mCircleImageView.setImageBitmap(bm);
	}

}
