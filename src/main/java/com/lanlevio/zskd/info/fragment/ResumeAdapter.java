/*
 * Adapts a JSON array to list rows, where each row shows one title field. Every position keeps its
 * own inflated view in mListCacheView instead of reusing the supplied convertView. A ViewWrapper
 * stored in the view's tag rebinds that cached view to the current data on later calls.
 */
package com.lanlevio.zskd.info.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;
import com.lanlevio.zskd.adapter.BaseInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeAdapter extends BaseInfoAdapter {
    String TAG = "ResumeAdapter";

    /**
     * Views are cached per position through cachedView and cacheView, so the cache grows with the
     * number of positions shown.
     */
    private List<View> mListCacheView = new ArrayList<View>();

    public ResumeAdapter(Context context, JSONArray datas) {
        super(context, datas);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject data = JsonUtil.getItemByIndex(datas, position);
        View convertView2;

        // convertView is ignored: a position's view is inflated once, and later calls only rebind
        // its data.
        if (cachedView(mListCacheView, position) == null) {
            convertView2 = LayoutInflater.from(context).inflate(R.layout.notice_detail, null);
            ViewWrapper viewWrapper = new ViewWrapper(convertView2, data);
            convertView2.setTag(viewWrapper);
            cacheView(mListCacheView, position, convertView2);
        } else {
            convertView2 = mListCacheView.get(position);
            ViewWrapper viewWrapper = (ViewWrapper) convertView2.getTag();
            viewWrapper.setData(data);
        }

        return convertView2;
    }

    /**
     * Holds the row view and its current JSON item so that the row can be rebound without
     * inflating it again.
     */
    class ViewWrapper {

        JSONObject data = null;
        View base = null;

        public ViewWrapper(View base, JSONObject data) {
            this.base = base;
            setData(data);
        }

        public void setData(JSONObject data) {
            this.data = data;

            TextView txtTitle = (TextView) base.findViewById(R.id.edtPosition);
            // The JSON key is looked up in mapLayout by the view id, so the field shown depends on
            // that mapping.
            String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.edtPosition));
            txtTitle.setText(strTitle);
        }
    }

}
