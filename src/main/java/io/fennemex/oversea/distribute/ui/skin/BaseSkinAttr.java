/*
 * Parses one sk_* attribute value into a type and a name, keeps the view and attribute set, and
 * lets a subclass apply it in doApply. Factory chooses the subclass from the attribute name.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * One sk_* attribute of a view. Its value is "@drawable/name" or "@color/name" (a resource of the
 * skin files) or a color value such as "#RRGGBB".
 */
public abstract class BaseSkinAttr {

    protected String entryName;
    protected String entryType;
    protected WeakReference<View> viewRef;
    protected AttributeSet attrs;

    public void apply(View view, AttributeSet attrs, String attrName, String attrValue) {
        // Held weakly, so a kept attribute does not keep its view alive.
        this.viewRef = new WeakReference<>(view);
        this.attrs = attrs;
        parse(attrName, attrValue);
        doApply(view);
    }

    protected void parse(String attrName, String attrValue) {
        int slash = attrValue.indexOf('/');
        if (attrValue.startsWith("@") && slash > 0) {
            entryType = attrValue.substring(1, slash);
            entryName = attrValue.substring(slash + 1);
        } else {
            entryType = attrValue.startsWith("#") ? "colorValue" : null;
            entryName = attrValue;
        }
    }

    /**
     * Runs at the end of apply, so entryType and entryName are already set.
     */
    protected abstract void doApply(View view);

    protected boolean isDrawableType() {
        return "drawable".equals(entryType);
    }

    protected boolean isColorType() {
        return "color".equals(entryType);
    }

    protected boolean isColorValueType() {
        return "colorValue".equals(entryType);
    }

    public static class Factory {
        /**
         * The handler of an sk_* attribute, or null for a name that has none.
         */
        public static BaseSkinAttr create(String attrName) {
            if (SkinHelper.SK_BACKGROUND_ATTR_NAME.equals(attrName)) {
                return new BackgroundAttr();
            } else if (SkinHelper.SK_SRC_ATTR_NAME.equals(attrName)) {
                return new SrcAttr();
            } else if (SkinHelper.SK_TEXT_ATTR_NAME.equals(attrName)) {
                return new TextAttr();
            } else if (SkinHelper.SK_SHADOWCOLOR_ATTR_NAME.equals(attrName)) {
                return new ShadowColorAttr();
            } else if (SkinHelper.SK_STYLE_ATTR_NAME.equals(attrName)) {
                return new StyleAttr();
            }
            return null;
        }
    }
}
