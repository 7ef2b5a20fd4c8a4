/*
 * Adapter that builds one row view per position from a JSON array and keeps each view in a list
 * instead of recycling convertView. Each row holds a ViewWrapper in its tag, which sets the title
 * text from the JSON item. A new position inflates and caches a view, and a cached position gets
 * only new data.
 */
package com.lanlevio.zskd.fragment.resume;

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

    public ResumeAdapter(Context context, JSONArray datas) {
        super(context, datas);
    }

    //保存View结构
    private List<View> mListCacheView = new ArrayList<View>();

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
            // mapLayout maps the view id to the JSON key read for that field.
            String strTitle = JsonUtil.getString(data, mapLayout.get(R.id.edtPosition));
            txtTitle.setText(strTitle);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject data = JsonUtil.getItemByIndex(datas, position);
        View view = null;
        // convertView is ignored; reuse comes only from mListCacheView.
        if (cachedView(mListCacheView, position) == null) {
            //新增元素
            view = LayoutInflater.from(context).inflate(R.layout.viewpager_preview, null);
            ViewWrapper viewWrapper = new ViewWrapper(view, data);
            view.setTag(viewWrapper);
            cacheView(mListCacheView, position, view);
        } else {
            //重复加载元素
            view = mListCacheView.get(position);
            ViewWrapper viewWrapper = (ViewWrapper) view.getTag();
            viewWrapper.setData(data);
        }
        return view;
    }

}
