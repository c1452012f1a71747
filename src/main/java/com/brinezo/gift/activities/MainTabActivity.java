/*
 * Hosts four tabs (articles, inviting, tasks, mine) as fragments in one container. It switches
 * tabs by hiding the current fragment and showing the chosen one. A fragment is added under the
 * tag "tab" plus its index the first time it is shown. currentTabIndex is the only selection
 * state: setSelectedIndex repaints the tab bar and stores it, and onSaveInstanceState saves it so
 * onCreate can restore the same tab. Back first closes an alert view held by ArticlesFragment.
 */
package com.brinezo.gift.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.brinezo.gift.R;

public class MainTabActivity extends BaseActivity {

    private int currentTabIndex;
    /**
     * Positions 0 to 3 match the tab indexes and the tags "tab0" to "tab3".
     */
    private Fragment[] fragments;
    /**
     * Kept as its own field because onKeyDown reads its alertView.
     */
    private ArticlesFragment articlesFragment;
    private InvitingFragment invitingFragment;
    private TasksFragment tasksFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        articlesFragment = new ArticlesFragment();
        invitingFragment = new InvitingFragment();
        tasksFragment = new TasksFragment();
        mineFragment = new MineFragment();
        // New instances are made even on recreation. Restored fragments replace them below; the
        // rest stay unadded until their tab is clicked.
        fragments = new Fragment[]{articlesFragment, invitingFragment, tasksFragment, mineFragment};
        if (savedInstanceState != null) {
            // A recreated activity takes back the restored fragments, found by tab tag, and hides
            // all but the selected one again, as the saved state does not keep them hidden.
            int tab = savedInstanceState.getInt("tab");
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (restored != null) {
                    fragments[i] = restored;
                    // Example: saved tab 2 with fragments 0 and 2 added earlier. Fragment 0 is
                    // hidden, fragment 2 stays visible, and 1 and 3 keep their new, unadded
                    // instances.
                    if (i != tab) trx.hide(restored);
                }
            }
            trx.commit();
            // Points the field at the restored fragment so onKeyDown dismisses the alert that is
            // actually on screen. The cast holds because only ArticlesFragment is given the tag
            // "tab0".
            articlesFragment = (ArticlesFragment) fragments[0];
            setSelectedIndex(tab);
            // Skips the fresh-start add below, which would put a second "tab0" into the container.
            return;
        }
        // Only the first tab is added at start; the others are added by onTabClicked.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, articlesFragment, "tab0")
                .commit();
        setSelectedIndex(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to choose which restored fragment stays visible.
        outState.putInt("tab", currentTabIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && articlesFragment.alertView != null) {
            articlesFragment.alertView.dismiss();
            articlesFragment.alertView = null;
            // Super is not called, so this Back press closes the alert instead of reaching the
            // default Back handling.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onTabClicked(View view) {
        // An unrecognized view id falls back to tab 0.
        int index = 0;
        switch (view.getId()) {
            case R.id.tab_1:
                index = 0;
                break;
            case R.id.tab_2:
                index = 1;
                break;
            case R.id.tab_3:
                index = 2;
                break;
            case R.id.tab_4:
                index = 3;
                break;
        }
        // Clicking the current tab leaves the fragments untouched but still repaints the bar
        // below.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            // Prevents adding twice. The first click on tab_3 adds fragments[2] as "tab2", and
            // later clicks only show it.
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index], "tab" + index);
            }
            trx.show(fragments[index]).commit();
        }

        setSelectedIndex(index);
    }

    private void setSelectedIndex(int index) {
        // An index outside 0 to 3 leaves the bar unchanged but is still stored.
        switch (index) {
            case 0:
                getImageView(R.id.tab_img_1).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_sharing_selected));
                getTextView(R.id.tab_txt_1).setTextColor(getResources().getColor(R.color.main_color));
                getImageView(R.id.tab_img_2).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_inviting));
                getTextView(R.id.tab_txt_2).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_3).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_task));
                getTextView(R.id.tab_txt_3).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_4).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_me));
                getTextView(R.id.tab_txt_4).setTextColor(getResources().getColor(R.color.gray_normal));
                break;
            case 1:
                getImageView(R.id.tab_img_1).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_sharing));
                getTextView(R.id.tab_txt_1).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_2).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_inviting_selected));
                getTextView(R.id.tab_txt_2).setTextColor(getResources().getColor(R.color.main_color));
                getImageView(R.id.tab_img_3).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_task));
                getTextView(R.id.tab_txt_3).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_4).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_me));
                getTextView(R.id.tab_txt_4).setTextColor(getResources().getColor(R.color.gray_normal));
                break;
            case 2:
                getImageView(R.id.tab_img_1).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_sharing));
                getTextView(R.id.tab_txt_1).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_2).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_inviting));
                getTextView(R.id.tab_txt_2).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_3).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_task_selected));
                getTextView(R.id.tab_txt_3).setTextColor(getResources().getColor(R.color.main_color));
                getImageView(R.id.tab_img_4).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_me));
                getTextView(R.id.tab_txt_4).setTextColor(getResources().getColor(R.color.gray_normal));
                break;
            case 3:
                getImageView(R.id.tab_img_1).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_sharing));
                getTextView(R.id.tab_txt_1).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_2).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_inviting));
                getTextView(R.id.tab_txt_2).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_3).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_task));
                getTextView(R.id.tab_txt_3).setTextColor(getResources().getColor(R.color.gray_normal));
                getImageView(R.id.tab_img_4).setImageDrawable(getResources().getDrawable(R.drawable.tab_btn_me_selected));
                getTextView(R.id.tab_txt_4).setTextColor(getResources().getColor(R.color.main_color));
                break;
        }
        // onTabClicked reads this next time as the fragment to hide.
        currentTabIndex = index;
    }
}
