/*
 * Shows a JSON array as a list with one row per object, inflating each row from a layout chosen in
 * XML. Each row's edtPosition text view gets the object's value under the key mapped to that view
 * id. A click on a row reports its position, view and object to the registered listener. The
 * adapter exists from construction, but setItemLayoutMap must be called before rows are bound,
 * since binding reads that map.
 */
package com.lanlevio.zskd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.mobile.util.JsonUtil;
import com.lanlevio.zskd.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomRadioListView extends ListView {
    private static final String TAG = "CustomRadioListView";
    private int itemLayoutResId = 0;
    private MyAdapter adapter = null;
    private JSONArray dataList = null;
    private OnRadioButtonClickListener onRadioButtonClickListener = null;

    public interface OnRadioButtonClickListener {
        public void onClick(int position, View view, JSONObject data);
    }

    public CustomRadioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomRadioListView);
        // Reads the first attribute of the styleable by index 0 and falls back to search_old_item
        // when the XML leaves it unset.
        itemLayoutResId = a.getResourceId(0, R.layout.search_old_item);
        a.recycle();
        init(context);
    }


    /**
     * Hands the array to the adapter, which stores it and refreshes; passing null shows an empty
     * list because getCount then returns 0.
     */
    public void setDataList(JSONArray dataList) {
        adapter.updateDatas(dataList);
    }

    // listview的监听事件
    public void setRadioButtonClickListener(
            OnRadioButtonClickListener listener) {
        // Read only when a row is clicked, so a listener set after rows are bound still takes
        // effect; with null, clicks do nothing.
        this.onRadioButtonClickListener = listener;
    }

    /**
     * Maps view ids to JSON keys; getView only looks up the entry for R.id.edtPosition.
     */
    public void setItemLayoutMap(HashMap<Integer, String> layoutmap) {
        adapter.setMapLayout(layoutmap);
    }


    /**
     * Runs from the constructor with no data, so the list shows zero rows until setDataList is
     * called.
     */
    public void init(Context context) {
        adapter = new MyAdapter(context, null);
        setAdapter(adapter);
    }

    class MyAdapter extends BaseAdapter {
        public JSONArray datas = null;
        public Context context = null;
        public HashMap<Integer, String> mapLayout = null;

        public MyAdapter(Context context, JSONArray datas) {
            this.context = context;
            this.datas = datas;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDatas(JSONArray datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas != null ? datas.length() : 0;
        }

        @Override
        public JSONObject getItem(int position) {
            return datas != null ? JsonUtil.getItemByIndex(datas, position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so an item's id changes when an earlier item is
            // removed.
            return position;
        }

        public void setMapLayout(HashMap<Integer, String> map) {
            this.mapLayout = map;
        }


        public void updateDatas(JSONArray datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        /**
         * Stores the array returned by JsonUtil.removeByIndex and then redraws the list.
         */
        public void removeItem(int index) {
            this.datas = JsonUtil.removeByIndex(this.datas, index);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; a new one is inflated without a parent.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(itemLayoutResId, null);
            }

            TextView txtTitle = (TextView) convertView
                    .findViewById(R.id.edtPosition);
            final JSONObject data = getItem(index);

            txtTitle.setText(JsonUtil.getString(data, mapLayout
                    .get(R.id.edtPosition)));
            CustomRadioListView view = (CustomRadioListView) parent;

            // A new listener is set on every bind, replacing the one on a recycled view, so the
            // captured index and data always match the row now shown.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRadioButtonClickListener != null) {
                        onRadioButtonClickListener.onClick(index, v, data);
                    }
                }
            });

            return convertView;
        }

    }

}
