/*
 * Applies a skin background to a view, reading entryName as a drawable resource, a color resource
 * or a literal color string, chosen by the type checks inherited from BaseSkinAttr. When resource
 * lookup returns no drawable, getDrawable falls back to reflection. It calls the no-argument
 * method named entryName on ResourceFileUtil.DrawableMethod, invoked on
 * resourceFileUtil.drawableMethod.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class BackgroundAttr extends BaseSkinAttr {

    @Override
    public void doApply(View view) {
        if (view == null) {
            return;
        }

        ResourceFileUtil resourceFileUtil = ResourceFileUtil.init(view.getContext());

        // Padding is saved before the background changes, because a new background drawable can
        // replace the view's padding; it is restored afterwards.
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int top = view.getPaddingTop();
        int bottom = view.getPaddingBottom();

        if (isDrawableType()) {
            Drawable drawable = getDrawable(resourceFileUtil, entryName);
            // When no drawable is found, the existing background stays.
            if (drawable != null) {
                ViewCompat.setBackground(view, drawable);
            }
        } else if (isColorType()) {
            int color = resourceFileUtil.getColor(entryName);
            view.setBackgroundColor(color);
        } else if (isColorValueType()) {
            // Color.parseColor accepts strings such as "#FF0000" and throws
            // IllegalArgumentException for unparseable ones.
            view.setBackgroundColor(Color.parseColor(entryName));
        }

        view.setPadding(left, top, right, bottom);
    }

    private Drawable getDrawable(ResourceFileUtil resourceFileUtil, String entryName) {

        Drawable drawable = resourceFileUtil.getDrawable(entryName);
        if (drawable == null) {
            try {
                // Any reflection failure is printed and leaves drawable null, so doApply keeps the
                // current background.
                Method method = ResourceFileUtil.DrawableMethod.class.getDeclaredMethod(entryName);
                drawable = (Drawable) method.invoke(resourceFileUtil.drawableMethod);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return drawable;
    }
}
