/*
 * Maps a process-wide skin mode to a resource name suffix and looks up suffixed drawables and
 * colors. The mode is a static field, so setCurrentMode affects every later lookup in the process.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SkinMode {
    public static final int MODE_FLAT = 0;
    public static final int MODE_SOLID = 1;

    private static final String SUFFIX_FLAT = "_flat";
    private static final String SUFFIX_SOLID = "_solid";
    /**
     * Starts at 0, which is MODE_FLAT.
     */
    private static int sCurrentMode;
    private static SparseArray<String> sModeMap = new SparseArray<>();

    static {
        sModeMap.put(MODE_FLAT, SUFFIX_FLAT);
        sModeMap.put(MODE_SOLID, SUFFIX_SOLID);
    }

    /**
     * The context is not read; the static mode is returned.
     */
    public static int getCurrentMode(Context context) {
        return sCurrentMode;
    }

    public static void setCurrentMode(int mode) {
        SkinMode.sCurrentMode = mode;
    }

    public static String getModeResName(Context context, String resName) {
        int mode = getCurrentMode(context);
        // A mode with no suffix falls back to "_flat". For example, "btn_bg" under MODE_SOLID
        // becomes "btn_bg_solid", and under an unknown mode 7 it becomes "btn_bg_flat".
        String suffix = sModeMap.get(mode, SUFFIX_FLAT);
        return resName + suffix;
    }

    public static Drawable getModeDrawable(Context context, String resName) {
        String modeResName = getModeResName(context, resName);
        ResourceFileUtil resourceFileUtil = ResourceFileUtil.init(context);
        Drawable result = resourceFileUtil.getDrawable(modeResName);
        // If the resource lookup gives null, a no-argument DrawableMethod method named after the
        // suffixed name is invoked on the shared instance. Reflection failures are printed and
        // null is returned.
        if (result == null) {
            try {
                Method method = ResourceFileUtil.DrawableMethod.class.getDeclaredMethod(modeResName);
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

    public static int getModeColor(Context context, String resName) {
        String modeResName = getModeResName(context, resName);
        ResourceFileUtil resourceFileUtil = ResourceFileUtil.init(context);
        return resourceFileUtil.getColor(modeResName);
    }
}
