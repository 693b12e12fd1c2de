/*
 * Shows a grid of the platforms the SDK reports as bindable, and lets the user link or unlink the
 * current account to each one. Tapping a cell checks the user's bind list. A bound platform opens
 * an unbind confirmation, but only when the config allows unbinding; an unbound one opens a
 * privacy confirmation, and confirming calls the SDK's bind or unbind. Between onViewCreated and
 * onDestroyView the fragment is registered for bind and unbind results; on success it redraws the
 * grid, whose cells reread the user, and updates the user center's tips. Column count and top
 * margin follow the screen orientation.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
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

import io.fennemex.oversea.distribute.BindCallback;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.UnbindCallback;
import io.fennemex.oversea.distribute.data.PlatformType;
import io.fennemex.oversea.distribute.plugin.InternalCallbacks;
import io.fennemex.oversea.distribute.plugin.PluginFactory;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.ui.skin.SkinContextThemeWrapper;
import io.fennemex.oversea.distribute.ui.skin.SkinMode;
import io.fennemex.oversea.distribute.util.LogUtil;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;
import io.fennemex.oversea.distribute.util.Util;
import io.fennemex.oversea.distribute.util.ViewHolder;

import java.util.List;

/**
 * UserCenterLink页面碎片
 *
 */
public class UserCenterLinkContent extends BaseStackFragment implements BindCallback, UnbindCallback {
    private static final String TAG = "UserCenterLink";
    private GridView linkGrid;
    private GridAdapter adapter;

    /**
     * Each cell's content view forwards its clicks here from getView, rather than this listener
     * being set on the grid, passing the position as both position and id.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            final PlatformType type = adapter.getItem(position);
            if (type == null) {
                return;
            }
            // The user is read fresh at click time, so a bind or unbind that finished since the
            // grid was drawn is taken into account.
            FennemexUser user = UserPluginManager.getInstance().getUser(getActivity());
            if (hasBind(user, type.getId())) {
                // A value of 0 means unbinding is off, and a tap on a bound platform then only
                // logs; getView disables the cell in the same case.
                if (PluginFactory.getInstance().getConfig(getActivity()).getSupportUnbind() == 0) {
                    LogUtil.d(TAG, "unbind is not supported");
                    return;
                }

                // 显示解绑dialog
                CommonTipsFragment.show(getActivity(),
                        StringResUtil.get("usercenter_link_unbind_tips"),
                        true,
                        new AbstractTipsFragment.OnCompleteListener() {
                            @Override
                            public void onComplete(int result) {
                                // Only a result of 1 starts the unbind; any other result closes
                                // the dialog with no action.
                                if (result == 1) {
                                    FennemexSdk.getInstance().unbind(getActivity(), type.getId());
                                }
                            }
                        });
            } else {
                // 先显示隐私协议dialog
                CommonTipsFragment.show(getActivity(),
                        StringResUtil.get("usercenter_link_privacy_tips"),
                        true,
                        new AbstractTipsFragment.OnCompleteListener() {
                            @Override
                            public void onComplete(int result) {
                                if (result == 1) {
                                    // Binding starts only after the privacy tips are confirmed
                                    // with result 1; the outcome is reported through the
                                    // BindCallback methods this fragment registers for.
                                    FennemexSdk.getInstance().bind(getActivity(), type.getId());
                                }
                            }
                        });
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        linkGrid = (GridView) view.findViewById(Resource.id.dg_usercenter_link_grid);
        // The list order fixes each platform's cell position; getCount treats a null list as zero
        // cells.
        List<PlatformType> types = FennemexSdk.getInstance().getAvailableBindType(getActivity());
        adapter = new GridAdapter(getActivity(), types);
        linkGrid.setAdapter(adapter);
        // Registered after the adapter exists, because the success callbacks call
        // adapter.notifyDataSetChanged; both registrations are undone in onDestroyView.
        InternalCallbacks.register(BindCallback.class, this);
        InternalCallbacks.register(UnbindCallback.class, this);

        // Applies the current orientation once at creation, since the system only calls
        // onConfigurationChanged on later changes; it needs linkGrid to be set above.
        onConfigurationChanged(getActivity().getResources().getConfiguration());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops bind results that arrive after the view is gone from touching the
        // adapter and grid of a destroyed view.
        InternalCallbacks.unregister(BindCallback.class, this);
        InternalCallbacks.unregister(UnbindCallback.class, this);
    }

    /**
     * Returns true when any bind entry has the given platform id; a null user, a null list or an
     * empty list all give false. Example: with entries for platforms 1 and 5, a check for 2 scans
     * both and returns false.
     */
    private boolean hasBind(FennemexUser user, int type) {
        if (user == null || user.getBindInfos() == null || user.getBindInfos().isEmpty()) {
            return false;
        }
        for (FennemexUser.PlatformBindInfo bindInfo : user.getBindInfos()) {
            if (bindInfo.getPlatform() == type) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindSuccess(int platform, FennemexUser user) {
        Log.d(TAG, "onBindSuccess " + platform);
        // Cells reread the user's bind list in getView, so a plain refresh is enough to flip the
        // tapped cell between linked and unlinked. The cast below assumes the stack manager is a
        // UserCenterFragment.
        adapter.notifyDataSetChanged();
        ((UserCenterFragment) getStackFragmentManager()).setTips(UserCenterFragment.PAGE_LINK);
    }

    @Override
    public void onBindFailure(int platform, int code, String reason) {
        Log.d(TAG, "onBindFailure " + platform);
        // toast drops null or empty reasons, so a failure can end with no message.
        toast(reason);
    }

    @Override
    public void onBindCancel(int platform) {
        Log.d(TAG, "onBindCancel " + platform);
    }

    @Override
    public void onUnbindSuccess(int platform, FennemexUser user) {
        Log.d(TAG, "onUnbindSuccess " + platform);
        adapter.notifyDataSetChanged();
        ((UserCenterFragment) getStackFragmentManager()).setTips(UserCenterFragment.PAGE_LINK);
    }

    @Override
    public void onUnbindFailure(int platform, int code, String reason) {
        Log.d(TAG, "onUnbindFailure " + platform);
        toast(reason);
    }

    /**
     * Shows on the SDK's game activity rather than this fragment's activity, and shows nothing
     * when that activity is null.
     */
    private void toast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Activity ctx = FennemexSdk.getInstance().getGameActivity();
        if (ctx != null) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUnbindCancel(int platform) {
        Log.d(TAG, "onUnbindCancel " + platform);
    }

    /**
     * Binds one cell per PlatformType; the linked state each cell shows comes from the current
     * user at draw time, not from the list.
     */
    private class GridAdapter extends BaseAdapter {
        private Context context;
        private List<PlatformType> types;
        private LayoutInflater inflater;

        public GridAdapter(Context context, List<PlatformType> types) {
            this.context = context;
            this.types = types;
            this.inflater = SkinContextThemeWrapper.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            return types == null ? 0 : types.size();
        }

        @Override
        public PlatformType getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ids 1, 2 and 5 map to their own skin icons; every other id gets the generic link icon.
         */
        private Drawable getIconDrawable(PlatformType type) {
            switch (type.getId()) {
                case 1:
                    return SkinMode.getModeDrawable(context, "dg_usercenter_facebook_icon");
                case 2:
                    return SkinMode.getModeDrawable(context, "dg_usercenter_google_icon");
                case 5:
                    return SkinMode.getModeDrawable(context, "dg_usercenter_wechat_icon");
                default:
                    return SkinMode.getModeDrawable(context, "dg_usercenter_link");
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The root of the item layout must be a LinearLayout, because the gravity code
                // below casts convertView to one.
                convertView = inflater.inflate(Resource.layout.dg_usercenter_grid_item, null);
            }

            PlatformType type = getItem(position);
            TextView text = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_text);
            text.setText(type.getName());

            TextView status = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_status);
            View arrow = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_arrow);
            TextView nickName = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_nickname);

            ImageView icon = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_icon);
            ViewCompat.setBackground(icon, getIconDrawable(type));
            final View content = ViewHolder.get(convertView, Resource.id.dg_grid_content);

            FennemexUser user = UserPluginManager.getInstance().getUser(context);
            // convertView may have shown another platform before, so both branches set the status
            // and arrow visibility, nick name visibility, content background, icon selection and
            // enabled state; leaving one out would carry stale state into the reused cell.
            if (hasBind(user, type.getId())) {
                status.setText("Linked");
                status.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);

                // hasBind returned true, so the user and its bind list are non-null here; the
                // first entry for this platform supplies the nick name.
                for (FennemexUser.PlatformBindInfo bindInfo : user.getBindInfos()) {
                    if (bindInfo.getPlatform() == type.getId()) {
                        nickName.setText(bindInfo.getNickName());
                        break;
                    }
                }
                nickName.setVisibility(View.VISIBLE);

                ViewCompat.setBackground(content, SkinMode.getModeDrawable(context, "dg_btn_switch"));
                // The icon ends up selected and non-clickable, so a tap is not taken by the icon
                // and reaches the content view that holds the click listener.
                icon.setClickable(true);
                icon.setSelected(true);
                icon.setClickable(false);

                // Bound cells are disabled when the config reports unbinding as unsupported (value
                // 0), matching the check in onItemClickListener.
                content.setEnabled(PluginFactory.getInstance().getConfig(getActivity()).getSupportUnbind() != 0);
            } else {
                status.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                nickName.setVisibility(View.GONE);

                ViewCompat.setBackground(content, SkinMode.getModeDrawable(context, "dg_btn_link"));
                icon.setClickable(true);
                icon.setSelected(false);
                icon.setClickable(false);
                // Unbound cells are always enabled, so a bind can always be started.
                content.setEnabled(true);
            }

            // A new listener is attached on each call, so the captured position matches this cell
            // even after the view is reused.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(linkGrid, content, position, position);
                }
            });

            // With one column, cells are centred. With two, even positions are the left column and
            // align right, odd positions are the right column and align left, so each pair sits
            // against the middle; position 2, for example, is right-aligned in the left column.
            if (linkGrid.getNumColumns() == 1) {
                ((LinearLayout) convertView).setGravity(Gravity.CENTER);
            } else {
                if (position % 2 == 0) {
                    ((LinearLayout) convertView).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    ((LinearLayout) convertView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }

            return convertView;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only ORIENTATION_PORTRAIT counts as portrait; landscape and undefined orientations both
        // get two columns.
        boolean isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        linkGrid.setNumColumns(isPortrait ? 1 : 2);

        // The margin changes only when the grid has LinearLayout params; portrait uses 96dp and
        // landscape 84dp, converted to pixels.
        if (linkGrid.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) linkGrid.getLayoutParams()).topMargin = Util.dip2px(getActivity(), isPortrait ? 96 : 84);
        }
    }
}
