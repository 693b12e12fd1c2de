/*
 * Presents a list of PChannel entries in a dialog and reports the user's choice through
 * OnPChannelListener. show packs the channels into the argument Bundle as a parcelable list and
 * then attaches the listener to the returned fragment. onViewCreated reads the list back, hands it
 * to ChannelAdapter and wires item clicks, the close button and the back key. Item clicks and
 * close dismiss the dialog and then call the listener with the chosen channel or with null, and
 * the back key reports null as well. The dialog width is capped at 320dp.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import io.fennemex.oversea.distribute.data.PChannel;
import io.fennemex.oversea.distribute.util.BitmapBinder;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;
import io.fennemex.oversea.distribute.util.Util;
import io.fennemex.oversea.distribute.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PCFragment extends BaseFragment {
    private TextView title;
    private ListView listView;
    private TextView close;

    /**
     * Kept only in this field rather than in the arguments, so it is not part of the Bundle the
     * fragment is built from.
     */
    private OnPChannelListener onPChannelListener;

    private final static String KEY_CHANNELS = "KEY_CHANNELS";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        title = (TextView) view.findViewById(Resource.id.dg_method_title);
        listView = (ListView) view.findViewById(Resource.id.dg_method_list);
        close = (TextView) view.findViewById(Resource.id.dg_method_close);

        title.setText(StringResUtil.get("method_title"));
        close.setText(StringResUtil.get("method_cancel"));

        // The adapter and the click handler share this one list, so an adapter position indexes it
        // directly.
        final List<PChannel> channels = getArguments().getParcelableArrayList(KEY_CHANNELS);

        listView.setAdapter(new ChannelAdapter(getActivity(), channels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss runs before the callback, so the dialog is already closing when the
                // listener hears of the choice.
                dismiss();
                if (onPChannelListener != null) {
                    PChannel channel = channels.get(position);
                    onPChannelListener.onPChannelSelected(channel);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPChannelListener != null) {
                    // null tells the listener that the user cancelled without choosing a channel.
                    onPChannelListener.onPChannelSelected(null);
                }
            }
        });
    }

    @Override
    protected int[] getWindowSize() {
        Activity activity = getActivity();
        if (activity == null) return super.getWindowSize();

        // Width is the smaller of the screen width and 320dp in pixels: if 320dp comes to 960px on
        // a 720px-wide screen, the dialog is 720px wide. Height wraps the content.
        int maxWidth = Util.dip2px(activity, 320);
        int sw = Math.min(Util.getScreenWidth(activity), maxWidth);

        return new int[]{sw, WindowManager.LayoutParams.WRAP_CONTENT};
    }

    @Override
    protected boolean onBackPressed() {
        if (onPChannelListener != null) {
            onPChannelListener.onPChannelSelected(null);
        }
        // Reports a cancel just like the close button. false is the same value UserCenterFragment
        // returns when it has no page to pop.
        return false;
    }

    void setOnPChannelListener(OnPChannelListener onPChannelListener) {
        this.onPChannelListener = onPChannelListener;
    }

    public interface OnPChannelListener {
        void onPChannelSelected(PChannel channel);
    }

    /**
     * Adapter over the channel list, in which a null list counts as zero rows.
     */
    private class ChannelAdapter extends BaseAdapter {

        private Context context;
        private List<PChannel> channels;
        private LayoutInflater inflater;

        public ChannelAdapter(Context context, List<PChannel> channels) {
            this.context = context;
            this.channels = channels;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public PChannel getItem(int position) {
            return channels == null ? null : channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; hasStableIds can report true because no code here
            // changes the list after construction.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled view is reused only when it carries a tag; otherwise a fresh item layout
            // is inflated without attaching it to the parent.
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(Resource.layout.dg_method_item, null);
            }
            TextView name = ViewHolder.get(view, Resource.id.dg_method_name);
            NetworkImageView icon = ViewHolder.get(view, Resource.id.dg_method_icon);

            PChannel channel = getItem(position);
            name.setText(channel.getName());
            // Loads the channel icon from its URL into the NetworkImageView, passing
            // dg_pic_default as the default drawable.
            BitmapBinder.bindNetImage(context, icon, channel.getIcon(), Resource.drawable.dg_pic_default, 0.5f);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    public static PCFragment show(Activity activity, ArrayList<PChannel> channels, OnPChannelListener onPChannelListener) {
        Bundle args = new Bundle();
        args.putInt("KEY_CONTENT_LAYOUT_ID", Resource.layout.dg_method_layout);
        args.putParcelableArrayList(KEY_CHANNELS, channels);

        // The listener is attached after show returns, on the instance it yields.
        PCFragment fragment = show(activity, PCFragment.class, args);
        fragment.setOnPChannelListener(onPChannelListener);

        return fragment;
    }
}
