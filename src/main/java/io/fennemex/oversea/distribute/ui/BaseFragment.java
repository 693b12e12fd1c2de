package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog page of the SDK. Its content is the layout given in the arguments as
 * "KEY_CONTENT_LAYOUT_ID". Back goes to onBackPressed first; touches outside do not close it.
 */
public class BaseFragment extends DialogFragment {

    protected Context context;
    protected View contentView;

    /**
     * Adds the page to the activity. The transaction runs later on the main looper, so callers
     * set their listeners on the returned page. Null when the activity is gone or the page
     * cannot be made.
     */
    public static <T extends BaseFragment> T show(Activity activity, Class<T> clazz, Bundle args) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        try {
            T fragment = clazz.getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            activity.getFragmentManager().beginTransaction().add(fragment, clazz.getName()).commitAllowingStateLoss();
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && !onBackPressed()) {
                    dismiss();
                }
                return true;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getArguments().getInt("KEY_CONTENT_LAYOUT_ID"), container, false);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            int[] size = getWindowSize();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(size[0], size[1]);
        }
    }

    /**
     * Closes the page; a second call, or one before the page is added, does nothing.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Width and height of the dialog window: the whole screen unless a page says otherwise.
     */
    protected int[] getWindowSize() {
        return new int[]{WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT};
    }

    /**
     * @return true when the page handled back itself; false lets the base close it
     */
    protected boolean onBackPressed() {
        return false;
    }
}
