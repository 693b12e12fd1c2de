/*
 * Shows a grid of login platforms the current user can switch to and starts a login for the tapped
 * one. onViewCreated filters the SDK's available login types, fills the inner adapter, registers
 * this fragment for login callbacks until onDestroyView, and applies the orientation layout. A tap
 * on a cell reaches safeSwitchLogin through the shared item listener. safeSwitchLogin asks for
 * confirmation first when the current user has no bound platforms. On success the callback calls
 * dismiss on the stack fragment manager; a failure message is shown as a toast.
 */
package io.fennemex.oversea.distribute.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.LoginCallback;
import io.fennemex.oversea.distribute.data.PlatformType;
import io.fennemex.oversea.distribute.plugin.InternalCallbacks;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.ui.skin.SkinContextThemeWrapper;
import io.fennemex.oversea.distribute.ui.skin.SkinMode;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;
import io.fennemex.oversea.distribute.util.Util;
import io.fennemex.oversea.distribute.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserCenterSwitchContent extends BaseStackFragment implements LoginCallback {

    private static final String TAG = "UserCenterSwitch";

    private GridView switchGrid;

    private GridAdapter adapter;

    /**
     * Called by the click listener that getView puts on each cell's content view, which passes the
     * position as both position and id.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final PlatformType type = adapter.getItem(position);
            // getItem returns the list element directly, so this guard only catches null entries
            // in the list.
            if (type == null) {
                return;
            }

            safeSwitchLogin(type);
        }
    };

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {

        switchGrid = root.findViewById(Resource.id.dg_usercenter_switch_grid);

        // Needs getActivity() to be non-null, which holds while the view is being created.
        List<PlatformType> platformTypeList = FennemexSdk.getInstance().getAvailableLoginType(getActivity());

        //skip types with id 0 or -1
        List<PlatformType> realLoginType = new ArrayList<>();
        for (PlatformType pt : platformTypeList) {
            // Only types whose id is neither 0 nor -1 become cells; for example, ids [0, 1, 2]
            // give two cells, for ids 1 and 2.
            if (pt.getId() == 0 || pt.getId() == -1) {
                continue;
            }

            realLoginType.add(pt);
        }

        adapter = new GridAdapter(getActivity(), realLoginType);
        switchGrid.setAdapter(adapter);

        // Lets the onLogin* methods below receive results of the login this screen starts; the
        // registration is removed in onDestroyView so callbacks stop once the view is gone.
        InternalCallbacks.register(LoginCallback.class, this);

        // Called by hand so the new grid gets its column count and margin for the current
        // orientation; this must come after switchGrid is assigned, since that method dereferences
        // it.
        onConfigurationChanged(getActivity().getResources().getConfiguration());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InternalCallbacks.unregister(LoginCallback.class, this);
    }

    private void safeSwitchLogin(final PlatformType type) {

        FennemexUser user = UserPluginManager.getInstance().getUser(getActivity());
        // With no current user, a tap does nothing.
        if (user == null) {
            return;
        }

        List<FennemexUser.PlatformBindInfo> bindList = user.getBindInfos();
        // A user with a null or empty bind list must confirm in a dialog before switching;
        // otherwise login starts at once.
        if (bindList == null || bindList.isEmpty()) {

            final String title = StringResUtil.get("usercenter_switch_title");
            final String tips = StringResUtil.get("usercenter_switch_tips");
            final String left = StringResUtil.get("tips_cancel");
            final String right = StringResUtil.get("tips_confirm");

            CommonTipsFragment.show(getActivity(), title, tips, left, right, new AbstractTipsFragment.OnCompleteListener() {

                @Override
                public void onComplete(int which) {

                    // The dialog can complete after this fragment has left its activity, and login
                    // needs one.
                    if (getActivity() == null) {
                        return;
                    }

                    // 1 = confirm button
                    if (which == 1) {
                        FennemexSdk.getInstance().login(getActivity(), type.getId());
                    }
                }
            });
        } else {
            FennemexSdk.getInstance().login(getActivity(), type.getId());
        }
    }

    @Override
    public void onLoginFailure(int code, final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // The toast uses the SDK's game activity rather than this fragment's activity; null or
            // empty messages are dropped.
            Toast.makeText(FennemexSdk.getInstance().getGameActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginSuccess(FennemexUser user) {
        // The stack fragment manager is cast to BaseFragment to dismiss it, so a manager of any
        // other type throws ClassCastException.
        Log.d(TAG, "onLoginSuccess");
        ((BaseFragment)getStackFragmentManager()).dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isPortrait = newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT;
        // Portrait gives a single column; any other orientation gives two.
        switchGrid.setNumColumns(isPortrait? 1 : 2);

        // The top margin is only changed when the grid sits in a LinearLayout: 96dp in portrait
        // and 84dp otherwise, converted to pixels by Util.dip2px.
        if (switchGrid.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)switchGrid.getLayoutParams()).topMargin = Util.dip2px(getActivity(), isPortrait? 96 : 84);
        }
    }

    /**
     * Binds the filtered platform list to cells, each showing a platform's name and icon.
     */
    private class GridAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        private List<PlatformType> types;

        public GridAdapter(Context context, List<PlatformType> types) {
            this.context = context;
            this.types = types;
            inflater = SkinContextThemeWrapper.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, but getItem has no such guard.
            return types == null? 0 : types.size();
        }

        @Override
        public PlatformType getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which matches the id the cell click listener passes
            // on.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View root = convertView;
            if (root == null) {
                // A recycled convertView is reused; ViewHolder.get then looks up child views on
                // whichever root is in use.
                root = inflater.inflate(Resource.layout.dg_usercenter_grid_item, null);
            }

            final PlatformType type = getItem(position);

            TextView btnText = ViewHolder.get(root, Resource.id.dg_usercenter_btn_text);
            btnText.setText(type.getName());

            ImageView btnIcon = ViewHolder.get(root, Resource.id.dg_usercenter_btn_icon);
            ViewCompat.setBackground(btnIcon, getIconDrawable(type));

            final View itemContent = ViewHolder.get(root, Resource.id.dg_grid_content);
            itemContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A fresh listener is set on every bind, so a recycled cell reports its
                    // current position.
                    onItemClickListener.onItemClick(switchGrid, itemContent, position, position);
                }
            });

            // One column centres each cell; with two columns, even positions sit left and align
            // right, and odd positions align left, so each pair meets in the middle (position 0
            // right-aligned, position 1 left-aligned). The root must be a LinearLayout for these
            // casts.
            if (switchGrid.getNumColumns() == 1) {
                ((LinearLayout)root).setGravity(Gravity.CENTER);
            } else if (position % 2 == 0) {
                ((LinearLayout)root).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                ((LinearLayout)root).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            return root;
        }

        private Drawable getIconDrawable(PlatformType type) {
            // Ids 1, 5 and 2 get their named icons; any other id falls through to the generic link
            // drawable.
            switch (type.getId()) {
                case 1:
                    return SkinMode.getModeDrawable(context, "dg_usercenter_facebook_icon");

                case 5:
                    return SkinMode.getModeDrawable(context, "dg_usercenter_wechat_icon");

                case 2:
                    return SkinMode.getModeDrawable(context, "dg_usercenter_google_icon");
            }

            return SkinMode.getModeDrawable(context, "dg_usercenter_link");
        }
    }
}
