/*
 * Sets an ImageView's image from the skin entry: a drawable by name, a color resource, or a
 * literal color string, with each color wrapped in a ColorDrawable.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SrcAttr extends BaseSkinAttr {
    @Override
    public void doApply(View view) {
        if (view == null) {
            return;
        }
        ResourceFileUtil resourceFileUtil = ResourceFileUtil.init(view.getContext());
        // Each branch casts to ImageView, so the view carrying sk_src must be one.
        if (isDrawableType()) {
            Drawable result = getDrawable(resourceFileUtil, entryName);
            // A drawable that cannot be found leaves the current image in place.
            if (result != null) {
                ((ImageView) view).setImageDrawable(result);
            }
        } else if (isColorType()) {
            ((ImageView) view)
                    .setImageDrawable(new ColorDrawable(resourceFileUtil.getColor(entryName)));
        } else if (isColorValueType()) {
            ((ImageView) view)
                    .setImageDrawable(new ColorDrawable(Color.parseColor(entryName)));
        }
    }

    /**
     * Tries the resource lookup first, then a no-argument DrawableMethod method named resName;
     * e.g. "icon" calls icon() on resourceFileUtil.drawableMethod. Failures are printed and null
     * is returned.
     */
    private Drawable getDrawable(ResourceFileUtil resourceFileUtil, String resName) {
        Drawable result = resourceFileUtil.getDrawable(resName);
        if (result == null) {
            try {
                Method method = ResourceFileUtil.DrawableMethod.class.getDeclaredMethod(resName);
                result = (Drawable) method.invoke(resourceFileUtil.drawableMethod);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
