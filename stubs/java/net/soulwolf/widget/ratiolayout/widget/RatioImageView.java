package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Replacement for the ratio layout library's image view (not served by any registry): a plain
 * ImageView that layouts can name.
 */
public class RatioImageView extends ImageView {

    /**
     * Ignores any ratio attributes, so no aspect ratio is kept.
     */
    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
