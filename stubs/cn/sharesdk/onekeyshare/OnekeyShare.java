// Stand-in for ShareSDK's OnekeyShare: keeps what it was asked to share; show() records it and hands the platform the user picks to the share button listener.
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
    private static Object picked;

    private String title, text, url, titleUrl, imageUrl;
    private boolean ssoDisabled;
    private Bitmap customerLogo, customerDisabledLogo;
    private String customerLabel;
    private View.OnClickListener customerListener;
    private PlatformListFakeActivity.OnShareButtonClickListener shareButtonListener;

    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public void setUrl(String url) { this.url = url; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void disableSSOWhenAuthorize() { ssoDisabled = true; }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customerLogo = enableLogo;
        customerDisabledLogo = disableLogo;
        customerLabel = label;
        customerListener = listener;
    }

    public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
        shareButtonListener = listener;
    }

    /** Shares: becomes last(), and the picked platform (see pick) goes to the share button listener, if one was set. */
    public void show(Context context) {
        Object platform;
        synchronized (OnekeyShare.class) {
            last = this;
            platform = picked != null ? picked : new Wechat();
        }
        Log.i("OnekeyShare", "share \"" + title + "\" " + url + " to " + platform.getClass().getSimpleName());
        if (shareButtonListener != null) {
            List<Object> checked = new ArrayList<>();
            checked.add(platform);
            shareButtonListener.onClick(new View(context), checked);
        }
    }

    /** The platform the user picks in the next shows (a QQ, Wechat or WechatMoments); null means the first one, Wechat. */
    public static synchronized void pick(Object platform) { picked = platform; }

    /** The OnekeyShare last shown, or null. */
    public static synchronized OnekeyShare last() { return last; }

    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getUrl() { return url; }
    public String getTitleUrl() { return titleUrl; }
    public String getImageUrl() { return imageUrl; }
    public boolean isSSODisabled() { return ssoDisabled; }
    public Bitmap getCustomerLogo() { return customerLogo; }
    public Bitmap getCustomerDisabledLogo() { return customerDisabledLogo; }
    public String getCustomerLabel() { return customerLabel; }
    public View.OnClickListener getCustomerListener() { return customerListener; }
}
