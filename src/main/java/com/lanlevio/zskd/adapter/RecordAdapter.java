/*
 * Shows each record row with a position name, a company name and a formatted time, all taken from
 * the JSON array held by the base adapter. getView ignores the convertView it is given and keeps
 * its own list of inflated rows, one per position. A row view is therefore inflated only the first
 * time its position is requested, and it is rebound on later calls. The ViewWrapper stored as each
 * view's tag does the binding, reading each field through the JSON key that mapLayout gives for
 * that view's id.
 */
package com.lanlevio.zskd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.mobile.util.StringUtil;
import com.lanlevio.zskd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordAdapter extends BaseInfoAdapter {
    String TAG = "RecordAdapter";
    Context context = null;
    /**
     * Holds row views indexed by list position; it is filled through the base class's cacheView
     * and read back with get(position).
     */
    private List<View> mListCacheView = new ArrayList<View>();
    private JSONArray jaNameArray = null;

    /**
     * 调用父类构造方法
     *
     * @param context
     * @param datas
     */
    public RecordAdapter(Context context, JSONArray datas) {
        super(context, datas);
        this.context = context;
        mListCacheView.clear();
    }

    public void addJSONArray(JSONArray jaNameArray){
        this.jaNameArray = jaNameArray;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The record for this position is fetched before deciding whether to inflate, so both
        // branches bind the same data.
        JSONObject data = JsonUtil.getItemByIndex(datas, position);

        View itemView;
        // Null from cachedView means no view has been stored for this position yet; the new view
        // is tagged and cached here, so the next call for this position takes the else branch.
        if (cachedView(mListCacheView, position) == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_apply_record_item, null);
            ViewWrapper viewWrapper = new ViewWrapper(itemView, data, position);
            itemView.setTag(viewWrapper);
            cacheView(mListCacheView, position, itemView);
        } else {
            itemView = mListCacheView.get(position);
            ViewWrapper viewWrapper = (ViewWrapper) itemView.getTag();
            // A cached row can be shown again after the data array has changed, so it is always
            // rebound rather than reused as it stands.
            viewWrapper.setData(data, position);
        }


        return itemView;
    }





    class ViewWrapper {
        JSONObject data = null;
        View base = null;
        int position = 0;

        TextView txtIsReade = null;

        public ViewWrapper(View base, JSONObject data,int position) {
            this.base = base;
            this.position = position;
            setData(data,position);
        }

        public void setData(JSONObject data,int position) {
            this.data = data;
            TextView txtPositionName = (TextView) base.findViewById(R.id.txtPositionName);
            TextView txtCompanyName = (TextView) base.findViewById(R.id.txtCompanyName);
            TextView txtTime = (TextView) base.findViewById(R.id.txtTime);

            String strPositionName = JsonUtil.getString(data, mapLayout.get(R.id.txtPositionName));
            String strCompanyName = JsonUtil.getString(data, mapLayout.get(R.id.txtCompanyName));
            String strTime = JsonUtil.getString(data, mapLayout.get(R.id.txtTime));

            // If the conversion returns null, the time view keeps its previous text, which on a
            // cached row is the text from its last bind.
            String strNewTime = StringUtil.getTimeByStyle(strTime);
            if(strNewTime!=null){
                txtTime.setText(strNewTime);
            }
             txtPositionName.setText(strPositionName);
            txtCompanyName.setText(strCompanyName);





        }
    }
}
