/*
 * Builds the profile screen: a draggable header with the user's avatar and nickname, a tab strip
 * over four child list pages, and entry points to profile, settings, activities and wallet
 * screens. initView fills the header through refreshUserInfo, builds the pager with
 * CommentFragment, CollectionFragment, RemindFragment and ShareFragment, sets the tab icons and
 * wires the drag layout, whose onSliding callback swaps the large avatar for a title-bar copy.
 * Child pages register through addLoginListener; refreshUserInfo translates its own flag codes
 * into listener flags and fans them out. Taps that need a login open LoginActivity instead.
 */
package com.talviren.clouddocumentary.main.me;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.clouddocumentary.R;
import com.talviren.clouddocumentary.base.BaseFragment;
import com.talviren.clouddocumentary.main.me.info.InfoActivity;
import com.talviren.clouddocumentary.main.me.set.SetActivity;
import com.talviren.clouddocumentary.main.me.wallet.WalletActivity;
import com.talviren.clouddocumentary.main.me.window.LoginDialog;
import com.talviren.clouddocumentary.start.LoginActivity;
import com.talviren.clouddocumentary.widget.DragTopLayout;
import com.talviren.httplib.ImageHelper;
import com.talviren.httplib.manager.UserManager;
import com.talviren.util.ImmerseModeUtils;
import com.talviren.widget.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_me)
public class MeFragment extends BaseFragment implements DragTopLayout.OnSlidingListener {
    @ViewInject(R.id.drag_layout)
    DragTopLayout dragLayout;
    @ViewInject(R.id.tab_layout)
    SmartTabLayout tabLayout;
    @ViewInject(R.id.status_view)
    View topBarView;
    @ViewInject(R.id.view_pager)
    ViewPager viewPager;
    @ViewInject(R.id.title_bar_view)
    View titleBarView;
    @ViewInject(R.id.icon)
    ImageView iconView;
    @ViewInject(R.id.avatar_header)
    ImageView avatarHeader;
    @ViewInject(R.id.nickname_header)
    TextView nicknameHeader;
    @ViewInject(R.id.avatar)
    ImageView avatarView;
    @ViewInject(R.id.nickname)
    TextView nicknameView;

    private List<TextView> tabViews = new ArrayList<>();
    /**
     * Icons in pager order, one per page added in initView; initTabIcons applies them by tab
     * index.
     */
    private int[] tabIcons = new int[]{
            R.drawable.ic_tab_me_comment,
            R.drawable.ic_tab_me_collection,
            R.drawable.ic_tab_me_remind,
            R.drawable.ic_tab_me_share,
    };
    private UserManager userManager;
    private FragmentPagerItemAdapter pagerAdapter;
    private LoginDialog loginDialog;
    /**
     * Child pages to notify of login changes and refresh requests.
     */
    private final List<OnLoginChangedListener> loginListeners = new ArrayList<>();

    /*=============================================================================
     *	event
     *===========================================================================*/
    @Event({R.id.avatar, R.id.nickname, R.id.avatar_header, R.id.nickname_header, R.id.activity_item,
            R.id.earning_item, R.id.setting_item})
    private void onClick(View v) {
        // Both the large avatar and nickname and their title-bar copies lead to the same screen.
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.nickname:
            case R.id.avatar_header:
            case R.id.nickname_header:
                if (userManager.isLoggedIn()) {
                    // Launched on the activity, so its result goes to the activity; only the
                    // wallet launch below uses this fragment's own startActivityForResult and
                    // reaches onActivityResult here.
                    getActivity().startActivityForResult(new Intent(getActivity(), InfoActivity.class), 0);
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
                break;
            case R.id.setting_item:
                getActivity().startActivityForResult(new Intent(getActivity(), SetActivity.class), 0);
                break;
            case R.id.activity_item:
                if (userManager.isLoggedIn()) {
                    // Opened without asking for a result.
                    startActivity(new Intent(getActivity(), ActivitiesActivity.class));
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
                break;
            case R.id.earning_item:
                if (userManager.isLoggedIn()) {
                    startActivityForResult(new Intent(getActivity(), WalletActivity.class), 0);
                } else {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
                break;
        }
    }

    /*=============================================================================
     *	private method
     *===========================================================================*/
    private void initTabIcons(int[] icons) {
        // The second condition ends the loop once tabViews holds one view per icon, so a repeated
        // call adds no duplicates; the only caller passes tabIcons itself, so icons and tabIcons
        // share a length.
        for (int i = 0; i < icons.length && tabViews.size() != icons.length; i++) {
            // Each tab view must be a TextView or this cast throws ClassCastException.
            TextView textView = (TextView) tabLayout.getTabAt(i);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);
            tabViews.add(textView);
        }
    }

    private void notifyLoginListeners(int flag) {
        // Listeners run in registration order; one that adds or removes a listener during this
        // loop makes the list iterator throw ConcurrentModificationException.
        for (OnLoginChangedListener listener : loginListeners) {
            if (listener != null) listener.onLoginChanged(flag);
        }
    }

    /*=============================================================================
     *	override method
     *===========================================================================*/
    @Override
    public void initView() {
        super.initView();
        userManager = UserManager.getInstance(getActivity());
        // Runs after userManager is set, since refreshUserInfo returns at once without it; 2222
        // only refreshes the header and, when logged in, sends flag 0.
        refreshUserInfo(2222);
        pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                .add(null, CommentFragment.class)
                .add(null, CollectionFragment.class)
                .add(null, RemindFragment.class)
                .add(null, ShareFragment.class)
                .create());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // With four pages a limit of 4 keeps every page alive beside the current one, so all of
        // them register as listeners and keep receiving flags while off screen.
        viewPager.setOffscreenPageLimit(4);
        initTabIcons(tabIcons);
        int statusBarHeight = ImmerseModeUtils.getStatusBarHeight(getActivity());
        // The header collapses to status bar plus title height, leaving the title bar visible.
        // Example: 24 px plus a 56.0 px dimension gives 80; the float sum is truncated to int.
        dragLayout.setCollapseOffset((int) (statusBarHeight + getResources().getDimension(R.dimen.title_me_height)));
        dragLayout.setOnSlidingListener(this);
        ImmerseModeUtils.applyInsetMargins(getActivity(), true, false, titleBarView, topBarView);
    }

    /*=============================================================================
     *	interface method
     *===========================================================================*/
    @Override
    public void onSliding(float f) {
        // f is the alpha of the title-bar icon, avatar and nickname: 0 makes them transparent, 1
        // opaque.
        iconView.setAlpha(f);
        avatarHeader.setAlpha(f);
        nicknameHeader.setAlpha(f);
        // Only an exact 0 brings back the large avatar and nickname; the title-bar copies are
        // disabled so transparent views take no taps, and openTopView is called on the drag
        // layout.
        if (f == 0) {
            avatarView.setVisibility(View.VISIBLE);
            nicknameView.setVisibility(View.VISIBLE);
            avatarHeader.setEnabled(false);
            nicknameHeader.setEnabled(false);

            dragLayout.openTopView();
        } else {
            // Any nonzero value hides the large pair with INVISIBLE, which keeps their layout
            // space, and lets the title-bar copies take taps.
            avatarView.setVisibility(View.INVISIBLE);
            nicknameView.setVisibility(View.INVISIBLE);
            avatarHeader.setEnabled(true);
            nicknameHeader.setEnabled(true);
        }
    }

    public void refreshUserInfo(int flag) {
        // Before initView sets userManager every flag is ignored.
        if (userManager == null) return;
        // 3000, 3111 and 3222 only ask the tab with index 0, 1 or 2 to refresh
        switch (flag) {
            // Sends -1 to every page, then falls through to the header update, which also sends 0
            // when logged in.
            case 1111:
                notifyLoginListeners(-1);
                break;
            case 2222:
                break;
            // These codes reach the pages only and return before the header update.
            case 3000:
                notifyLoginListeners(0);
                return;
            case 3111:
                notifyLoginListeners(1);
                return;
            case 3222:
                notifyLoginListeners(2);
                return;
            // Unknown codes change nothing.
            default:
                return;
        }
        // Logged in: pages get flag 0 and both avatar and nickname pairs show the user's data;
        // logged out: both show the default avatar and the not-logged-in text.
        if (userManager.isLoggedIn()) {
            notifyLoginListeners(0);
            ImageHelper.getInstance().display(avatarView, R.mipmap.ic_default_avatar, userManager.getUserWithDefaults().getHeadImg());
            ImageHelper.getInstance().display(avatarHeader, R.mipmap.ic_default_avatar, userManager.getUserWithDefaults().getHeadImg());
            nicknameView.setText(userManager.getUserWithDefaults().getNickName());
            nicknameHeader.setText(userManager.getUserWithDefaults().getNickName());
        } else {
            avatarView.setImageResource(R.mipmap.ic_default_avatar);
            avatarHeader.setImageResource(R.mipmap.ic_default_avatar);
            nicknameView.setText(getResources().getString(R.string.text_not_logged_in));
            nicknameHeader.setText(getResources().getString(R.string.text_not_logged_in));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs the result code under the tag "TAG" at error level; the result is otherwise unused.
        Log.e("TAG", "onActivityResult " + resultCode);
    }

    /*=============================================================================
     *	public method
     *===========================================================================*/
    public void addLoginListener(OnLoginChangedListener listener) {
        // Null is ignored; duplicates aren't checked, so a listener added twice is called twice
        // and one remove takes out one entry.
        if (listener != null) loginListeners.add(listener);
    }

    public void removeLoginListener(OnLoginChangedListener listener) {
        if (listener != null) loginListeners.remove(listener);
    }

    /*=============================================================================
     *	super method
     *===========================================================================*/
    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading indicator left on the dialog when the screen comes back to the
        // foreground.
        if (loginDialog != null) loginDialog.dismissLoading();
    }

    /*=============================================================================
     *	inner interface
     *===========================================================================*/
    public interface OnLoginChangedListener {
        /**
         * flag is -1 for a login change, or 0, 1 or 2 from refreshUserInfo naming the page to
         * refresh.
         */
        void onLoginChanged(int flag);
    }
}
