/*
 * Lets the user start a campus recruitment search from a typed keyword, a hot word from config key
 * "CampusRecrHotWords", or a saved history entry, each routed through toSearchResult. That method
 * reuses one SearchResultRecruitmentFragment and hands it the keyword and chosen hot city. Typed
 * keywords are kept as a newest-first history string in shared preferences under
 * "search2"/"SearchFragment", a key separate from the position search page. onFragmentVisible
 * reads that string back into the list whenever the page appears. The address row opens a
 * HotCityFragment typed "CampusRecr", and its pick, returned via onHotCitySelected, shapes later
 * searches.
 */
package com.lanlevio.zskd.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.KeyboardUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.GridSearchItemAdapter;
import com.lanlevio.zskd.adapter.SearchOldAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.lanlevio.zskd.info.fragment.HotCityFragment;
import com.lanlevio.zskd.service.ConfigService;
import com.lanlevio.zskd.widget.ClearEditText;
import com.lanlevio.zskd.widget.GridViewForListView;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRecruitmentFragment extends BaseFragment implements HotCityFragment.OnSelectedListener {
	private ConfigService mConfigService = null;
	private JSONArray jaLabel = null;
	private GridViewForListView mGridView = null;
	private GridSearchItemAdapter mGridAdapter = null;
	/**
	 * Decoded history; reassigned whenever onFragmentVisible finds stored data.
	 */
	private LinkedList<String> listOldData;
	private SearchOldAdapter mAdapter;
	private ListView listOldView;

	/**
	 * Built on the first search and reused, so each search only rewrites its arguments.
	 */
	private SearchResultRecruitmentFragment mSearchResultRecruitmentFragment = null;
	private View mViewAddress = null;
	private TextView txtAddress = null;
	/**
	 * Sent to the hot city picker as its "type" argument.
	 */
	private String INFO_TYPE = "CampusRecr";
	private HotCityFragment mHotCityFragment = null;
	/**
	 * Picked hot city; toSearchResult turns null into an empty object and sends "{}".
	 */
	private JSONObject selectedHotCity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mRootView must be set before initView, which finds every child view through it.
		mRootView = inflater.inflate(2130903192, null);
		setZIndex(1);
		// Runs first because initConfigData, called from initView, needs mConfigService.
		initService();
		initView();
		return mRootView;
	}

	public void initService() {

		mConfigService = new ConfigService();

	}

	private ClearEditText clearEditText;
	private View mViewCancel;

	public void initView() {
		mViewAddress = mRootView.findViewById(R.id.layoutAddress);
		txtAddress = (TextView) mRootView.findViewById(R.id.edtNature);
		mViewAddress.setOnClickListener(onViewClickListener);

		// Loads jaLabel before the grid adapter that displays it is created.
		initConfigData();
		listOldView = (ListView) mRootView.findViewById(R.id.img_add_year);
		mGridView = (GridViewForListView) mRootView.findViewById(R.id.gridview);
		// Labels are shown by their "name" field, which the grid listener also uses as the
		// keyword.
		mGridAdapter = new GridSearchItemAdapter(getActivity(), jaLabel, "name");
		mGridView.setAdapter(mGridAdapter);
		clearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);
		clearEditText.setOnKeyListener(onKeyListener);
		mViewCancel = mRootView.findViewById(R.id.btnCancel);
		mViewCancel.setOnClickListener(onViewClickListener);

		OnGridItemClickedListener gridListener = new OnGridItemClickedListener();
		mGridAdapter.setOnGridItemClickListener(gridListener);

		OnListItemClickedListener listener = new OnListItemClickedListener();
		listOldView.setOnItemClickListener(listener);
	}

	/**
	 * Reloads history on every visit, so keywords saved by the key listener show after coming
	 * back. With nothing stored, the list is left as it was.
	 */
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// 获取已保留的searchInfo
		String strListOldData = SharedPreferencesUtil.getSharePreference(getActivity(), "search2", "SearchFragment");

		// sharePreference不为空
		if (!strListOldData.equals("")) {
			try {

				// 包装成listInfo
				listOldData = SharedPreferencesUtil.String2SceneList(strListOldData);
				// One adapter per page; later visits update its data instead of replacing it.
				if (mAdapter == null) {
					mAdapter = new SearchOldAdapter(listOldData, getActivity());

					listOldView.setAdapter(mAdapter);

				} else {

					mAdapter.updateData(listOldData);

				}
			} catch (StreamCorruptedException e) {
				// Decoding failures are logged only, leaving the shown list unchanged.
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void initConfigData() {
		jaLabel = mConfigService.getConfig("CampusRecrHotWords");
	}

	/**
	 * Only the Enter key-up acts, so a press triggers once. Enter release is always consumed, even
	 * with an empty box; other keys pass through with false.
	 */
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {

				KeyboardUtil.hideKeyboard(getActivity(), clearEditText);

				String strKeyword = clearEditText.getText().toString();
				// Nothing is searched or saved for an empty keyword; only the keyboard is hidden.
				if (strKeyword.length() <= 0) {

				} else {
					// The search starts before history is touched, so history errors never stop
					// it.
					toSearchResult(strKeyword);

					// 获取已保留的searchInfo
					String strList = SharedPreferencesUtil.getSharePreference(getActivity(), "search2", "SearchFragment");

					// sharePreference不为空
					if (!strList.equals("")) {
						try {

							// 包装成listInfo
							LinkedList<String> list = SharedPreferencesUtil.String2SceneList(strList);
							int s = list.size();
							String strValue;

							// Tracks the last index holding the keyword, or -1; removing it moves
							// a repeated keyword to the front.
							int isExist = -1;
							for (int i = 0; i < s; i++) {
								strValue = list.get(i);

								if (strValue.equals(strKeyword))
									isExist = i;
							}
							if (isExist != -1)
								list.remove(isExist);
							// Keeps at most five entries. ["a","b","c","d","e"] plus "f" drops "e"
							// and yields ["f","a","b","c","d"]. Entering "b" again removes it
							// first, then yields ["b","a","c","d","e"].
							if (list.size() < 5) {
								list.addFirst(strKeyword);
							} else {
								list.remove(list.size() - 1);
								list.addFirst(strKeyword);
							}

							String strNewList = SharedPreferencesUtil.SceneList2String(list);
							SharedPreferencesUtil.setSharePreference(getActivity(), "search2", strNewList,
									"SearchFragment");
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {

						// First save: the list holds only this keyword.
						LinkedList<String> list = new LinkedList<String>();
						if (list.size() < 10) {
							list.addFirst(strKeyword);
						} else {
							list.remove(list.size() - 1);
							list.addFirst(strKeyword);
						}
						try {
							String strNewList = SharedPreferencesUtil.SceneList2String(list);
							SharedPreferencesUtil.setSharePreference(getActivity(), "search2", strNewList,
									"SearchFragment");
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Runs a search for the tapped history entry; null items do nothing.
	 */
	public class OnListItemClickedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String strTxt = (String) parent.getAdapter().getItem(position);

			if (strTxt != null) {
				toSearchResult(strTxt);
			}

		}
	}

	/**
	 * Runs a search for the tapped hot word's "name"; null data does nothing.
	 */
	public class OnGridItemClickedListener implements GridSearchItemAdapter.OnGridItemClickListener {

		@Override
		public void onClick(View view, JSONObject data) {
			if (data != null) {
				String strTxt = JsonUtil.getString(data, "name");
				toSearchResult(strTxt);
			}
		}

	}

	/**
	 * On first use, creates the result page, sets its back page, registers it with the main
	 * activity and gives it an empty bundle. Each call rewrites "strKeyword" and "selectedHotCity"
	 * and shows it via OnInfoClick. For example, keyword "intern" with no city sends "{}".
	 */
	public void toSearchResult(String strKeyword) {
		if (mSearchResultRecruitmentFragment == null) {
			mSearchResultRecruitmentFragment = new SearchResultRecruitmentFragment();
			mSearchResultRecruitmentFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mSearchResultRecruitmentFragment);
			mSearchResultRecruitmentFragment.setArguments(new Bundle());
		}
		mSearchResultRecruitmentFragment.getArguments().putString("strKeyword", strKeyword);
		if (selectedHotCity == null)
			selectedHotCity = new JSONObject();

		String strSelectedHotCity = selectedHotCity.toString();
		mSearchResultRecruitmentFragment.getArguments().putString("selectedHotCity", strSelectedHotCity);

		OnInfoClick(mSearchResultRecruitmentFragment, this);
	}

	/**
	 * Cancel shows the back fragment; the address row opens the city picker.
	 */
	View.OnClickListener onViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel:
				FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
				break;
			case R.id.layoutAddress:
				showHotCitySelcet(INFO_TYPE);
				break;
			}
		}
	};

	/**
	 * Builds and registers the picker once, then each time sets z-index 2 and its "type" argument
	 * before showing it.
	 */
	public void showHotCitySelcet(String strInfoType) {
		// 初始化界面
		if (mHotCityFragment == null) {
			mHotCityFragment = new HotCityFragment();
			mHotCityFragment.setBackFragment(this);
			mHotCityFragment.setOnSelectedListener(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mHotCityFragment);
			mHotCityFragment.setArguments(new Bundle());
		}
		mHotCityFragment.setZIndex(2);
		mHotCityFragment.getArguments().putString("type", strInfoType);

		OnInfoClick(mHotCityFragment, this);
	}

	/**
	 * Picker callback; ignores the info type and delegates to the one-argument overload.
	 */
	@Override
	public void onHotCitySelected(String strInfoType, JSONObject jsonLocation) {
		onHotCitySelected(jsonLocation);
	}

	/**
	 * 热点城市选择
	 */
	public void onHotCitySelected(JSONObject jsonLocation) {
		// A null pick is stored too, resetting later searches to "{}". Only a "province" type
		// shows its "strItemName"; every other case shows the default label.
		selectedHotCity = jsonLocation;

		String strLocation = "不限";
		if (jsonLocation != null && jsonLocation.has("strType")) {
			if (JsonUtil.getString(jsonLocation, "strType").equals("province")) {
				strLocation = JsonUtil.getString(jsonLocation, "strItemName");
			}
		}
		txtAddress.setText(strLocation);
	}

}
