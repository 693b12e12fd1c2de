/*
 * A plain Fragment page that lives in a stack of pages. The IStackFragmentManager is handed in
 * through setStackFragmentManager and read back by the page, so it must be set before the page
 * relies on it. onCreate stores the activity as context, and onCreateView then uses it to get the
 * skin inflater, so the layout is inflated with skin support rather than by the inflater Android
 * passes in.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.fennemex.oversea.distribute.ui.skin.SkinContextThemeWrapper;

/**
 * A page inside an IStackFragmentManager. Its content is the layout given in the arguments as
 * "KEY_CONTENT_LAYOUT_ID", inflated with the skin inflater.
 */
public class BaseStackFragment extends Fragment {

    protected Context context;
    protected View contentView;
    private IStackFragmentManager stackFragmentManager;

    public void setStackFragmentManager(IStackFragmentManager stackFragmentManager) {
        this.stackFragmentManager = stackFragmentManager;
    }

    public IStackFragmentManager getStackFragmentManager() {
        return stackFragmentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onCreateView, which needs it for the skin inflater.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The passed-in inflater is not used; the arguments must carry KEY_CONTENT_LAYOUT_ID.
        contentView = SkinContextThemeWrapper.getLayoutInflater(context)
                .inflate(getArguments().getInt("KEY_CONTENT_LAYOUT_ID"), container, false);
        return contentView;
    }
}
