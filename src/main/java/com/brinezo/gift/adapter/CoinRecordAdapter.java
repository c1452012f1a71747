/*
 * Turns each JSON coin record into a row of three text views. Rows are recycled, and each row's
 * view lookups are cached in a holder kept in the row's tag.
 */
package com.brinezo.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinezo.gift.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Coin record rows built from JSON objects with description, coinCount and createTime.
 */
public class CoinRecordAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public CoinRecordAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holds one row's three text views, so findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class ViewHolder {
        TextView textTitle;
        TextView textCoins;
        TextView textTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_coin_record, parent, false);
        }

        // The tag is checked apart from convertView being null, so a recycled row that somehow
        // lacks a holder still gets one built and attached.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.textCoins = (TextView) convertView.findViewById(R.id.text_coin_count);
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.text_time);
            convertView.setTag(viewHolder);
        }

        // The list holds JSONObjects but the adapter is raw, hence the cast. optString gives an
        // empty string for a missing key, so a record without coinCount shows a blank cell instead
        // of throwing. A numeric coinCount of 8 shows as "8".
        JSONObject record = (JSONObject) getItem(position);
        viewHolder.textTitle.setText(record.optString("description"));
        viewHolder.textCoins.setText(record.optString("coinCount"));
        viewHolder.textTime.setText(record.optString("createTime"));
        return convertView;
    }
}
