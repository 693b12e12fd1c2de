/*
 * Routes layout inflation through an inflater that builds each view itself and then applies the
 * skin attributes from that view's XML. The wrapper hands out one cached SkinLayoutInflater for
 * the layout inflater service. getLayoutInflater wraps a plain context first, so the lookup goes
 * through the wrapper. When SkinLayoutInflater cannot build a view from a guessed framework
 * package, it falls back to its wrapped inflater by reflection, and inflation fails if that also
 * produces nothing.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SkinContextThemeWrapper extends ContextThemeWrapper{

    private Context base;
    /**
     * Created on the first inflater request and then reused, so every lookup on this wrapper
     * returns the same instance.
     */
    private LayoutInflater mLayoutInflater;

    public SkinContextThemeWrapper(Context base, @StyleRes int themeResId) {
        super(base, themeResId);
        this.base = base;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public SkinContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
        this.base = base;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mLayoutInflater == null) {
                // The superclass supplies the platform inflater, which becomes the delegate for
                // the reflective fallback.
                LayoutInflater old = (LayoutInflater) super.getSystemService(name);
                mLayoutInflater = new SkinLayoutInflater(this, old);
            }
            return mLayoutInflater;
        }

        return super.getSystemService(name);
    }

    /**
     * Returns a new SkinLayoutInflater on each call. On API 23 and later the caller's Theme object
     * is reused. On earlier versions the theme resource id is read by reflection, and it is 0 if
     * that read fails.
     */
    public static LayoutInflater getLayoutInflater(Context context) {
        Context newContext;
        if (!(context instanceof SkinContextThemeWrapper)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                newContext = new SkinContextThemeWrapper(context, context.getTheme());
            }else {
                int themeId = getThemeResId(context);
                newContext = new SkinContextThemeWrapper(context, themeId);
            }
        } else {
            newContext = context;
        }

        // LayoutInflater.from asks newContext for the inflater service, so the delegate here is
        // the wrapper's cached SkinLayoutInflater.
        return new SkinLayoutInflater(newContext);
    }

    private static class SkinLayoutInflater extends LayoutInflater {

        private LayoutInflater orig;

        SkinLayoutInflater(Context context) {
            this(context, LayoutInflater.from(context));
        }

        SkinLayoutInflater(Context context, LayoutInflater old) {
            super(context);
            orig = old;
        }

        /**
         * Returning this means an inflater cloned for a nested context keeps this instance and its
         * original context.
         */
        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            //not handle
            return this;
        }

        @Override
        public View inflate(int resource, @Nullable ViewGroup root, boolean attachToRoot) {
            return super.inflate(resource, root, attachToRoot);
        }

        /**
         * A bare tag is tried against a package chosen by its name, e.g. "TextView" becomes
         * android.widget.TextView and "WebView" becomes android.webkit.WebView. A dotted tag is
         * used as the full class name. Both exception types are caught so the fallback below still
         * runs.
         */
        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            View view = null;
            String prefix = null;

            try {
                if (name.contains(".")) {
                    view = createView(name, null, attrs);
                } else if ("View".equals(name) || "ViewGroup".equals(name)) {
                    prefix = "android.view.";
                    view = createView(name, prefix, attrs);
                } else if ("WebView".equals(name)) {
                    prefix = "android.webkit.";
                    view = createView(name, prefix, attrs);
                } else {
                    prefix = "android.widget.";
                    view = createView(name, prefix, attrs);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }  catch (InflateException e) {
                Log.e("skinWrapper", "inflate " + (prefix != null ? prefix : "") + name + " failed");
                e.printStackTrace();
            }

            // If the prefix guess failed, the wrapped inflater's onCreateView is called by
            // reflection. getDeclaredMethod only finds it when declared on orig's own class, not
            // on a superclass. Every failure is printed and caught; a view still missing then
            // ends the inflation with an InflateException.
            if (view == null) {
                try {
                    Method onCreateViewMethod = orig.getClass().getDeclaredMethod("onCreateView", String.class, AttributeSet.class);
                    onCreateViewMethod.setAccessible(true);
                    view = (View) onCreateViewMethod.invoke(orig, name, attrs);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (view == null) {
                throw new InflateException("inflate " + name + " failed");
            }

            // Every view returned from here has its skin attributes applied before it goes back to
            // the inflater.
            SkinHelper.applySkin(view, attrs);
            return view;
        }
    }

    /**
     * Calls Context's getThemeResId by reflection, and Method.invoke dispatches to the context's
     * own override. Any lookup or call failure is printed and 0 is returned.
     */
    private static int getThemeResId(Context context) {
        int resId = 0;
        try {
            Method method = Context.class.getDeclaredMethod("getThemeResId");
            method.setAccessible(true);
            resId = (int) method.invoke(context);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return resId;
    }
}
