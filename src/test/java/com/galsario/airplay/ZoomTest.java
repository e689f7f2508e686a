package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.galsario.airplay.zoom.PolicySelector;
import com.galsario.airplay.zoom.ScrollDirection;
import com.galsario.airplay.zoom.ZoomController;
import com.galsario.airplay.zoom.ZoomModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

    private static void assertModel(ZoomModel m, float scale, int x, int y) {
        assertEquals(scale, m.getScale(), 1e-4f);
        assertEquals(x, m.getOffsetX());
        assertEquals(y, m.getOffsetY());
    }

    @Test
    public void fitPolicyCentresWholeContentAndBoundsScale() {
        ZoomController c = new ZoomController(true);
        ZoomModel m = c.getZoomModel();
        AtomicInteger notified = new AtomicInteger();
        c.addObserver((o, arg) -> notified.incrementAndGet());
        c.setViewSize(1000, 500);
        c.setContentSize(500, 500);
        assertModel(m, 1f, 250, 0);
        assertTrue(notified.get() > 0);
        // The fit ratio is the minimum zoom; 10 is the maximum.
        assertEquals(1f, m.setScale(0.5f, true), 0f);
        assertEquals(10f, m.setScale(20f, true), 0f);
        // Content smaller than the view: the offset stays inside [0, hidden extent].
        m.setScale(1f, true);
        m.setOffset(-50, 30, true);
        assertModel(m, 1f, 0, 0);
        m.setOffset(900, 0, true);
        assertModel(m, 1f, 500, 0);
    }

    @Test
    public void fillPolicyCoversPortraitAndFitsLandscape() {
        ZoomController c = new ZoomController(false);
        ZoomModel m = c.getZoomModel();
        // Portrait: the larger ratio covers the view, bottom aligned.
        c.setViewSize(600, 800);
        c.setContentSize(100, 200);
        assertModel(m, 6f, 0, -400);
        // Pinching may go down to the fit ratio.
        assertEquals(4f, m.setScale(1f, true), 0f);
        // Landscape: fitted and centred.
        c.setViewSize(800, 600);
        c.setContentSize(200, 100);
        assertModel(m, 4f, 0, 100);
        // Zoom disabled: 1:1, centred.
        c.setZoomEnabled(false);
        c.setViewSize(600, 800);
        // Content smaller than the view stays 1:1 too, not raised to the fit ratio.
        c.setContentSize(100, 200);
        assertModel(m, 1f, 250, 300);
        c.setContentSize(1200, 1000);
        assertModel(m, 1f, -300, -100);
        // A fit lock switches to the fit policy on the next refresh.
        c.setZoomEnabled(true);
        ((PolicySelector) c.getPolicyProvider()).setFitLocked(true);
        c.refresh();
        assertModel(m, 0.5f, 0, 150);
    }

    @Test
    public void zoomScrollAndCoordinates() {
        ZoomController c = new ZoomController(true);
        ZoomModel m = c.getZoomModel();
        c.setViewSize(1000, 1000);
        c.setContentSize(1000, 1000);
        AtomicInteger notified = new AtomicInteger();
        c.addObserver((o, arg) -> notified.incrementAndGet());

        // Zooming keeps the focus point under the finger and notifies once.
        PointF before = m.toContentCoords(300, 700);
        c.zoomAt(2f, 300, 700);
        assertModel(m, 2f, -300, -700);
        assertEquals(1, notified.get());
        PointF after = m.toContentCoords(300, 700);
        assertEquals(before.x, after.x, 1e-3f);
        assertEquals(before.y, after.y, 1e-3f);
        PointF view = m.toViewCoords(after.x, after.y);
        assertEquals(300f, view.x, 1e-3f);

        // Scrolling subtracts finger movement; the offset is clamped to the content.
        c.scroll(-100f, 5000f);
        assertModel(m, 2f, -200, -1000);
        assertFalse(m.isOutsideContent(-10, 0));
        assertTrue(m.isOutsideContent(-300, 0));
        assertFalse(m.isOutsideView(500, 500));
        assertTrue(m.isOutsideView(1001, 0));
        PointF clamped = m.clampToContent(-1000, 3000);
        assertEquals(1f, clamped.x, 0f);
        assertEquals(999f, clamped.y, 0f);

        // Setters without notify are delivered by flush, once.
        notified.set(0);
        m.setScale(3f, false);
        m.flush();
        m.flush();
        assertEquals(1, notified.get());

        // Scrolling up with a gap narrower than the summed pointer deltas lifts the content so
        // the gap equals that padding; each pointer's latest delta replaces its earlier one.
        m.setScale(1f, true);
        c.setContentSize(1000, 800);
        assertModel(m, 1f, 0, 100);
        c.scrollPointer(0, 80, ScrollDirection.UP);
        c.scrollPointer(1, 70, ScrollDirection.UP);
        assertEquals(150, m.getPaddingBottom());
        assertEquals(150, m.getSpaceBelow());
        assertEquals(50, m.getOffsetY());
        c.scrollPointer(0, 0, ScrollDirection.DOWN);
        assertEquals(70, m.getPaddingBottom());
        assertEquals(50, m.getOffsetY());
    }
}
