/*
 * Shows the smart employment center guide page: a full-width banner image and two tappable blocks
 * that open second-level pages. onFragmentVisible reads the arguments the caller put in, which are
 * a title, a banner URL and a list of at least four URLs, and then loads the banner. Entries 2 and
 * 3 of the list are kept for the two blocks. A tap goes through the shared click listener to
 * showCheck or showDispositon, which create their target fragment once, register it with the main
 * activity, then write the current URL into its argument bundle before switching. The back button
 * returns to the back fragment, choosing the transition by this fragment's z-index, and page start
 * and end are reported to the analytics agent from onResume and onPause.
 */
package com.lanlevio.zskd.fragment.me;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.mobile.util.VolleyImageUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.FragmentMainActivity;
import com.lanlevio.zskd.fragment.common.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SmCenterGuideFragment extends BaseFragment{
	public String TAG = "SmCenterGuideFragment";
    /**
     * The inflated smguide layout. initView looks up every child view in it, so initContent must
     * run before initView.
     */
    View                mContentView = null;
    private String title = null;
    private String strUrl = null;
    private NetworkImageView networkImageView = null;
    
    private View            mCheck = null;
    private View            mDispositon = null;
    /**
     * Refilled from the "strUrl" argument each time the page becomes visible. Only indexes 2 and 3
     * are used, for the check and disposition pages.
     */
    private ArrayList<String> urlList = null;
	private String strUrl0 = null;
	private String strUrl1 = null;
	private String strUrl2 = null;
	private String strUrl3 = null;
	
    /**
     * Both child pages are created on the first tap and then reused, so each is registered with
     * the activity only once.
     */
    private GuideCheckFragment  mGuideCheckFragment = null;
    private GuidePispositionFragment  mGuidePispositionFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	super.onCreateView(inflater, container , savedInstanceState);
        //初始化Layout
        initContent(inflater);
        //初始化view
        initView();
        return mRootView;
    }
    
    public void initContent(LayoutInflater inflater){
        LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.container);
        mContentView = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.smguide, null);
        
        container.addView(mContentView);
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The login page opens this guide with z-index 2, so back uses the page-2 back
            	// transition and passes this fragment along. Any other z-index shows the back
            	// fragment as a page-1 page.
            	if(getZIndex()==2){
                    FragmentMainActivity.getInstance().showPage2BackFragment(getBackFragment(),SmCenterGuideFragment.this);
            	}else{
        		    FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
            	}
            }
        });
    }
    
    public void initView(){
        mCheck                   =  mContentView.findViewById(R.id.block4);
        mDispositon                   =  mContentView.findViewById(R.id.block5);     
        mCheck.setOnClickListener(onViewClickListener);
        mDispositon.setOnClickListener(onViewClickListener);

        networkImageView = (NetworkImageView)mContentView.findViewById(R.id.picture);
        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) networkImageView.getLayoutParams();
        // The height stays at 210 px, while the 600 width is replaced below by the screen's pixel
        // width. On a 1080-px-wide screen, for example, the banner ends up 1080×210.
        lp.height = 210;
        lp.width = 600;
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        lp.width = width;
        networkImageView.setLayoutParams(lp);
        // NetworkImageView shows this drawable while the URL loads and also when loading fails.
        networkImageView.setDefaultImageResId(R.drawable.school_default);
        networkImageView.setErrorImageResId(R.drawable.school_default);
    }

    public void showCheck(){
		if(mGuideCheckFragment == null){
		    mGuideCheckFragment = new GuideCheckFragment();
		    mGuideCheckFragment.setBackFragment(SmCenterGuideFragment.this);
		    
		    mGuideCheckFragment.setZIndex(2);
            FragmentMainActivity.getInstance().addPage2Fragment(mGuideCheckFragment);
		    mGuideCheckFragment.setArguments(new Bundle());
		}
		// The bundle is created only once, so each tap overwrites "url2". strUrl2 is whatever
		// onFragmentVisible last read, and it is null if that method has not run yet.
		mGuideCheckFragment.getArguments().putString("url2", strUrl2);
		//1.第一页切换二级页面的处理
		OnInfoClick(mGuideCheckFragment, SmCenterGuideFragment.this);
    }
    
    public void showDispositon(){
    	if(mGuidePispositionFragment == null){
    		mGuidePispositionFragment = new GuidePispositionFragment();
    		mGuidePispositionFragment.setBackFragment(SmCenterGuideFragment.this);
    		
    		mGuidePispositionFragment.setZIndex(2);
    		FragmentMainActivity.getInstance().addPage2Fragment(mGuidePispositionFragment);
    		mGuidePispositionFragment.setArguments(new Bundle());
    	}
    	// Same pattern as showCheck, but the key is "url3" and the value comes from list index 3.
    	mGuidePispositionFragment.getArguments().putString("url3", strUrl3);
    	//1.第一页切换二级页面的处理
    	OnInfoClick(mGuidePispositionFragment, SmCenterGuideFragment.this);
    }
    
    View.OnClickListener    onViewClickListener   = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // block4 opens the check page and block5 opens the disposition page. Taps on any other
            // id are ignored.
            switch(v.getId()){
             
                case R.id.block5:{
                	showDispositon();
                }break;
                
                case R.id.block4:{
                	showCheck();
                }break;
          
                default:break;
            }
        }    
    };
    
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        title = getArguments().getString("title");
        setTitle("智慧就业中心");
        // The list must hold at least four entries, or get(3) throws IndexOutOfBoundsException. A
        // missing "strUrl" argument makes getStringArrayList return null, and the next line then
        // throws NullPointerException.
        urlList = (ArrayList<String>)getArguments().getStringArrayList("strUrl");
        strUrl0 = urlList.get(0);
        strUrl1 = urlList.get(1);
        strUrl2 = urlList.get(2);
        strUrl3 = urlList.get(3);
        strUrl = getArguments().getString("url");
        // The banner is reloaded each time the page becomes visible, using the "url" argument.
        VolleyImageUtil.toGetHttpImage(networkImageView, strUrl);
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();
    }
    @Override
    public void onResume() {
        super.onResume();
    	// Paired with onPageEnd in onPause, so the analytics agent times this page under TAG.
    	MobclickAgent.onPageStart(TAG);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(TAG);
    }
}
