/*
 * Shows each SDK dialog fragment on a plain Robolectric activity and checks its texts and the
 * values it reports through a callback, which here appends to the shared results list. It also
 * checks the skin drawables and colours in both modes, the sk_ attributes, the skin inflater and
 * the reading of a downloaded skin zip. Resource and StringResUtil are initialised with the
 * activity before each test, since the fragments find their views by Resource ids. Showing and
 * dismissing happen through posted work, so idle() runs after each show or closing click before
 * anything is checked.
 */
package io.fennemex.oversea.distribute.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.fennemex.oversea.distribute.FennemexSdk;
import io.fennemex.oversea.distribute.PayCallback;
import io.fennemex.oversea.distribute.data.NoticeTO;
import io.fennemex.oversea.distribute.data.PChannel;
import io.fennemex.oversea.distribute.ui.skin.ResourceFileUtil;
import io.fennemex.oversea.distribute.ui.skin.SkinContextThemeWrapper;
import io.fennemex.oversea.distribute.ui.skin.SkinHelper;
import io.fennemex.oversea.distribute.ui.skin.SkinMode;
import io.fennemex.oversea.distribute.util.Resource;
import io.fennemex.oversea.distribute.util.StringResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Activity activity;
    /**
     * Keeps every callback value in order, e.g. [1, 0] after a positive tap and then a back key.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Resource.init(activity);
        StringResUtil.init(activity);
    }

    /**
     * Runs every task queued on the main looper; the assertions on isAdded and isShowing only hold
     * after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tipsReportPositiveOneAndBackZero() {
        // show returns the fragment at once, but its dialog is only showing after idle;
        // contentView is the fragment's inflated root.
        CommonTipsFragment tips = CommonTipsFragment.show(activity, "Title", "Body", "No", "Yes", results::add);
        idle();
        assertTrue(tips.getDialog().isShowing());
        View v = tips.contentView;
        assertEquals("Title", text(v, Resource.id.dg_tips_title));
        assertEquals("Body", text(v, Resource.id.dg_tips_content));
        assertEquals("No", text(v, Resource.id.dg_tips_negative));
        v.findViewById(Resource.id.dg_tips_positive).performClick();
        idle();
        // The positive button reports 1 and dismisses the fragment.
        assertEquals(Arrays.asList(1), results);
        assertFalse(tips.isAdded());

        // An empty negative text leaves one button; back closes the dialog and reports 0.
        CommonTipsFragment one = CommonTipsFragment.show(activity, "Only", results::add);
        idle();
        assertEquals(View.GONE, one.contentView.findViewById(Resource.id.dg_tips_negative).getVisibility());
        // With no button texts given, the positive button falls back to "OK".
        assertEquals("OK", text(one.contentView, Resource.id.dg_tips_positive));
        // Back is sent as an ACTION_UP key event straight to the dialog, which reports 0 and
        // closes.
        one.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(Arrays.asList(1, 0), results);
        assertFalse(one.isAdded());
    }

    @Test
    public void channelListReportsClickedChannelAndNullOnClose() {
        ArrayList<PChannel> channels = new ArrayList<>();
        for (String name : new String[]{"Card", "Web"}) {
            PChannel c = new PChannel();
            // Ids come from the list size before each add, so Card gets 1 and Web gets 2.
            c.setId(channels.size() + 1);
            c.setName(name);
            channels.add(c);
        }
        PCFragment pc = PCFragment.show(activity, channels, results::add);
        idle();
        assertEquals("Payment method", text(pc.contentView, Resource.id.dg_method_title));
        ListView list = (ListView) pc.contentView.findViewById(Resource.id.dg_method_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the row for position 1 (Web) so its name can be read and the row passed
        // to performItemClick.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Web", text(row, Resource.id.dg_method_name));
        // A row click reports that channel and dismisses the list.
        list.performItemClick(row, 1, 1);
        idle();
        assertFalse(pc.isAdded());

        PCFragment again = PCFragment.show(activity, channels, results::add);
        idle();
        // Closing without a choice reports null instead of a channel.
        again.contentView.findViewById(Resource.id.dg_method_close).performClick();
        idle();
        assertEquals(2, results.size());
        // results holds the clicked Web channel (id 2) and then the null from closing.
        assertEquals(2, ((PChannel) results.get(0)).getId());
        assertNull(results.get(1));
        assertFalse(again.isAdded());
    }

    /**
     * Parses one View tag whose attributes sit in the res-auto namespace, so SkinHelper sees them
     * as app: attributes; next() moves the parser onto the start tag, which asAttributeSet then
     * reads.
     */
    private AttributeSet attrs(String skAttrs) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<View xmlns:app=\"http://schemas.android.com/apk/res-auto\" " + skAttrs + "/>"));
        parser.next();
        return Xml.asAttributeSet(parser);
    }

    @Test
    public void skinArtForEveryNameInBothModesAndSkAttributes() throws Exception {
        String[] names = {"dg_usercenter_kefu", "dg_usercenter_link", "dg_usercenter_switch", "dg_usercenter_newgame",
                "dg_btn_link", "dg_btn_switch", "dg_btn_newgame", "dg_usercenter_arrow",
                "dg_usercenter_facebook_icon", "dg_usercenter_google_icon", "dg_usercenter_wechat_icon"};
        // setCurrentMode is static, so each lookup uses the mode just set, and flat stays set
        // after the loop.
        for (int mode : new int[]{SkinMode.MODE_SOLID, SkinMode.MODE_FLAT}) {
            SkinMode.setCurrentMode(mode);
            for (String name : names) {
                Drawable d = SkinMode.getModeDrawable(activity, name);
                // Every name must give art with a positive intrinsic width, and a
                // StateListDrawable must hold at least two states.
                assertTrue(name + mode, d.getIntrinsicWidth() > 0);
                assertTrue(name + mode, !(d instanceof StateListDrawable) || ((StateListDrawable) d).getStateCount() >= 2);
            }
            // Only checks that the colour lookup does not throw in this mode.
            SkinMode.getModeColor(activity, "dg_sk_text_color_secondary");
            // The switch and newgame arrow variants are checked in solid mode only.
            if (mode == SkinMode.MODE_SOLID) {
                assertNotNull(SkinMode.getModeDrawable(activity, "dg_usercenter_arrow_switch"));
                assertNotNull(SkinMode.getModeDrawable(activity, "dg_usercenter_arrow_newgame"));
            }
        }

        TextView text = new TextView(activity);
        SkinHelper.applySkin(text, attrs("app:sk_background=\"#FF0000\" app:sk_text=\"@string/tips_confirm\" app:sk_textColor=\"#00FF00\""));
        // sk_background #FF0000 becomes a ColorDrawable with full alpha, 0xFFFF0000, and sk_text
        // resolves @string/tips_confirm to "OK".
        assertEquals(0xFFFF0000, ((ColorDrawable) text.getBackground()).getColor());
        assertEquals("OK", text.getText().toString());
        ImageView image = new ImageView(activity);
        // sk_src loads the named flat drawable into the image.
        SkinHelper.applySkin(image, attrs("app:sk_src=\"@drawable/dg_usercenter_link_flat\""));
        assertNotNull(image.getDrawable());

        // The skin inflater builds the user centre's layouts.
        View item = SkinContextThemeWrapper.getLayoutInflater(activity).inflate(Resource.layout.dg_usercenter_grid_item, null);
        assertNotNull(item.findViewById(Resource.id.dg_usercenter_btn_arrow));
        View page = SkinContextThemeWrapper.getLayoutInflater(activity).inflate(Resource.layout.dg_usercenter_layout, null);
        assertNotNull(page.findViewById(Resource.id.dg_usercenter_content));

        // A downloaded skin's strings.xml is read by update.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(activity.getFilesDir(), ResourceFileUtil.SERVER_RES_ZIP)));
        zip.putNextEntry(new ZipEntry("res/values/strings.xml"));
        zip.write("<resources><string name=\"dg_skin_hello\">Hello</string></resources>".getBytes("UTF-8"));
        // Closing writes the zip's central directory, without which the file could not be read as
        // a zip.
        zip.close();
        // After update has read the zip, init serves dg_skin_hello from it.
        ResourceFileUtil.update(activity, true);
        assertEquals("Hello", ResourceFileUtil.init(activity).getString("dg_skin_hello"));
    }

    @Test
    public void noticesPageBothWaysAndReportOneAfterTheLast() {
        // Gson's fromJson reads leniently, so the unquoted keys and single quotes are accepted;
        // the first notice's content is HTML.
        List<NoticeTO> notices = new Gson().fromJson("[{title:'A',content:'<b>a</b>'},{title:'B',content:'b'}]",
                new TypeToken<List<NoticeTO>>() { }.getType());
        NoticeFragment notice = NoticeFragment.show(activity, notices, results::add);
        idle();
        View v = notice.contentView;
        View prev = v.findViewById(Resource.id.dg_tips_negative);
        View next = v.findViewById(Resource.id.dg_tips_positive);
        // On the first notice the positive button reads "Next" and the previous button is gone.
        assertEquals("A Next " + View.GONE, text(v, Resource.id.dg_tips_title) + " " + text(v, Resource.id.dg_tips_positive) + " " + prev.getVisibility());
        // Paging changes the texts at once, without idle, and on the last notice the button reads
        // "OK" and previous shows.
        next.performClick();
        assertEquals("B OK " + View.VISIBLE, text(v, Resource.id.dg_tips_title) + " " + text(v, Resource.id.dg_tips_positive) + " " + prev.getVisibility());
        prev.performClick();
        assertEquals("A", text(v, Resource.id.dg_tips_title));
        // Paging either way reports nothing.
        assertTrue(results.isEmpty());
        // From A the first Next reaches B, and the second, on the last notice, reports 1 and
        // dismisses.
        next.performClick();
        next.performClick();
        idle();
        assertEquals(Arrays.asList(1), results);
        assertFalse(notice.isAdded());
    }
}
