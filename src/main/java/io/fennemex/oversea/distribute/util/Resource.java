/*
 * Fills static int fields by reflection. init walks each nested class and uses its simple name
 * ("layout", "id", "drawable", "attr") as the resource type and each field name as the entry name.
 * The id found in the app's package is written into the field. init must run before any field is
 * read; until then every field is 0. A new resource needs a public static int field whose name
 * matches the resource exactly, in the class named after its type.
 */
package io.fennemex.oversea.distribute.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * The SDK's resource ids, found by name in the app's own package: each field of the nested
 * classes gets the id of the resource of its name and its class's type (0 when there is none).
 */
public class Resource {

    private Resource() {
    }

    public static void init(Context context) {
        String pkg = context.getPackageName();
        // Each nested class is one resource type, and its name must match the type exactly, which
        // is why the class names are lowercase.
        for (Class<?> type : Resource.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    // A null target works because the fields are static. Example:
                    // layout.dg_web_layout becomes getIdentifier("dg_web_layout", "layout", pkg).
                    // A missing resource gives 0.
                    field.setInt(null, context.getResources().getIdentifier(field.getName(), type.getSimpleName(), pkg));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Layouts the SDK inflates by id.
     */
    public static class layout {
        public static int dg_method_item;
        public static int dg_method_layout;
        public static int dg_tips_layout;
        public static int dg_usercenter_grid_item;
        public static int dg_usercenter_layout;
        public static int dg_usercenter_link_content;
        public static int dg_usercenter_main_content;
        public static int dg_usercenter_switch_content;
        public static int dg_web_layout;
    }

    public static class id {
        public static int dg_grid_content;
        public static int dg_method_close;
        public static int dg_method_icon;
        public static int dg_method_list;
        public static int dg_method_name;
        public static int dg_method_title;
        public static int dg_tips_content;
        public static int dg_tips_negative;
        public static int dg_tips_positive;
        public static int dg_tips_remark;
        public static int dg_tips_remark2;
        public static int dg_tips_title;
        public static int dg_usercenter_back;
        public static int dg_usercenter_btn_arrow;
        public static int dg_usercenter_btn_icon;
        public static int dg_usercenter_btn_nickname;
        public static int dg_usercenter_btn_status;
        public static int dg_usercenter_btn_text;
        public static int dg_usercenter_content;
        public static int dg_usercenter_link_grid;
        public static int dg_usercenter_main_grid;
        public static int dg_usercenter_service;
        public static int dg_usercenter_service_icon;
        public static int dg_usercenter_switch_grid;
        public static int dg_usercenter_tips;
        public static int dg_usercenter_title;
        public static int dg_usercenter_uid;
        public static int dg_web_back;
        public static int dg_web_close;
        public static int dg_web_forward;
        public static int dg_web_progressbar;
        public static int dg_web_refresh;
        public static int dg_web_title;
        public static int dg_webview;
    }

    public static class drawable {
        public static int dg_pic_default;
    }

    /**
     * Ids of the sk_* attributes used by the skin code.
     */
    public static class attr {
        public static int sk_background;
        public static int sk_shadowColor;
        public static int sk_text;
        public static int sk_textColor;
    }
}
