/*
 * Lets the user pick a .doc, .docx or .pdf file from local storage and uploads it as a resume
 * attachment. A FileExplorer fills the list and reports the chosen file to LocalHandler on the UI
 * thread. The handler queues an upload event on the LocalThread worker started in initService and
 * shows a progress dialog. The worker uploads the file to the file server and, if that succeeds,
 * registers it through addFileResume, then posts the registration result back to the handler.
 * handleUploadResult closes the dialog, turns the result state into a toast, and notifies the back
 * fragment on success.
 */
package com.lanlevio.zskd.fragment.resume;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.mobile.util.FileExplorer;
import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.ThreadExt;
import com.lanlevio.mobile.util.ToastUtilDialog;
import com.lanlevio.mobile.util.UMengUtil;
import com.lanlevio.mobile.util.UploadUtil;
import com.lanlevio.mobile.util.VolleyUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.adapter.FileAdpater;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class FileExplorerFragment extends BaseFragment{
	public String TAG = "FileExplorerFragment";
	private View mRootView = null;
	private FileExplorer fileExplorer = null;
	/**
	 * Extensions the explorer lists, each followed by a semicolon.
	 */
	private static String filterSuffix = ".doc;.docx;.pdf;";
	private ListView listView = null;
	private LocalHandler handler = null;
	private LocalThread thread = null;
	private ProgressDialog mProgressDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's view is replaced straight away by the inflated layout.
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_file_explorer, null);
		initService();
		initView();
		return mRootView;
	}

	public void initView(){
		String strTitle = "选择简历文件";
		TextView txtHeader = (TextView) mRootView.findViewById(R.id.tvTop);
		txtHeader.setText(strTitle);
		mViewBack = mRootView.findViewById(R.id.imgBack);
		mViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "back..");
				FragmentMainActivity.getInstance().showPage2Fragment(getBackFragment(), FileExplorerFragment.this);
			}
		});	
		listView = (ListView) mRootView.findViewById(R.id.listview);
		listView.setSelector(ApplicationController.getStateListDrawable());
		// The dialog is made here once and reused for every upload. It can be cancelled, but
		// nothing here connects cancelling to the worker, so the upload keeps running.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("文件上传中，请稍后...");
		mProgressDialog.setCancelable(true);
	}
	
	public void initService(){
		// The handler is created on the calling UI thread, so its messages, including those posted
		// by the worker, are handled there.
		handler = new LocalHandler();
		thread = new LocalThread();
		thread.start();
	}
	
	public void loadFile(){
		// The explorer is made once with the handler so it can post the chosen file back. The list
		// is reloaded on every visible event, but the adapter is set only the first time.
		if( fileExplorer == null ){
			fileExplorer = new FileExplorer(mRootView.getContext(),handler);
			fileExplorer.setFitlerSuffix(filterSuffix);
		}
		fileExplorer.loadFileList();
		FileAdpater adpater = fileExplorer.getAdapter();
		if( listView.getAdapter() == null ){
			listView.setAdapter(adpater);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				fileExplorer.onItemClick(position);
			}
		});
	}
	
	@Override
	public void onFragmentVisible(){
		loadFile();
	}
	
	public void onCancelUpload(){
		
	}
	
	public void handleChosenFile( Bundle data ){
		String filePath = data.getString("filePath");
		Bundle event = new Bundle();
		event.putInt("ACTION", LocalThread.ACTION_ON_UPLOAD_FILE);
		event.putString("filePath", filePath);
		// The upload runs on the worker thread. The dialog stays up until handleUploadResult or a
		// failure branch in the worker dismisses it.
		thread.addEvent(event);
		mProgressDialog.show();
	}
	
	public void handleUploadResult( Bundle data ){
		mProgressDialog.dismiss();
		String strJSON = data.getString("strJsonResult");
		JSONObject jsonResult = JsonUtil.newJSON(strJSON);
		// The state checked here comes from the registration response, not from the upload itself.
		// 0 is success, 99999 a network error, any other positive value shows the server's
		// RESULT_TEXT, and a negative value shows the busy message.
		int state = JsonUtil.getInt(jsonResult, "NSTATE");
		if( state == 0 ){
			//简历上传成功
			ToastUtilDialog.getInstance().toShowMsg("简历上传成功", getActivity());
			//回调上层方法
			if( mBackFragment instanceof FjResumeFragment ){
				((FjResumeFragment)mBackFragment).onFileUploadCallBack();
				// Counted only when the back fragment is a FjResumeFragment, after its callback
				// has run.
				UMengUtil.statisticsCount(getActivity(), "1000006");
			}
		}else if(  state == 99999 ){
			//网络异常
			ToastUtilDialog.getInstance().toShowMsg("网络异常，请稍候重试...", getActivity());
		}else if( state > 0 ){
			String strMsg = JsonUtil.getString(jsonResult, "RESULT_TEXT");
			ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
		}else{
			ToastUtilDialog.getInstance().toShowMsg("服务器繁忙，请稍候重试...", getActivity());
		}
	}
	
	class LocalThread extends ThreadExt{
		public static final int ACTION_ON_UPLOAD_FILE = 0;
		@Override
		public void threadProc(Bundle event) {
			int action = event.getInt("ACTION");
			switch( action ){
			case ACTION_ON_UPLOAD_FILE:
				onUpadLoadFile(event );
				break;
			}
		}
		private void onUpadLoadFile( Bundle event ){
			String filePath = event.getString("filePath");
			File file = new File(filePath);
			String requestURL = ApplicationController.FILE_SVR_URL + "/Servlet/resumeFileUpload.svl?pdfpreview=1&officepreview=2";
			JSONObject jsonResult = UploadUtil.uploadFile(file, requestURL);
			int nState = JsonUtil.getInt(jsonResult, "NSTATE");
			// Only a successful upload (state 0) goes on to registration and posts a message. On
			// -1 the five-resume limit text is shown, and on any other state a generic failure. In
			// both cases the dialog is closed from here and no message is posted.
			if( nState == 0 ){
				JSONObject jsonResume = addFileResume(jsonResult);
				Message msg = new Message();
				msg.what = LocalHandler.MSG_HANDLE_UPLOAD_RESULT;
				Bundle data = new Bundle();
				data.putString("strJsonResult", jsonResume.toString());
				msg.setData(data);
				handler.sendMessage(msg);
			}else if(nState == -1){
				ToastUtilDialog.getInstance().toShowMsg("上传失败,简历数量不能超过五份", getActivity());
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);
			}else {
				ToastUtilDialog.getInstance().toShowMsg("上传失败,请稍后重试", getActivity());
				mProgressDialog.dismiss();
				mProgressDialog.setProgress(0);				
			}
		}
		private JSONObject addFileResume( JSONObject jsonData ){
			// Sends the upload response's source name, stored path and stored file name to the
			// resume server and returns its JSON reply unchanged.
			String strURL = ApplicationController.SERVER_URL + "/addFileResume.m";
			String strResumeName = JsonUtil.getString(jsonData, "strSourceFileName");
			String strFilePath = JsonUtil.getString(jsonData, "strFilePath");
			String strFileName = JsonUtil.getString(jsonData, "strFileName");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("strResumeName", strResumeName);
			params.put("strFilePath", strFilePath);
			params.put("strFileName", strFileName);
			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(strURL, params);
			return jsonResult;
		}
		
	}
	
	class LocalHandler extends Handler{
		public static final int MSG_HANDLE_UPLOAD_RESULT = 0;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// sent by FileExplorer when a file has been chosen
			case 10002:
				FileExplorerFragment.this.handleChosenFile(msg.getData());
				break;
			case MSG_HANDLE_UPLOAD_RESULT:
				FileExplorerFragment.this.handleUploadResult(msg.getData());
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking for this screen runs from resume to pause under TAG.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
