/*
 * Sets a TextView's text from a string resource name or from a literal value.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.view.View;
import android.widget.TextView;

import io.fennemex.oversea.distribute.util.StringResUtil;

public class TextAttr extends BaseSkinAttr {

    @Override
    public void parse(String attrName, String attrValueRefName) {
        super.parse(attrName, attrValueRefName);
        // For example, "@string/title" gives entryName "title" with type "string". Any other
        // value, such as "Hello", is kept as literal text of type "stringValue".
        if (attrValueRefName.startsWith("@string/")) {
            this.entryName = attrValueRefName.replace("@string/", "");
            entryType = "string";
        } else {
            entryType = "stringValue";
            this.entryName = attrValueRefName;
        }
    }

    @Override
    public void doApply(View view) {
        // Views that are not TextViews are ignored; string-typed entries are resolved through
        // StringResUtil.
        if (view instanceof TextView) {
            if (isStringType()) {
                ((TextView) view).setText(StringResUtil.get(entryName));
            } else {
                ((TextView) view).setText(entryName);
            }
        }
    }

    boolean isStringType() {
        return "string".equalsIgnoreCase(entryType);
    }
}
