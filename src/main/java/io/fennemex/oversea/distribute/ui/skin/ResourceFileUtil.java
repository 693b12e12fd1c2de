/*
 * Loads a skin of strings, colors and images from zip archives extracted under the app's private
 * files directory, with a second extracted copy used as the fallback. On the first init, the
 * bundled asset zip is unpacked into a default directory and is unpacked again whenever its
 * embedded version code differs from the local one. A change there forces the active directory to
 * be rebuilt, from a downloaded zip in the files directory when one exists and otherwise from the
 * assets. After each update, the string and color XML of both directories are parsed into static
 * maps, and every lookup tries the active set first and then the default set. Images come from
 * drawable-xxhdpi, with regular ones scaled to the screen density and cached, and nine-patches
 * decoded with padding read by a nested chunk parser; the inner DrawableMethod assembles state
 * lists from them.
 */
package io.fennemex.oversea.distribute.ui.skin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import io.fennemex.oversea.distribute.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only init creates an instance, and it does so once. Most state is static, so the maps, directory
 * paths and bitmap cache are shared by all callers, and the maps are refilled as a whole whenever
 * update or updateXmlRes runs.
 */
public class ResourceFileUtil {
    private static final String TAG = "ResourceManager";

    /**
     * Passed to update as forceWrite by init. While it is false, init rebuilds the active
     * directory only when the default resources changed or the active directory is absent.
     */
    private final static boolean isDevelop = false;
    /**
     * Name of the downloaded skin zip under getFilesDir(). When that file is present, a forced
     * update unpacks it instead of the bundled archive.
     */
    public static final String SERVER_RES_ZIP = "dg_server_skin_res.zip";

    private static final String STRING = "string", COLOR = "color", DRAWABLE = "drawable";
    /**
     * Bundled skin archive in assets. It is always unpacked into the default directory, and into
     * the active directory when no downloaded zip exists.
     */
    private static final String DEFAULT_ASSET_ZIP = "dg_skin_res.zip";

    /**
     * Absolute paths under getFilesDir(): DEF_RES_DIR holds the extracted bundled skin and RES_DIR
     * the active one. Both are set lazily by their getters, and getDrawableFile and unZip read the
     * fields directly.
     */
    private static String DEF_RES_DIR, RES_DIR;
    /**
     * Name-to-value maps parsed from the active directory. updateXmlRes empties and refills them,
     * and getString and getColor consult them first.
     */
    private static Map<String, String> strValue = new HashMap<>(), colorValue = new HashMap<>();
    private static Map<String, String> def_strValue = new HashMap<>(), def_colorValue = new HashMap<>();//默认的string

    private Context context;
    private String pkgName;
    /**
     * Decoded non-nine-patch bitmaps keyed by file path, filled by getBitmapFromFile so repeated
     * lookups of one image return the same Bitmap.
     */
    private static LruCache<String, Bitmap> bmCache = new LruCache<>(10 * 1024 * 1024);

    private Resources resources;
    private static ResourceFileUtil sInstance;

    //--- method object ---
    public final DrawableMethod drawableMethod;

    /**
     * Stores the application context and its Resources. resources supplies the screen density used
     * for bitmap scaling and is passed to every drawable created here.
     */
    private ResourceFileUtil(Context context) {
        this.context = context.getApplicationContext();
        resources = context.getApplicationContext().getResources();
        this.pkgName = context.getPackageName();
        drawableMethod = new DrawableMethod();
    }

    /**
     * Creates the singleton on the first call only; later calls ignore their context and return
     * the same instance. Both directory paths are fixed before update runs, because update and
     * unZip read RES_DIR and DEF_RES_DIR. An IOException from update is printed and swallowed, so
     * the instance is returned even if extraction failed, and the maps may then be empty.
     */
    public synchronized static ResourceFileUtil init(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceFileUtil(context);
            RES_DIR = getResDir(context);
            DEF_RES_DIR = getDefResDir(context);
            try {
                update(context, isDevelop);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    /**
     * 初始化默认资源
     *
     * @param context 上下文
     * @throws IOException 资源初始化失败
     */
    private static boolean initDefaultRes(Context context) throws IOException {
        // Returns true when the bundled zip was unpacked into the default directory, either
        // because the directory is missing or because the version codes differ (for example, local
        // 3 against asset 4). Existing files are overwritten but not removed first, so entries
        // absent from the new zip stay on disk. Both version readers yield 0 on failure, so two
        // unreadable codes compare equal and nothing is unpacked.
        boolean isChanged = false;
        if (!new File(getDefResDir(context)).exists()) {
            // DEF_RES_DIR is already set here, because getDefResDir ran in the condition above.
            unZip(context.getAssets().open(DEFAULT_ASSET_ZIP), DEF_RES_DIR);
            isChanged = true;
        } else {//比较异同
            long localResVcode = getDefaultResVCode(context);//上次缓存的资源版本号
            Log.d(TAG, "initDefRes localResVcode=" + localResVcode);
            long assetsVCode = getAssetResVCode(context);//assets里面的资源版本号
            Log.d(TAG, "initDefRes assetsVCode=" + assetsVCode);
            if (localResVcode != assetsVCode) {
                unZip(context.getAssets().open(DEFAULT_ASSET_ZIP), DEF_RES_DIR);
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * 获取assets文件夹下资源的版本号
     */
    private static long getAssetResVCode(Context context) {
        // Scans the asset zip entry by entry for the first name ending in skin_res_vcode.txt and
        // parses its first line. Any read or parse failure leaves the result at 0.
        long vcode = 0;
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(context.getAssets().open(DEFAULT_ASSET_ZIP));
            ZipEntry ze;
            while ((ze = inputStream.getNextEntry()) != null) {

                if (ze.getName().endsWith("skin_res_vcode.txt")) {
                    // The reader wraps the zip stream, so readLine sees only the current entry's
                    // bytes. It is not closed on its own; the finally block closes the zip stream.
                    vcode = Long.parseLong(new BufferedReader(new InputStreamReader(inputStream)).readLine());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return vcode;
    }

    /**
     * 获取已解压到本地的默认资源的版本号
     *
     * @param context 上下文
     * @return 默认资源的io版本号
     */
    private static long getDefaultResVCode(Context context) {
        // Reads the version line at res/skin_res_vcode.txt under the default directory. A missing
        // file or a non-numeric line yields 0, which differs from any nonzero asset code and so
        // triggers re-extraction.
        long local_vcode = 0;
        File default_vcode_file = new File(getDefResDir(context), "/res/skin_res_vcode.txt");
        if (!default_vcode_file.exists()) {
            return 0;
        }
        try {
            FileReader in = new FileReader(default_vcode_file);
            BufferedReader br = new BufferedReader(in);
            String ver = br.readLine();
            br.close();
            local_vcode = Long.parseLong(ver);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return local_vcode;
    }

    /**
     * 更新资源
     *
     * @param context    上下文
     * @param forceWrite 是否断定要更新资源
     * @throws IOException
     */
    public static void update(Context context, boolean forceWrite) throws IOException {
        // The default directory is refreshed first, because a change there forces the active
        // directory to be rebuilt even when the caller passed false.
        boolean defResUpdate = initDefaultRes(context);
        if (defResUpdate) {
            forceWrite = true;
            Log.d(TAG, "assets changed, force update");
        }
        File file = new File(getResDir(context));
        // A forced write deletes the active directory first so that files from an earlier skin do
        // not remain. It then unpacks the downloaded zip if it exists in the files directory, and
        // the bundled zip otherwise.
        if (forceWrite) {
            if (file.exists()) {
                deleteDir(file);
            }
            File serverResZipFile = getServerResZipFile(context);
            InputStream inputStream;
            if (serverResZipFile.exists()) {
                inputStream = new FileInputStream(serverResZipFile);
            } else {
                inputStream = context.getAssets().open(DEFAULT_ASSET_ZIP);
            }
            // unZip closes inputStream in its finally block, so it is not closed here.
            unZip(inputStream, RES_DIR);
        } else if (!file.exists()) {
            unZip(context.getAssets().open(DEFAULT_ASSET_ZIP), RES_DIR);
        }
        // Runs on every update so the string and color maps follow the directories just written.
        updateXmlRes(context);
    }

    private static final File getDefResZipFile(Context context) {
        return new File(context.getFilesDir(), DEFAULT_ASSET_ZIP);
    }

    private static File getServerResZipFile(Context context) {
        return new File(context.getFilesDir(), SERVER_RES_ZIP);
    }


    /**
     * Caches the path in the static field on first use, so the first context to call decides the
     * directory for the whole process.
     */
    private static String getDefResDir(Context context) {
        if (DEF_RES_DIR == null) DEF_RES_DIR = context.getFilesDir().getPath() + "/dg_skin_def";
        return DEF_RES_DIR;
    }

    private static String getResDir(Context context) {
        if (RES_DIR == null) RES_DIR = context.getFilesDir().getPath() + "/dg_skin";
        return RES_DIR;
    }

    /**
     * 更新xml资源
     */
    public static void updateXmlRes(Context context) {
        //默认包中的资源
        def_strValue.clear();
        // Each map is cleared before parsing, so a missing or unparseable XML leaves that map
        // empty rather than holding values from the previous skin.
        def_colorValue.clear();
        loadStringXml(getStringXmlFileByLocale(context, getDefResDir(context)), def_strValue);
        String colorPath = getDefResDir(context) + "/res/values/dg_colors.xml";
        loadColorXml(new File(colorPath), def_colorValue);

        strValue.clear();
        colorValue.clear();
        //加载下载
        loadStringXml(getStringXmlFileByLocale(context, getResDir(context)), strValue);
        String downloadColorPath = getResDir(context) + "/res/values/dg_colors.xml";
        loadColorXml(new File(downloadColorPath), colorValue);
    }

    /**
     * 通过下载的语言获取不同的string.xml
     *
     * @param context 上下文
     * @param path    本地资源目录
     * @return 语言对应的string.xml的file对象
     */
    private static File getStringXmlFileByLocale(Context context, String path) {
        // Maps the current locale to a values-folder suffix. English uses the plain values folder,
        // and zh-TW uses -zh-rTW. Any other Chinese locale (zh-CN, zh-HK, or no country) uses
        // -zh-rCN. Every other language uses a dash and the language code with no region, so fr-CA
        // gives values-fr. If that strings.xml does not exist, the plain values/strings.xml is
        // used.
        File stringXml;
        Locale locale = getLocale(context);
        Log.d(TAG, "locale = " + locale);
        String subDir = "-zh-rCN";
        if (locale.getLanguage().equalsIgnoreCase("en")) {
            subDir = "";
        } else if (locale.getLanguage().equalsIgnoreCase("zh")) {
            if (!locale.getCountry().equals("CN")) {
                if (locale.getCountry().equals("TW"))
                    subDir = "-zh-rTW";
            }
        } else subDir = "-" + locale.getLanguage();
        stringXml = new File(String.format("%s/res/values%s/strings.xml", path, subDir));
        if (!stringXml.exists()) stringXml = new File(path, "/res/values/strings.xml");
        return stringXml;
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. It stops and
     * returns false at the first entry that cannot be deleted, leaving the rest in place, and
     * update ignores that result.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * 获取国际化语言配置
     *
     * @return 国际化语言
     */
    private static Locale getLocale(Context context) {
        // On API 24 and above it takes the first entry of the configured locale list; older
        // releases expose only the single config.locale field.
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = config.getLocales().get(0);
        } else {
            sysLocale = config.locale;
        }
        return sysLocale;
    }


    private static ResourceFileUtil getInstance() {
        return sInstance;
    }

    /**
     * Falls back to the default map when the active value is null or empty, so an empty string in
     * the downloaded skin counts as absent. Returns null when neither map has the name.
     */
    public String getString(String name) {
        String out = strValue.get(name);
        if (TextUtils.isEmpty(out)) {
            LogUtil.e(TAG, "getString(" + name + ") fallback to default");
            out = def_strValue.get(name);
        }
        return out;
    }

    /**
     * Unlike getString, it falls back only when the name is absent, so an empty active value is
     * still passed to Color.parseColor. Values are stored as text and parsed on every call; for
     * example, #FF0000 becomes 0xFFFF0000. A name found in neither map, or text that parseColor
     * cannot read, makes it throw.
     */
    public int getColor(String name) {
        if (colorValue.containsKey(name)) {
            return Color.parseColor(colorValue.get(name));
        } else {
            LogUtil.e(TAG, "getColor(" + name + ") fallback to default");
            return Color.parseColor(def_colorValue.get(name));
        }
    }

    /* 能获取文件就返回正常文件，不存在就返回空文件
     * */
    public File getDrawableFile(String name) {
        // Tries four candidates in this order: active .png, active .9.png, default .png, default
        // .9.png, so a plain image wins over a nine-patch of the same name. When none exists, the
        // last candidate is still returned, which is why callers check exists().
        File file = new File(String.format("%s/res/drawable-xxhdpi/%s.png", RES_DIR, name));
        if (!file.exists()) file = new File(String.format("%s/res/drawable-xxhdpi/%s.9.png", RES_DIR, name));
        if (!file.exists()) {
            LogUtil.e(TAG, "getDrawableFile(" + name + ") fallback to default");
            file = new File(String.format("%s/res/drawable-xxhdpi/%s.png", DEF_RES_DIR, name));
            if (!file.exists()) file = new File(String.format("%s/res/drawable-xxhdpi/%s.9.png", DEF_RES_DIR, name));
        }
        return file;
    }

    public Drawable getDrawable(String name) {
        File file = getDrawableFile(name);
        if (!file.exists()) {
            return null;
        }
        Drawable drawable;
        // Nine-patch images skip bmCache and are decoded on every call, without the density
        // options used for plain images.
        if (file.getName().endsWith(".9.png")) {
            try {
                FileInputStream in = new FileInputStream(file);
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                // BitmapFactory fills this chunk only when the PNG carries compiled nine-patch
                // data. A file that merely has a .9.png name and raw border pixels fails the check
                // below and yields null.
                byte[] ninePatchChunk = bm.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
                    // The Rect from deserialize becomes the drawable's padding; deserialize
                    // returns null when the chunk's first byte is zero.
                    drawable = new NinePatchDrawable(resources, bm, ninePatchChunk, new NinePatchChunk().deserialize(ninePatchChunk), null);
                } else {
                    Log.e(TAG, String.format("【%s】不是.9图片", file.getName()));
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            //缓存bitmap
            Bitmap bitmapFromFile = getBitmapFromFile(getDrawableFile(name));
            drawable = new BitmapDrawable(resources, bitmapFromFile);
        }
        return drawable;
    }

    /**
     * 从文件中去获取bitmap
     */
    private Bitmap getBitmapFromFile(File file) {
        // The cache is checked before the existence test, so a path decoded once keeps being
        // served from memory.
        Bitmap map = bmCache.get(file.getPath());
        if (map != null) {
            return map;
        }
        if (!file.exists()) {
            Log.e("TAG", String.format("文件【%s】不存在", file.getPath()));
            return null;
        }
        //设置资源以屏幕密度为准
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;//表示不缩放
        // Images are treated as xxhdpi (480 dpi) and scaled to the screen density during decoding;
        // for example, a 300 px wide image on a 320 dpi screen decodes to 200 px wide. RGB_565 is
        // a preference for 2 bytes per pixel with no alpha.
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        bmCache.put(file.getPath(), bitmap);
        return bitmap;
    }


    /**
     * 解析string.xml文件
     *
     * @param stringXml 需要解析的string.xml文件
     * @param mapValue  保存解析内容的map
     */
    private static void loadStringXml(File stringXml, Map<String, String> mapValue) {
        // Visits every start tag named string and uses its first attribute as the key, whatever
        // that attribute is called, with the element text as the value. A later tag with the same
        // key overwrites an earlier one. A missing or malformed file is only printed, and the map
        // keeps whatever was added before the failure.
        XmlPullParser parser = Xml.newPullParser();
        try {
            FileInputStream in = new FileInputStream(stringXml);
            parser.setInput(in, "utf-8");
            int eventType = parser.getEventType();// 获取到当前的事件状态
            // END_DOCUMENT 代表文档的末尾
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals(STRING)) {
                        String name = parser.getAttributeValue(0);// name
                        // nextText leaves the parser on the element's end tag, so the following
                        // next() continues after the element.
                        String text = parser.nextText();
                        // Undoes escapes that remain in the raw text: a backslash before an
                        // apostrophe is dropped, so Don\'t becomes Don't, and a literal
                        // backslash-n pair becomes a real newline.
                        if (text.contains("'")){
                            text = text.replace("\\'", "'");
                        }
                        if(text.contains("\\n")){
                            text = text.replaceAll("\\\\n", "\n");
                        }
                        mapValue.put(name, text);
                    }
                }
                eventType = parser.next();
            }
            in.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析colors.xml
     *
     * @param file     colors.xml
     * @param mapValue 保存解析内容的map
     */
    private static void loadColorXml(File file, Map<String, String> mapValue) {
        // Uses the same walk as loadStringXml, but for color tags. The text is stored unparsed
        // (for example #80FFFFFF) and converted only in getColor, so a bad value shows up there.
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            FileInputStream in = new FileInputStream(file);
            pullParser.setInput(in, "utf-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (pullParser.getName().equals(COLOR)) {
                        String name = pullParser.getAttributeValue(0);
                        String color = pullParser.nextText();
                        mapValue.put(name, color);
                    }
                }
                eventType = pullParser.next();
            }
            in.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 类比android的R.drawable.***
     */
    public class DrawableMethod {
        /**
         * Each method builds a new StateListDrawable on every call from two or three skin images.
         * A negated attribute such as -state_pressed matches only when that state is off, so the
         * pressed and not-pressed entries never both match.
         */
        public Drawable dg_btn_link_flat() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_btn_link_pressed_flat"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_btn_link_normal_flat"));
            return drawable;
        }

        public Drawable dg_btn_link_solid() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_btn_link_pressed_solid"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_btn_link_normal_solid"));
            return drawable;
        }

        public Drawable dg_btn_newgame_flat() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_btn_newgame_pressed_flat"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_btn_newgame_normal_flat"));
            return drawable;
        }

        public Drawable dg_btn_newgame_solid() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_btn_newgame_pressed_solid"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_btn_newgame_normal_solid"));
            return drawable;
        }

        public Drawable dg_btn_switch_flat() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            int state_enable = android.R.attr.state_enabled;
            // This entry is added first and StateListDrawable takes the first matching entry, so a
            // disabled button shows the linked image whether or not it is pressed. The two press
            // entries apply only while the button is enabled.
            drawable.addState(new int[]{-state_enable}, getDrawable("dg_btn_link_linked_flat"));
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_btn_switch_pressed_flat"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_btn_switch_normal_flat"));
            return drawable;
        }

        public Drawable dg_btn_switch_solid() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            int state_enable = android.R.attr.state_enabled;
            // Same order as the flat variant, so the disabled entry again takes precedence over
            // both press entries.
            drawable.addState(new int[]{-state_enable}, getDrawable("dg_btn_link_linked_solid"));
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_btn_switch_pressed_solid"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_btn_switch_normal_solid"));
            return drawable;
        }

        public Drawable dg_back_selector_flat() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_back_pressed_flat"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_back_normal_flat"));
            return drawable;
        }

        public Drawable dg_back_selector_solid() {
            StateListDrawable drawable = new StateListDrawable();
            int state_pressed = android.R.attr.state_pressed;
            //按下状态与上面相同
            drawable.addState(new int[]{state_pressed}, getDrawable("dg_back_pressed_flat"));
            drawable.addState(new int[]{-state_pressed}, getDrawable("dg_back_normal_solid"));
            return drawable;
        }

        public Drawable dg_usercenter_wechat_icon_solid() {
            StateListDrawable d = new StateListDrawable();
            // The image follows selection, not touch.
            int state_selected = android.R.attr.state_selected;
            d.addState(new int[]{state_selected}, getDrawable("dg_usercenter_wechat_icon_checked_solid"));
            d.addState(new int[]{-state_selected}, getDrawable("dg_usercenter_wechat_icon_normal_solid"));
            return d;
        }

        public Drawable dg_usercenter_google_icon_solid() {
            StateListDrawable d = new StateListDrawable();
            int state_selected = android.R.attr.state_selected;
            d.addState(new int[]{state_selected}, getDrawable("dg_usercenter_google_icon_checked_solid"));
            d.addState(new int[]{-state_selected}, getDrawable("dg_usercenter_google_icon_normal_solid"));
            return d;
        }

        public Drawable dg_usercenter_facebook_icon_solid() {
            StateListDrawable d = new StateListDrawable();
            int state_selected = android.R.attr.state_selected;
            d.addState(new int[]{state_selected}, getDrawable("dg_usercenter_facebook_icon_checked_solid"));
            d.addState(new int[]{-state_selected}, getDrawable("dg_usercenter_facebook_icon_normal_solid"));
            return d;
        }

        /**
         * Keyed on selection, like the icon selectors above, with a separate selected image for
         * each style.
         */
        public Drawable dg_usercenter_kefu_flat() {
            StateListDrawable drawable = new StateListDrawable();
            int state_selected = android.R.attr.state_selected;
            drawable.addState(new int[]{state_selected}, getDrawable("dg_usercenter_kefu_selected_flat"));
            drawable.addState(new int[]{-state_selected}, getDrawable("dg_usercenter_kefu_normal_flat"));
            return drawable;
        }

        public Drawable dg_usercenter_kefu_solid() {
            StateListDrawable drawable = new StateListDrawable();
            int state_selected = android.R.attr.state_selected;
            drawable.addState(new int[]{state_selected}, getDrawable("dg_usercenter_kefu_selected_solid"));
            drawable.addState(new int[]{-state_selected}, getDrawable("dg_usercenter_kefu_normal_solid"));
            return drawable;
        }
    }

    /*
        将zip输入流解压到指定目录
     */
    private static void unZip(InputStream in, String destDirStr) {
        // Extracts entries in stream order and closes the given stream in its finally block, so
        // callers must not use it afterwards. Any exception ends the whole extraction after being
        // printed: entries already written stay in place and later ones are missing.
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            zis = new ZipInputStream(in);
            ZipEntry zipEntry;
            String entryName;
            while ((zipEntry = zis.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end with a slash, which is removed before mkdirs; for
                    // example, res/values/ becomes res/values.
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File directory = new File(destDirStr + File.separator + entryName);
                    directory.mkdirs();
                } else {
                    File file = new File(destDirStr + File.separator + entryName);
                    // 跳过指向目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(destDirStr).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Parent directories are created here because a zip need not list directory
                    // entries before the files inside them.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[8096];
                    int len = 0;
                    // Copies only the current entry, because ZipInputStream.read returns -1 at the
                    // end of the entry rather than the end of the archive.
                    while ((len = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (zis != null) zis.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 类比android原生的.9文件解析类--NinePatchChunk
     */
    private static class NinePatchChunk {

        public static final int NO_COLOR = 0x00000001;
        public static final int TRANSPARENT_COLOR = 0x00000000;
        /**
         * Reused by deserialize and returned directly, so a second call on the same object
         * overwrites the Rect an earlier call returned. getDrawable creates a new NinePatchChunk
         * for each image.
         */
        private final Rect mPaddings = new Rect();
        private int[] mDivX;
        private int[] mDivY;
        private int[] mColor;

        private void readIntArray(int[] data, ByteBuffer buffer) {
            for (int i = 0, n = data.length; i < n; ++i) {
                data[i] = buffer.getInt();
            }
        }

        /**
         * The div arrays hold start/end pairs of stretch regions, so their length must be even and
         * nonzero; for example, 2 passes, while 0 or 3 throws.
         */
        private void checkDivCount(int length) {
            if (length == 0 || (length & 0x01) != 0) {
                throw new RuntimeException("invalid nine-patch: " + length);
            }
        }

        /**
         * Reads the serialized chunk in native byte order. The layout is a flag byte, three count
         * bytes for x divs, y divs and colors, two skipped ints, the paddings in left, right, top,
         * bottom order, one more skipped int, and then the three int arrays. Only the padding is
         * returned; the arrays are kept in fields.
         */
        public Rect deserialize(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            if (buffer.get() == 0) {
                return null; // is not serialized
            }
            mDivX = new int[buffer.get()];
            mDivY = new int[buffer.get()];
            mColor = new int[buffer.get()];

            checkDivCount(mDivX.length);
            checkDivCount(mDivY.length);

            // skip 8 bytes
            buffer.getInt();
            buffer.getInt();

            mPaddings.left = buffer.getInt();
            mPaddings.right = buffer.getInt();
            mPaddings.top = buffer.getInt();
            mPaddings.bottom = buffer.getInt();

            // skip 4 bytes
            buffer.getInt();

            readIntArray(mDivX, buffer);
            readIntArray(mDivY, buffer);
            readIntArray(mColor, buffer);
            return mPaddings;
        }
    }
}
