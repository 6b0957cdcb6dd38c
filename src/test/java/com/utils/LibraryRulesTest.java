/*
 * Checks, under Robolectric, the library behaviour that a screen depends on. XmlUtils is expected
 * to flatten nested elements into one map of element text. A TitleBar built from an attribute set
 * should show its centre image, and an empty spinner should show no text. The multi-choice
 * dialog's adapter should tick rows by position, not by whichever view it reuses. The tests that
 * need a context each build their own activity, and listIn searches the shown dialog's views for
 * its list.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.myapi.R;
import com.widget.CustomSinnperView;
import com.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** XmlUtils, DialogUtils and the library's views: the rules a screen rests on when it uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void xmlElementsMapToTheirText() {
        // Although age sits inside map, it is expected under the key "age" next to "name", with
        // its text kept as the String "25": nesting does not produce an inner map.
        HashMap<String, Object> map = XmlUtils.xml2Map("<root><name>zhang</name><map><age>25</age></map></root>");
        assertEquals("zhang", map.get("name"));
        assertEquals("25", map.get("age"));
    }

    @Test
    public void aTitleBarShowsItsCentreImageAndASpinnerTakesAnEmptyList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TitleBar bar = new TitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.centerImage, "@drawable/head_def").build());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ib_titlebar_center).getVisibility());

        CustomSinnperView spinner = new CustomSinnperView(activity, null);
        // An empty map is valid input and leaves the text empty rather than failing or showing an
        // entry.
        spinner.setAdapterData(new HashMap<String, String>());
        assertEquals("", spinner.getText().toString());
    }

    @Test
    public void aRecycledMultiChoiceRowShowsItsOwnTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtils.showManyChoiceDialog(activity, "口味", Arrays.asList("川菜", "湘菜", "粤菜"), "确定", "取消",
                new DialogUtils.ManyCheckedListener() {
                    public void callBack(Set<String> checkedItems) {
                    }
                });
        // The dialog gives no handle back, so the test takes the latest one shown and searches its
        // decor view for the list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = listIn(dialog.getWindow().getDecorView());
        View first = list.getAdapter().getView(0, null, list);
        list.performItemClick(first, 0, 0);
        assertTrue(((CheckedTextView) first).isChecked());
        // Passing the clicked row's view as convertView acts like scrolling recycling it; row 1
        // was never clicked, so a tick carried over from row 0 would fail here.
        View reused = list.getAdapter().getView(1, first, list);
        assertFalse(((CheckedTextView) reused).isChecked());
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Re-testing instanceof in the condition ends the loop at once for leaf views; the search
        // is depth-first, returns the first ListView in child order, and gives null when there is
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
