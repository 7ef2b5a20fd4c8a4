// Stand-in for ShareSDK OneKeyShare's PlatformListFakeActivity (the platform grid); only its button listener type is used.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {
    public interface OnShareButtonClickListener {
        void onClick(View v, List<Object> checkPlatforms);
    }
}
