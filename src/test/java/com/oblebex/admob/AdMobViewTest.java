/*
 * Checks under Robolectric that a new AdMobView has no ad cell, and that addAdCell, given a new
 * b90 and null, adds exactly one child, which is the cell getAdMobCell then returns.
 */
package com.oblebex.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.b90;

@RunWith(RobolectricTestRunner.class)
public class AdMobViewTest {

    @Test
    public void addAdCellAddsTheCellAsChild() {
        AdMobView view = new AdMobView(RuntimeEnvironment.getApplication());
        assertNull(view.getAdMobCell());

        view.addAdCell(new b90(), null);
        assertEquals(1, view.getChildCount());
        assertSame(view.getAdMobCell(), view.getChildAt(0));
    }
}
