/*
 * Opens the ShareSDK one-key share panel for a given URL, title and text, with a share image
 * fetched from the server, and records which platform the user picked. toShare adds an extra
 * custom entry with its own click listener, while toShareOther shows the panel without it. Both
 * register this object as the panel's share button listener, so onClick below receives the
 * selected platforms.
 */
package com.lanlevio.mobile.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.activity.ApplicationController;

import java.util.HashMap;
import java.util.List;

/**
 * 分享工具
 *
 */
public class ShareUtil implements PlatformListFakeActivity.OnShareButtonClickListener {

    private static final String TAG = "ShareUtil";

    private Activity activity = null;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 分享
     *
     * @param strSharedUrl 分享的url
     * @param strTitle     分享的标题
     * @param strText      分享的内容
     * @param ocListener   我的收藏的点击事件
     */
    public void toShare(String strSharedUrl, String strTitle, String strText, View.OnClickListener ocListener) {
        OnekeyShare oks = new OnekeyShare();
        oks.setOnShareButtonClickListener(this);
        Bitmap bm = ImgUtil.getImageSrc(activity.getResources(), R.drawable.shared_attention, activity);
        // The same bitmap is passed for both image arguments, and ocListener is the click handler
        // attached to this custom entry.
        oks.setCustomerLogo(bm, bm, "我的收藏", ocListener);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(strTitle);
        // text是分享文本
        oks.setText(strText);
        // 分享的url
        oks.setUrl(strSharedUrl);
        //分享图片
        oks.setImageUrl(ApplicationController.SERVER_URL + "/image/share.png");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(strSharedUrl);
        // 启动分享GUI
        oks.show(activity);
    }

    /**
     * 分享
     *
     * @param strSharedUrl 分享的url
     * @param strTitle     分享的标题
     * @param strText      分享的内容
     */
    public void toShareOther(String strSharedUrl, String strTitle, String strText) {
        OnekeyShare oks = new OnekeyShare();
        // The same settings as toShare, minus the custom logo entry; the URL serves both as the
        // share link and as the title link.
        oks.setOnShareButtonClickListener(this);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(strTitle);
        // text是分享文本
        oks.setText(strText);
        // 分享的url
        oks.setUrl(strSharedUrl);
        //分享图片
        oks.setImageUrl(ApplicationController.SERVER_URL + "/image/share.png");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(strSharedUrl);
        // 启动分享GUI
        oks.show(activity);
    }

    /**
     * Reports a share event of type "Position" with a platform label for WeChat friends, WeChat
     * Moments or QQ; any other platform is reported without a "platform" entry.
     */
    @Override
    public void onClick(View v, List<Object> checkPlatforms) {
        // Only the first selected platform is counted; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        Object platform = checkPlatforms.get(0);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "Position");
        if (platform instanceof Wechat) {
            map.put("platform", "微信好友");
        } else if (platform instanceof WechatMoments) {
            map.put("platform", "微信朋友圈");
        } else if (platform instanceof QQ) {
            map.put("platform", "QQ");
        }
        UMengUtil.statisticsCountMap(activity, "1000005", map);
    }
}
