/*
 * Shows the user center's main page: the account's UID, with a Guest marker when no platform is
 * bound, and a three-cell grid that opens the link page, opens the switch page or starts a new
 * game. The click switch and the arrow drawable choice both rely on the cell order built in
 * onViewCreated. While its view exists, the fragment listens for login, bind and unbind results:
 * bind and unbind successes refresh the UID line, and a successful login closes the user center.
 * Starting a new game first asks for confirmation, with the dialog chosen by the bind state and a
 * stored mode.
 */
package io.fennemex.oversea.distribute.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import io.fennemex.oversea.distribute.BindCallback;
import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.FennemexUser;
import io.fennemex.oversea.distribute.LoginCallback;
import io.fennemex.oversea.distribute.UnbindCallback;
import io.fennemex.oversea.distribute.plugin.InternalCallbacks;
import io.fennemex.oversea.distribute.plugin.UserPluginManager;
import io.fennemex.oversea.distribute.ui.skin.SkinContextThemeWrapper;
import io.fennemex.oversea.distribute.ui.skin.SkinMode;
import io.fennemex.oversea.distribute.util.PrefUtil;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;
import io.fennemex.oversea.distribute.util.Util;
import io.fennemex.oversea.distribute.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * UserCenterMain页面碎片
 *
 */
public class UserCenterMainContent extends BaseStackFragment implements LoginCallback, BindCallback, UnbindCallback {
    private TextView uidText;
    private GridView mainGrid;
    private GridAdapter adapter;

    /**
     * Invoked from each cell's content view rather than registered on the grid; a null item ends
     * the click.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            ItemData item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            // Switches on position rather than on the item, so positions 0, 1 and 2 must stay in
            // the order the items are added in onViewCreated; any other position does nothing.
            switch (position) {
                case 0:
                    ((UserCenterFragment) getStackFragmentManager()).push(UserCenterFragment.PAGE_LINK);
                    break;
                case 1:
                    ((UserCenterFragment) getStackFragmentManager()).push(UserCenterFragment.PAGE_SWITCH);
                    break;
                case 2:
                    safeStartNewGame();
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        uidText = (TextView) view.findViewById(Resource.id.dg_usercenter_uid);
        mainGrid = (GridView) view.findViewById(Resource.id.dg_usercenter_main_grid);

        // Each item holds a label plus the skin drawable names for its icon and background,
        // resolved through SkinMode when the cell is drawn.
        List<ItemData> items = new ArrayList<>();
        items.add(new ItemData(StringResUtil.get("usercenter_link"), "dg_usercenter_link", "dg_btn_link"));
        items.add(new ItemData(StringResUtil.get("usercenter_switch"), "dg_usercenter_switch", "dg_btn_switch"));
        items.add(new ItemData(StringResUtil.get("usercenter_new_game"), "dg_usercenter_newgame", "dg_btn_newgame"));
        adapter = new GridAdapter(getActivity(), items);
        mainGrid.setAdapter(adapter);

        // Draws the UID line from the user at creation; after that only bind and unbind successes
        // update it.
        setBindStatus(UserPluginManager.getInstance().getUser(getActivity()));
        // Called once here because the system only calls onConfigurationChanged on later changes;
        // it needs mainGrid to be set above.
        onConfigurationChanged(getActivity().getResources().getConfiguration());

        // Registered after the adapter and uidText exist, since the callbacks use them; all three
        // registrations are undone in onDestroyView.
        InternalCallbacks.register(LoginCallback.class, this);
        InternalCallbacks.register(BindCallback.class, this);
        InternalCallbacks.register(UnbindCallback.class, this);
    }

    /**
     * A null user leaves the text unchanged. Example: user id 42 with no bind entries gives
     * "UID:42" (length 6) followed by "(Guest)", with the span covering 6 to 13 in the secondary
     * text colour; a user with any bind entry shows only "UID:42".
     */
    private void setBindStatus(FennemexUser user) {
        if (user != null) {
            String status = "";
            if (user.getBindInfos() == null || user.getBindInfos().isEmpty()) {
                status = "(Guest)";
            }
            CharSequence text = "UID:" + user.getUserId();
            if (!TextUtils.isEmpty(status)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                int color = SkinMode.getModeColor(context, "dg_sk_text_color_secondary");
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                // start and end come from the text's length before the append, so they frame
                // exactly the appended status.
                int start = text.length();
                int end = text.length() + status.length();
                builder.append(status);
                builder.setSpan(span, start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text = builder;
            }
            uidText.setText(text);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InternalCallbacks.unregister(LoginCallback.class, this);
        InternalCallbacks.unregister(BindCallback.class, this);
        InternalCallbacks.unregister(UnbindCallback.class, this);
    }

    @Override
    public void onLoginSuccess(FennemexUser fennemexUser) {
        // Any successful login reported while this view exists closes the whole user center, not
        // just this page; the cast assumes the stack manager is a BaseFragment.
        Log.d("UserCenterMain", "onLoginSuccess");
        ((BaseFragment) getStackFragmentManager()).dismiss();
    }

    /**
     * Left empty, as are the cancel and failure methods below; only login, bind and unbind
     * successes change this page.
     */
    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLoginFailure(int code, String msg) {

    }

    @Override
    public void onBindSuccess(int platform, FennemexUser fennemexUser) {
        // Uses the user passed in rather than rereading the plugin manager, so the Guest marker
        // follows the new bind list.
        setBindStatus(fennemexUser);
    }

    @Override
    public void onBindCancel(int platform) {

    }

    @Override
    public void onBindFailure(int platform, int code, String msg) {

    }

    @Override
    public void onUnbindSuccess(int platform, FennemexUser fennemexUser) {
        setBindStatus(fennemexUser);
    }

    @Override
    public void onUnbindCancel(int platform) {

    }

    @Override
    public void onUnbindFailure(int platform, int code, String msg) {

    }

    /**
     * Does nothing when there is no current user; a user with no bind entries gets the guest
     * dialogs, and a user with any bind entry gets the bound-account confirmation.
     */
    private void safeStartNewGame() {
        FennemexUser user = UserPluginManager.getInstance().getUser(getActivity());
        if (user == null) {
            return;
        }
        if (user.getBindInfos() == null || user.getBindInfos().isEmpty()) {
            showStartNewGameNotBind();
        } else {
            showStartNewGameBind();
        }
    }

    private void showStartNewGameNotBind() {
        // The stored mode defaults to 0 when the key is unset.
        int mode = PrefUtil.getInstance(getActivity()).getInt("dg_startNewGameMode", 0);

        // Mode 0 shows a notice with an empty cancel label and a null listener, so it never
        // creates an account; any other mode offers a confirm that calls loginNewAccount.
        if (mode == 0) {
            CommonTipsFragment.show(getActivity(),
                    StringResUtil.get("usercenter_new_game_title"),
                    StringResUtil.get("usercenter_new_game_not_bind"),
                    "",
                    StringResUtil.get("tips_confirm"),
                    null);
        } else {
            CommonTipsFragment.show(getActivity(),
                    StringResUtil.get("usercenter_new_game_title"),
                    StringResUtil.get("usercenter_new_game_force_create"),
                    StringResUtil.get("tips_cancel"),
                    StringResUtil.get("tips_confirm"),
                    new AbstractTipsFragment.OnCompleteListener() {
                        @Override
                        public void onComplete(int result) {
                            // Only result 1 creates the new account; true is passed straight to
                            // loginNewAccount.
                            if (result == 1) {
                                // 创建新游戏
                                FennemexSdk.getInstance().loginNewAccount(getActivity(), true);
                            }
                        }
                    });
        }
    }

    private void showStartNewGameBind() {
        CommonTipsFragment.show(getActivity(),
                StringResUtil.get("usercenter_new_game_title"),
                StringResUtil.get("usercenter_new_game_bind"),
                StringResUtil.get("tips_cancel"),
                StringResUtil.get("tips_confirm"),
                new AbstractTipsFragment.OnCompleteListener() {
                    @Override
                    public void onComplete(int result) {
                        if (result == 1) {
                            // 创建新游戏
                            FennemexSdk.getInstance().loginNewAccount(getActivity(), true);
                        }
                    }
                });
    }

    private class GridAdapter extends BaseAdapter {
        private Context context;
        private List<ItemData> items;
        private LayoutInflater inflater;

        public GridAdapter(Context context, List<ItemData> items) {
            this.context = context;
            this.items = items;
            this.inflater = SkinContextThemeWrapper.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ItemData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Text, icon, background, listener, arrow and gravity are all set on each call, so a
         * reused cell keeps nothing from its previous position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(Resource.layout.dg_usercenter_grid_item, null);
            }
            TextView text = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_text);
            ImageView icon = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_icon);

            ItemData item = getItem(position);
            text.setText(item.text);
            ViewCompat.setBackground(icon, SkinMode.getModeDrawable(context, item.iconRes));

            final View content = ViewHolder.get(convertView, Resource.id.dg_grid_content);
            ViewCompat.setBackground(content, SkinMode.getModeDrawable(context, item.bgRes));
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(mainGrid, content, position, position);
                }
            });

            View arrowView = ViewHolder.get(convertView, Resource.id.dg_usercenter_btn_arrow);
            // Flat mode uses one arrow for every cell. Other modes add a suffix by position: 1
            // adds "_switch", 2 adds "_newgame", and 0 or any other position keeps the base name.
            if (SkinMode.getCurrentMode(context) == SkinMode.MODE_FLAT) {
                ViewCompat.setBackground(arrowView, SkinMode.getModeDrawable(context, "dg_usercenter_arrow"));
            } else {
                String arrowDrawableName = "dg_usercenter_arrow";
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        arrowDrawableName += "_switch";
                        break;
                    case 2:
                        arrowDrawableName += "_newgame";
                        break;
                }
                ViewCompat.setBackground(arrowView, SkinMode.getModeDrawable(context, arrowDrawableName));
            }

            // In one column the cells are centred; in two, even positions align right and odd ones
            // align left, so each pair meets in the middle.
            if (mainGrid.getNumColumns() == 1) {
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

    /**
     * Fixed description of one grid cell: its label and the SkinMode names of its icon and
     * background drawables.
     */
    private class ItemData {
        public final String text;
        public final String iconRes;
        public final String bgRes;

        public ItemData(String text, String iconRes, String bgRes) {
            this.text = text;
            this.iconRes = iconRes;
            this.bgRes = bgRes;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait uses one column, 16dp spacing, a 52dp grid top margin and 64dp top padding on
        // contentView; every other orientation uses two columns, 6dp spacing, a 28dp margin and no
        // padding.
        boolean isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        mainGrid.setNumColumns(isPortrait ? 1 : 2);
        mainGrid.setVerticalSpacing(Util.dip2px(getActivity(), isPortrait ? 16 : 6));

        // The top margin changes only when the grid has LinearLayout params.
        if (mainGrid.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) mainGrid.getLayoutParams()).topMargin = Util.dip2px(getActivity(), isPortrait ? 52 : 28);
        }

        contentView.setPadding(0, isPortrait ? Util.dip2px(getActivity(), 64) : 0, 0, 0);
    }
}
