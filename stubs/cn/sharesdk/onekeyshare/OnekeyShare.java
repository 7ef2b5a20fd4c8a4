// Stand-in for ShareSDK's OnekeyShare: keeps what it was asked to share; show() records it and hands the share button
// listener the platform the user picks, the first one: Wechat. The logo, image and SSO settings only dress the share GUI.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private static OnekeyShare last;

    private String title, text, url, titleUrl;
    private PlatformListFakeActivity.OnShareButtonClickListener shareButtonListener;

    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public void setUrl(String url) { this.url = url; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setImageUrl(String imageUrl) { }
    public void disableSSOWhenAuthorize() { }
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) { }

    public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
        shareButtonListener = listener;
    }

    /** Shares: becomes last(), and the picked platform goes to the share button listener, if one was set. */
    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            last = this;
        }
        Log.i("OnekeyShare", "share \"" + title + "\" " + url + " to Wechat");
        if (shareButtonListener != null) {
            List<Object> checked = new ArrayList<>();
            checked.add(new Wechat());
            shareButtonListener.onClick(new View(context), checked);
        }
    }

    /** The OnekeyShare last shown, or null. */
    public static synchronized OnekeyShare last() { return last; }

    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getUrl() { return url; }
    public String getTitleUrl() { return titleUrl; }
}
