/*
 * Expands a style reference into the skin attributes it sets. parse reads background, text,
 * textColor and shadowColor from the referenced style into a map of attribute objects, and doApply
 * replays each one on the view.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import io.fennemex.oversea.distribute.util.Resource;

import java.util.LinkedHashMap;
import java.util.Map;

public class StyleAttr extends BaseSkinAttr {

    /**
     * LinkedHashMap keeps the attributes in the order they were read.
     */
    private Map<BaseSkinAttr, Pair<String, String>> skinAttrs;

    @Override
    protected void parse(String attrName, String attrValueRefId) {
        super.parse(attrName, attrValueRefId);
        // Only references are expanded; any other value leaves skinAttrs null, so doApply does
        // nothing.
        if (attrValueRefId.startsWith("@")) {
            // parse reads the view from viewRef, so the base must already hold it when parse runs.
            View view = viewRef.get();
            if (view == null) {
                return;
            }

            // SparseArray keeps its keys in ascending order, which gives the sorted id array that
            // obtainStyledAttributes requires.
            SparseArray<String> attrNameById = new SparseArray<>();
            attrNameById.put(Resource.attr.sk_background, SkinHelper.SK_BACKGROUND_ATTR_NAME);
            attrNameById.put(Resource.attr.sk_text, SkinHelper.SK_TEXT_ATTR_NAME);
            attrNameById.put(Resource.attr.sk_textColor, SkinHelper.SK_TEXTCOLOR_ATTR_NAME);
            attrNameById.put(Resource.attr.sk_shadowColor, SkinHelper.SK_SHADOWCOLOR_ATTR_NAME);

            int[] attrs = new int[attrNameById.size()];
            String[] attrNames = new String[attrNameById.size()];
            // Both arrays share index i, so position i in the TypedArray belongs to attrNames[i].
            for (int i = 0; i < attrNameById.size(); i++) {
                attrs[i] = attrNameById.keyAt(i);
                attrNames[i] = attrNameById.valueAt(i);
            }

            // The value is "@<id>" from a compiled layout or "@style/<name>"; getIdentifier takes
            // either.
            int styleRes = view.getResources().getIdentifier(attrValueRefId.substring(1), "style", view.getContext().getPackageName());
            TypedArray typedArray = view.getContext().obtainStyledAttributes(styleRes, attrs);
            skinAttrs = new LinkedHashMap<>();
            for (int i = 0; i < attrNames.length; i++) {
                String attr = attrNames[i];
                String name = typedArray.getString(i);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // Each entry gets a fresh attribute object as its key, so no two entries collide.
                BaseSkinAttr sa = Factory.create(attr);
                if (sa != null) {
                    skinAttrs.put(sa, new Pair<>(attr, name));
                }
            }
            // Recycled before returning, since only the copied strings are kept.
            typedArray.recycle();
        }
    }

    @Override
    protected void doApply(View view) {
        if (view == null) {
            return;
        }
        if (skinAttrs == null || skinAttrs.isEmpty()) {
            return;
        }

        // Entries run in ascending attribute id order. Each sub-attribute gets this attribute's
        // AttributeSet with its own name and value.
        for (Map.Entry<BaseSkinAttr, Pair<String, String>> entry : skinAttrs.entrySet()) {
            BaseSkinAttr sa = entry.getKey();
            Pair<String, String> attr = entry.getValue();
            sa.apply(view, attrs, attr.first, attr.second);
        }
    }
}
