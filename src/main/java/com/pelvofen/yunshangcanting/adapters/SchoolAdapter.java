/*
 * Backs a list of schools held as maps. setList swaps the whole list and redraws, and each row is
 * the platform's one-line text item.
 */
package com.pelvofen.yunshangcanting.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * School list: one row per map, showing its "name".
 */
public class SchoolAdapter extends BaseAdapter {
    Context context;
    List<HashMap<String, Object>> list;

    public SchoolAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<HashMap<String, Object>> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // If no list has been set yet, the list view is simply empty, not an error.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. The root of the platform's simple_list_item_1 is
            // a TextView, which is why the cast below works.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).get("name").toString());
        return convertView;
    }
}
