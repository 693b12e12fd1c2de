/*
 * Applies the skin attributes declared in a view's XML. Each known attribute name is read from the
 * res-auto namespace and, when present, handed to a BaseSkinAttr built for that name.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class SkinHelper {

    /**
     * 默认的命名空间
     */
    static final String DEFAULT_SCHEMA_NAME = "http://schemas.android.com/apk/res-auto";

    /**
     * 定义在XML的换肤属性
     * 属性的 name
     */
    static final String ENABLED_ATTR_NAME = "dcn_skin_enabled";
    static final String SK_BACKGROUND_ATTR_NAME = "sk_background";
    static final String SK_SRC_ATTR_NAME = "sk_src";
    static final String SK_TEXTCOLOR_ATTR_NAME = "sk_textColor";
    static final String SK_TEXT_ATTR_NAME = "sk_text";
    static final String SK_SHADOWCOLOR_ATTR_NAME = "sk_shadowColor";
    static final String SK_STYLE_ATTR_NAME = "sk_style";


    /**
     * sk_style goes first, so a direct sk_background, sk_textColor, sk_text or sk_shadowColor on
     * the same view is applied after the style's own values for those attributes.
     */
    @SuppressLint("ResourceType")
    @TargetApi(Build.VERSION_CODES.P)
    public static void applySkin(View view, AttributeSet attrs) {
        if (view == null) {
            return;
        }
        if (attrs == null){
            return;
        }

        applyAttr(view, attrs, SK_STYLE_ATTR_NAME);
        applyAttr(view, attrs, SK_BACKGROUND_ATTR_NAME);
        applyAttr(view, attrs, SK_TEXTCOLOR_ATTR_NAME);
        applyAttr(view, attrs, SK_TEXT_ATTR_NAME);
        applyAttr(view, attrs, SK_SHADOWCOLOR_ATTR_NAME);
        applyAttr(view, attrs, SK_SRC_ATTR_NAME);
    }

    /**
     * A missing or empty value skips the attribute, as does a name for which the factory returns
     * no object.
     */
    private static void applyAttr(View view, AttributeSet attrs, String attrName) {
        String attrValue = attrs.getAttributeValue(DEFAULT_SCHEMA_NAME, attrName);

        if (TextUtils.isEmpty(attrValue)){
            return;
        }

        BaseSkinAttr skinAttr = BaseSkinAttr.Factory.create(attrName);
        if (skinAttr != null){
            skinAttr.apply(view, attrs, attrName, attrValue);
        }
    }
}
