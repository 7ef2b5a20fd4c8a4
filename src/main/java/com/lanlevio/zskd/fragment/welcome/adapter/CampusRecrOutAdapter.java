/*
 * Supplies list rows for recruitment items from outside schools, using the same
 * list_recruitment_item layout and per-position view list as the campus list. The address line is
 * prefixed with the item's school name. getView inflates one view per position, keeps it in
 * mListCacheView and has its tagged ViewWrapper rebind text, attention icon and listeners on each
 * later request. Attention and share clicks are forwarded to the registered handlers, and
 * onItemClickUpdateUI raises the shown view count by one after an item click.
 */
package com.lanlevio.zskd.fragment.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;
import com.lanlevio.zskd.service.AttentionService;
import com.lanlevio.zskd.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampusRecrOutAdapter extends BaseInfoAdapter {

    String TAG = "CampusRecrAdapter";
    private UserService mUserService = new UserService();
    private HandleOnAttentionBtnClick handlerAttentionBtnCLK = null;
    private HandleOnShareBtnClick handlerShareBtnCLK = null;
    private JSONArray jaNameArray = null;
    private List<View> mListCacheView = new ArrayList<View>();

    public CampusRecrOutAdapter(Context context, JSONArray datas) {
        super(context, datas);
        mListCacheView.clear();
    }

    public void addJSONArray(JSONArray jaNameArray) {
        this.jaNameArray = jaNameArray;
    }

    /**
     * The convertView supplied by the list is not used; rows come from mListCacheView, keyed by
     * position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject data = JsonUtil.getItemByIndex(datas, position);

        View convertView1;
        ViewWrapper viewWrapper;

        // With no view stored for this position, one is inflated, given a new wrapper as its tag
        // and stored; otherwise the stored view is fetched by index and rebound to the current
        // data.
        if (cachedView(mListCacheView, position) == null) {
            convertView1 = LayoutInflater.from(context).inflate(R.layout.list_recruitment_item, null);
            viewWrapper = new ViewWrapper(convertView1, data, position);
            convertView1.setTag(viewWrapper);
            cacheView(mListCacheView, position, convertView1);
        } else {
            convertView1 = mListCacheView.get(position);
            viewWrapper = (ViewWrapper) convertView1.getTag();
            viewWrapper.setData(data, position);
        }

        return convertView1;
    }

    //绑定关注按钮单击事件
    public void setHandlerAttentionBtnCLK(HandleOnAttentionBtnClick handler) {
        this.handlerAttentionBtnCLK = handler;
    }

    //绑定分享按钮单击事件
    public void setHandleOnShareBtnClick(HandleOnShareBtnClick handler) {
        this.handlerShareBtnCLK = handler;
    }

    //更新页面元素
    public void onItemClickUpdateUI(View v, JSONObject data) {

        TextView txtViewCount = (TextView) v.findViewById(R.id.txtViewCount);

        // Reads the count from the item's data through the key mapLayout gives for txtViewCount.
        String srtViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtViewCount));

        // The string must parse as an integer: "7" becomes "8次浏览", while null or non-numeric text
        // makes Integer.valueOf throw. Only the label changes; data keeps the old count, so a
        // later rebind shows the stored value.
        int intNewViewCount = Integer.valueOf(srtViewCount) + 1;
        String strNewViewCount = String.valueOf(intNewViewCount);
        txtViewCount.setText(strNewViewCount + "次浏览");
    }

    /**
     * Binds one row view to one item; setData runs from the constructor and again whenever getView
     * reuses the row.
     */
    class ViewWrapper {
        JSONObject data = null;
        View base = null;
        TextView txtIsReade = null;
        int position = 0;

        public ViewWrapper(View base, JSONObject data, int position) {
            this.base = base;
            this.position = position;
            setData(data, position);

        }

        public void setData(final JSONObject data, int position) {

            this.data = data;

            TextView txtTitle = (TextView) base.findViewById(R.id.txtTitle);
            TextView txtPublishTime = (TextView) base.findViewById(R.id.txtPublishTime);
            TextView txtAddress = (TextView) base.findViewById(R.id.txtAddress);
            TextView txtCreateTime = (TextView) base.findViewById(R.id.txtCreateTime);
            TextView txtViewCount = (TextView) base.findViewById(R.id.txtViewCount);

            // View text comes from keys that mapLayout supplies per view id, except the school
            // name, read directly under "strSchoolName".
            String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.txtTitle));
            String strPublishTime = JsonUtil.getString(data, mapLayout.get(R.id.txtPublishTime));
            String strAddress = JsonUtil.getString(data, mapLayout.get(R.id.txtAddress));
            String strCreateTime = JsonUtil.getString(data, mapLayout.get(R.id.txtCreateTime));
            String strViewCount = JsonUtil.getString(data, mapLayout.get(R.id.txtViewCount));
            String strSchool = JsonUtil.getString(data, "strSchoolName");
            txtTitle.setText(strTitle);
            txtPublishTime.setText("举办时间：" + strPublishTime);
            // The school name and address are joined with no separator, e.g. school "A" and
            // address "B" give "举办地点：AB".
            txtAddress.setText("举办地点：" +strSchool + strAddress);
            txtCreateTime.setText(strCreateTime);
            txtViewCount.setText(strViewCount + "次浏览");


            String lId = JsonUtil.getString(data, "lId");

            /*------------------获取关注状态，显示不同图片--------------------*/

            int nResHeartId = R.drawable.img_list_rc_0;
            // Follow state is looked up under the "CampusRecr" category by the item's lId; a
            // followed item shows img_list_rc_2, any other img_list_rc_0.
            boolean isAttentioned = AttentionService.getInstance().isAttentioned("CampusRecr", lId);

            if (isAttentioned) {
                nResHeartId = R.drawable.img_list_rc_2;
            }

            final ImageView imgHeart = (ImageView) base.findViewById(R.id.btnSchedule);
            imgHeart.setImageResource(nResHeartId);
            // Set anew on each bind so the click reports the data of this call, together with the
            // icon view so the handler can swap its image.
            imgHeart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (handlerAttentionBtnCLK != null) {
                        handlerAttentionBtnCLK.excute(data, imgHeart);
                    }
                }
            });

			/*-------------------------分享----------------------------------------*/

            final JSONObject postData = data;

            ImageView imgShare = (ImageView) this.base.findViewById(R.id.btnShare);

            // Replaced on each bind; the share handler receives the item currently bound to the
            // row.
            imgShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (handlerShareBtnCLK != null) {
                        handlerShareBtnCLK.excute(postData);
                    }

                }
            });
        }
    }

    //单击关注按钮事件
    public interface HandleOnAttentionBtnClick {
        public void excute(JSONObject data, View v);
    }

    public interface HandleOnShareBtnClick {
        public void excute(final JSONObject data);
    }


}
