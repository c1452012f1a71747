/*
 * Builds list rows for gift cards held as JSONObjects, each showing the card's display name, coin
 * cost and thumbnail. It follows the same pattern of reused row views with a holder stored in the
 * tag, reading the fields from each card's JSON as the row is bound.
 */
package com.brinezo.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinezo.gift.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardbrandsAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public CardbrandsAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    private class ViewHolder {
        TextView textTitle;
        TextView textCoins;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_cardbrands, parent, false);
        }

        // The holder is made only for a freshly inflated view; reused views already carry one in
        // their tag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.textCoins = (TextView) convertView.findViewById(R.id.text_coin_count);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_card);
            convertView.setTag(viewHolder);
        }

        JSONObject giftcard = (JSONObject)getItem(position);
        // A missing "displayName", "coinsCost" or "thumburl" throws before anything is set, so the
        // image and texts are filled only when all three keys are present.
        try {
            String displayName = giftcard.getString("displayName");
            String coinsCost = giftcard.getString("coinsCost");
            String thumburl = giftcard.getString("thumburl");
            // The placeholder shows until the image loads, and a reused view's earlier load is
            // replaced.
            Picasso.with(getContext()).load(thumburl).placeholder(R.drawable.image_article_default).into(viewHolder.imageView);
            viewHolder.textTitle.setText(displayName);
            viewHolder.textCoins.setText(coinsCost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
