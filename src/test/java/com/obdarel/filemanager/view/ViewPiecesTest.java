/*
 * Robolectric tests for custom views under SpaceApplication: the storage ring's drawing, the pager
 * dot indicator, the preview popup's placement and ExpandedGridView's measuring. Each test builds
 * its view directly and drives it through layout, setters or measuring. It then reads back pixels,
 * children, tags, the shown window or measured sizes.
 */
package com.obdarel.filemanager.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.ralrobex.spaceplus.app.SpaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class)
public class ViewPiecesTest {

    /**
     * Native graphics mode is needed so that draw() puts real pixels into the bitmap for getPixel
     * to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storageRingFillsTheUsedShareCounterClockwiseFromTop() {
        BottomDefinedProgressbar ring = new BottomDefinedProgressbar(RuntimeEnvironment.getApplication());
        ring.layout(0, 0, 200, 200);
        ring.setProgress(50);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
        // At 50 percent the ring fills one half, so the left edge of the middle row (x 15) and the
        // right edge (x 185) tell which half was filled: the left one is blue-tinted and the right
        // one keeps the plain track colour 0xFFE0E0E0.
        int used = bitmap.getPixel(15, 100);
        assertTrue(Color.blue(used) > Color.red(used) + 50);
        assertEquals(0xFFE0E0E0, bitmap.getPixel(185, 100));
    }

    @Test
    public void pagerDotsFollowTotalAndCurrent() {
        CircleImageViewIndicator dots = new CircleImageViewIndicator(RuntimeEnvironment.getApplication(), null);
        dots.setTotal(4);
        // Of four dots, index 2 is current and is the only one given a non-null tag.
        dots.setCurrent(2);
        assertEquals(4, dots.getChildCount());
        assertNotNull(dots.getChildAt(2).getTag());
        assertNull(dots.getChildAt(0).getTag());
        // Cutting the total to 2 moves current from index 2 to the last remaining dot, index 1,
        // which then carries the tag.
        dots.setTotal(2);
        assertEquals(2, dots.getChildCount());
        assertEquals(1, dots.getCurrent());
        assertNotNull(dots.getChildAt(1).getTag());
    }

    @Test
    public void morePopupOpensAboveAndLeftOfABottomEndAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        // The anchor sits in the bottom right corner of a 320 by 470 root, so a 200 by 150 popup
        // has no room below or to the right, and PreviewPopup must pick the upward animation
        // style.
        root.addView(anchor, new FrameLayout.LayoutParams(40, 40, Gravity.BOTTOM | Gravity.END));
        activity.setContentView(root);
        // Measuring and laying out by hand gives the anchor real coordinates before showAtLocation
        // reads them.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        TextView content = new TextView(activity);
        PreviewPopup popup = new PreviewPopup(content, 200, 150, activity);
        popup.showAtLocation(anchor, 0, 0);
        assertTrue(popup.isShowing());
        // The latest popup window on the application shadow is the one PreviewPopup wraps, so its
        // content view and animation style can be checked.
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertSame(content, window.getContentView());
        assertEquals(R.style.AnimationPreviewUp, window.getAnimationStyle());
        popup.dismiss();
        assertFalse(popup.isShowing());
    }

    /** A grid declared in a layout file is as tall as all its rows, whatever height it is given. */
    @Test
    public void expandedGridFromALayoutMeasuresEveryRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Creating the grid through the inflater with an attribute set takes the same constructor
        // a layout file does, which is the case this test is about.
        GridView grid = (GridView) activity.getLayoutInflater().createView(ExpandedGridView.class.getName(), null,
                Robolectric.buildAttributeSet().build());
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c", "d", "e", "f"}));
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        View row = grid.getAdapter().getView(0, null, grid);
        row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Six items in two columns make three rows, measured here at half of the 200 pixel width;
        // a grid that kept the exact 40 pixel height would come out shorter than three row
        // heights.
        assertEquals(3 * row.getMeasuredHeight(), grid.getMeasuredHeight());
    }
}
