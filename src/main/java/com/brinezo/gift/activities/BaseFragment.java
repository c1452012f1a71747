/*
 * Fragment counterpart of BaseActivity: the same lookup helpers and nav_title setter, each
 * searching inside this fragment's own view.
 */
package com.brinezo.gift.activities;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinezo.gift.R;
import com.brinezo.gift.utils.ViewHelper;

public class BaseFragment extends Fragment {
    public void setTitle(String title) {
        // getView() is null before onCreateView returns and after the view is destroyed, so these
        // helpers work only while the view exists.
        TextView tv = (TextView)getView().findViewById(R.id.nav_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /**
     * Overloads Fragment.getView() to find a child view by id.
     */
    public View getView(int id) {
        return getView().findViewById(id);
    }

    public TextView getTextView(int id) {
        return ViewHelper.findTextViewById(id, getView());
    }

    public Button getButton(int id) {
        return ViewHelper.findButtonById(id, getView());
    }

    public ListView getListView(int id) { return ViewHelper.findListViewById(id, getView()); }

    public ImageView getImageView(int id) { return ViewHelper.findImageViewById(id, getView()); }
}
