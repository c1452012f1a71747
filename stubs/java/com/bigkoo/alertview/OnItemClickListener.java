package com.bigkoo.alertview;

/**
 * Stand-in for the AlertView library's listener (not served by any registry): position is the
 * tapped button's index among the destructive and other buttons, -1 for cancel.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
