/*
 * Checks YKLayoutInflater, which builds views at run time either from a layout XML file on disk or
 * from a compiled layout name. The first test copies one of the app's layout files to a temporary
 * file and compares the built tree node by node with the tree the platform LayoutInflater builds
 * from the compiled resource. The second writes a small description and checks RelativeLayout
 * rules, margins, string resources, visibility and attaching to a root. The third inflates by name
 * and checks the lookups of views by id name and of resources by reference.
 */
package com.youku.layout.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.pgc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YKLayoutInflaterTest {
    /**
     * TemporaryFolder deletes its files after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * tmp.newFile fails if the name already exists, so each test writes its own file name once.
     */
    private File write(String name, byte[] xml) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(xml);
        out.close();
        return f;
    }

    /** The app's own layout file, read as a description, gives the views the compiled layout gives. */
    @Test
    public void layoutFileBuildsTheSameTreeAsTheCompiledLayout() throws Exception {
        File f = write("discover_title_item.xml",
                Files.readAllBytes(Paths.get("src/main/res/layout/discover_title_item.xml")));
        FrameLayout parent = new FrameLayout(activity);
        // With false, the root comes back unattached; the compiled inflate takes the same
        // arguments, so both roots get layout params of the same kind.
        View fromFile = new YKLayoutInflater(activity).inflate(f.getPath(), parent, false);
        View compiled = LayoutInflater.from(activity).inflate(R.layout.discover_title_item, parent, false);
        assertSameTree(compiled, fromFile);
        assertEquals(0, parent.getChildCount());

        // YKLayoutHelper.findViewById finds a view by its id name as a string.
        TextView title = (TextView) YKLayoutHelper.findViewById(fromFile, "tvTitle");
        assertEquals(Color.parseColor("#333333"), title.getCurrentTextColor());
        // Text sizes are floats made from dimension values, so they are compared with a small
        // tolerance.
        assertEquals(((TextView) compiled.findViewById(R.id.tvTitle)).getTextSize(), title.getTextSize(), 0.01);
        // weight is read into LinearLayout params, so the title's parent is a LinearLayout.
        assertEquals(1f, ((LinearLayout.LayoutParams) title.getLayoutParams()).weight, 0);
    }

    /**
     * Compares class, id, visibility, left padding and layout width and height, then recurses into
     * children in order; no other attributes are compared.
     */
    private static void assertSameTree(View expected, View actual) {
        assertEquals(expected.getClass(), actual.getClass());
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getVisibility(), actual.getVisibility());
        assertEquals(expected.getPaddingLeft(), actual.getPaddingLeft());
        assertEquals(expected.getLayoutParams().width, actual.getLayoutParams().width);
        assertEquals(expected.getLayoutParams().height, actual.getLayoutParams().height);
        if (expected instanceof ViewGroup) {
            ViewGroup e = (ViewGroup) expected, a = (ViewGroup) actual;
            // Child counts are checked before the loop, so getChildAt on the actual tree stays in
            // range.
            assertEquals(e.getChildCount(), a.getChildCount());
            for (int i = 0; i < e.getChildCount(); i++) {
                assertSameTree(e.getChildAt(i), a.getChildAt(i));
            }
        }
    }

    @Test
    public void descriptionAppliesRulesMarginsResourcesAndAttachesToRoot() throws Exception {
        // "@id/imgMore" names an id defined in the app's resources and "@+id/txtTitle" a new one;
        // px sizes make the asserted numbers plain pixels.
        File f = write("item.xml", ("<RelativeLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " android:layout_width=\"match_parent\" android:layout_height=\"40px\">"
                + "<ImageView android:id=\"@id/imgMore\" android:layout_width=\"20px\" android:layout_height=\"20px\""
                + " android:layout_alignParentRight=\"true\" android:scaleType=\"centerCrop\"/>"
                + "<TextView android:id=\"@+id/txtTitle\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\""
                + " android:layout_toLeftOf=\"@id/imgMore\" android:layout_margin=\"3px\" android:layout_marginLeft=\"7px\""
                + " android:text=\"@string/app_name\" android:visibility=\"gone\"/>"
                + "</RelativeLayout>").getBytes("UTF-8"));
        FrameLayout parent = new FrameLayout(activity);
        // The two-argument inflate attaches the tree to the parent and returns the parent.
        View result = YKLayoutInflater.from(activity).inflate(f.getPath(), parent);
        assertSame(parent, result);
        RelativeLayout layout = (RelativeLayout) parent.getChildAt(0);
        assertEquals(40, layout.getLayoutParams().height);

        ImageView more = (ImageView) layout.findViewById(R.id.imgMore);
        assertEquals(ImageView.ScaleType.CENTER_CROP, more.getScaleType());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) more.getLayoutParams();
        // alignParentRight="true" is stored as RelativeLayout.TRUE in the rule array.
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        TextView title = (TextView) YKLayoutHelper.findViewById(layout, "txtTitle");
        // "@string/app_name" is looked up in the app's resources.
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertEquals(View.GONE, title.getVisibility());
        lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // "@id/imgMore" resolves to the compiled id, so the toLeftOf rule points at the image
        // view.
        assertEquals(R.id.imgMore, lp.getRules()[RelativeLayout.LEFT_OF]);
        // attributes apply in order: the later marginLeft replaces one side of margin
        assertEquals(7, lp.leftMargin);
        // layout_margin="3px" still sets the other sides.
        assertEquals(3, lp.topMargin);
    }

    /** Discover items inflate by layout name: the compiled layout, its views found by id name. */
    @Test
    public void layoutNameInflatesTheCompiledLayout() {
        FrameLayout parent = new FrameLayout(activity);
        // A bare layout name loads the compiled layout and attaches it to the parent.
        YKLayoutInflater.from(activity).inflate("discover_title_item", parent);
        assertEquals(1, parent.getChildCount());
        assertTrue(YKLayoutHelper.findViewById(parent, "imgMore") instanceof ImageView);
        assertEquals(R.drawable.bar_down, YKResource.getResourceId("@drawable/bar_down"));
        // An unknown resource name gives 0.
        assertEquals(0, YKResource.getResourceId("@drawable/no_such_picture"));
    }
}
