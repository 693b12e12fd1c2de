/*
 * Gives a TextView a text shadow whose color comes from the skin entry, either a named color
 * resource or a literal color string; other view types are left unchanged.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class ShadowColorAttr extends BaseSkinAttr {
    @Override
    protected void doApply(View view) {
        if (view instanceof TextView) {
            ResourceFileUtil resourceFileUtil = ResourceFileUtil.init(view.getContext());
            // Radius and both offsets are fixed at 4 pixels; only the color changes with the
            // entry.
            if (isColorType()) {
                ((TextView) view).setShadowLayer(4, 4, 4,
                        resourceFileUtil.getColor(entryName));

            } else if (isColorValueType()) {
                ((TextView) view).setShadowLayer(4, 4, 4, Color.parseColor(entryName));
            }
        }
    }
}
