/*
 * Builds rows for a list of DCArticle items, each showing a thumbnail, a title, and the coins
 * earned per view after sharing and per share, with "coin" or "coins" chosen by the amount. Row
 * views are reused, and their child views are kept in a holder stored in each view's tag. Share
 * taps are passed, along with that row's article, to the public shareCallback, which the owner of
 * the adapter assigns.
 */
package com.brinezo.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinezo.gift.R;
import com.brinezo.gift.client.models.DCArticle;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.soulwolf.widget.ratiolayout.widget.RatioImageView;

public class ArticleAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public ArticleAdapter(Context context, int textViewResourceId, List<DCArticle> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the row's child views so that findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        private RatioImageView imageView;
        private TextView textTitle;
        private TextView textDetail;
        private TextView textShare;
        private ImageButton btnShare;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_article, parent, false);
        }

        // A recycled view already carries its holder in its tag; a new one gets a holder here.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageView = (RatioImageView) convertView.findViewById(R.id.article_image);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_article_title);
            viewHolder.textDetail = (TextView) convertView.findViewById(R.id.text_article_detail);
            viewHolder.textShare = (TextView) convertView.findViewById(R.id.text_article_share);
            viewHolder.btnShare = (ImageButton) convertView.findViewById(R.id.btn_share);
            convertView.setTag(viewHolder);
        }

        final DCArticle article = (DCArticle) getItem(position);
        viewHolder.textTitle.setText(article.title);
        // The singular applies only to exactly 1: 1 gives "1 coin", while 0 or 2 give "0 coins" or
        // "2 coins".
        if (article.browseCommission == 1) {
            viewHolder.textDetail.setText("every view after sharing: " + article.browseCommission + " coin");
        } else {
            viewHolder.textDetail.setText("every view after sharing: " + article.browseCommission + " coins");
        }

        // Same rule for the share reward; this label has no space after the colon.
        if (article.shareCommission == 1) {
            viewHolder.textShare.setText("every share:" + article.shareCommission + " coin");
        } else {
            viewHolder.textShare.setText("every share:" + article.shareCommission + " coins");
        }

        // The default article image shows until the thumbnail loads, and Picasso drops any earlier
        // load aimed at the same reused image view.
        Picasso.with(getContext()).load(article.thumburl).placeholder(R.drawable.image_article_default).into(viewHolder.imageView);

        // The listener is replaced on every bind so that a reused row shares its current article,
        // captured through the final variable.
        viewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareCallback is not checked for null, so it must be assigned before any share
                // button is tapped.
                shareCallback.onShare(article);
            }
        });

        return convertView;
    }

    public interface DCArticleShareCallback {
        void onShare(DCArticle article);
    }

    public DCArticleShareCallback shareCallback;
}
