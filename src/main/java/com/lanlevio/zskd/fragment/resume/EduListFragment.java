/*
 * Shows the resume's education entries in a list and sends both editing an entry and adding a new
 * one to a single shared edit page. Each time the page becomes visible the list is rebuilt. On a
 * normal visit it comes from the fragment arguments, which are also saved to shared preferences
 * under "edu". When returning from the edit page it comes from that saved value instead. The
 * isFromEdit flag is set before opening the editor and cleared after every rebuild, and it picks
 * which source is used.
 */
package com.lanlevio.zskd.fragment.resume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.SharedPreferencesUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.EduResumeAdapter;
import com.lanlevio.zskd.fragment.common.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class EduListFragment extends BaseFragment{	
	public static final String TAG = "EduListFragment";
	private ListView listView;
	private EduResumeAdapter adapter;
	private View viewAddEdu = null;
	private String strJaData = null;
	private JSONArray jaEducationExp = null;
	private EduEditFragment mEduEditFragment = null;
	private JSONObject selectData = null;
	/**
	 * Set by toEditEduFragment and cleared at the end of onFragmentVisible, so only the first
	 * visible event after opening the editor reads the saved copy.
	 */
	private Boolean isFromEdit = false;
	/**
	 * Index handed to the editor for a new entry. It is reset to the entry count on each rebuild,
	 * so with three entries an added one gets position 3.
	 */
	private int position = -1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_edu_list, null);
		initService();
		initView();
		return mRootView;
	}
	
	public void initService(){
		
	}
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		if(isFromEdit){
			// On return from the editor the stored copy is read instead of the original arguments;
			// an empty stored value yields an empty list rather than being parsed.
			String strJaLocal = SharedPreferencesUtil.getSharePreference(getActivity(), "edu", "resume");
			if(StringUtil.isEmpty(strJaLocal)){
				jaEducationExp = new JSONArray();
			}else{
				jaEducationExp = JsonUtil.newJSONArray(strJaLocal);
			}
			adapter = new EduResumeAdapter(getActivity(), jaEducationExp);
			adapter.setTag("second");
			listView.setAdapter(adapter);
			OnPtlItemClickListener listener = new OnPtlItemClickListener();
			listView.setOnItemClickListener(listener);
			position  = jaEducationExp.length();
		}else{
			strJaData = getArguments().getString("strEducationExp");
			jaEducationExp = JsonUtil.newJSONArray(strJaData);
			// Saving the argument string here gives the return path above a copy to read.
			SharedPreferencesUtil.setSharePreference(getActivity(), "edu", strJaData, "resume");
			adapter = new EduResumeAdapter(getActivity(),jaEducationExp);
			adapter.setTag("second");
			listView.setAdapter(adapter);
			OnPtlItemClickListener listener = new OnPtlItemClickListener();
			listView.setOnItemClickListener(listener);
			position  = jaEducationExp.length();
		}
		isFromEdit = false;
	}
	
	public void initView(){
		setTitle("教育经历");
		mViewBack = mRootView.findViewById(R.id.mBack);
		mViewBack.setOnClickListener(buttonClickListener);
		viewAddEdu = mRootView.findViewById(R.id.viewAddEdu);
		viewAddEdu.setOnClickListener(buttonClickListener);
		listView = (ListView) mRootView.findViewById(R.id.listView0);
		
	}
	

	
	
	class OnPtlItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position parameter is the tapped row and hides the field of the same name. A
			// null item is ignored, and a non-null one must be a JSONObject for the cast.
			Object obj = parent.getAdapter().getItem(position);
			if(obj != null){
				JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
				selectData = data;
				String strData = selectData.toString();
				toEditEduFragment(position, strData);
			}
		}
		
	}
	public void toEditEduFragment(int position,String strData) {
		isFromEdit = true;
		// The edit fragment is built and registered with the main activity only once; later calls
		// reuse it and just overwrite its two arguments.
		if( mEduEditFragment == null ){
			mEduEditFragment = new EduEditFragment();
			mEduEditFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mEduEditFragment);
			mEduEditFragment.setArguments(new Bundle());
			mEduEditFragment.setZIndex(2);
		}
		mEduEditFragment.getArguments().putString("strData", strData);
		// Position travels as a string. The add button passes the entry count with empty data,
		// while a tapped row passes its index and the row's JSON text.
		mEduEditFragment.getArguments().putString("position", String.valueOf(position));
		OnInfoClick(mEduEditFragment, this);
	}
	
	
	
	
	
	View.OnClickListener buttonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mBack:
					FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(), EduListFragment.this);		
					break;
				case R.id.viewAddEdu:
					toEditEduFragment(position,"");
					break;
				default:
					break;
				}
		}
	};
	class MyHandleOnEditBtnClick implements EduResumeAdapter.HandleOnEditBtnClick{

		@Override
		public void excute(JSONObject data, int position) {
			selectData = data;
			String strData = selectData.toString();
			toEditEduFragment(position, strData);
		}
		
	}



}
