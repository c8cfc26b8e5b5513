/*
 * Shows a single row with the given warning text, for use when a list has nothing else to show.
 */
package com.cyravan.chetuanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.rl01.lib.adapter.IAdapter;

public class EmptyAdapter extends IAdapter {

    private String warning;

    public EmptyAdapter(Context cxt, String warning) {
        // No data list is passed because the view never reads one.
        super(cxt, null, null);
        this.warning = warning;
    }

    public int getCount() {
        // The count is one whatever the data, so the warning always appears.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.empty_warning, null);
        }
        ((TextView) convertView.findViewById(R.id.label)).setText(warning);
        return convertView;
    }

}
