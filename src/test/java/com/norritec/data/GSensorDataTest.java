/*
 * Tests of the GSensorData filters on small, hand-computed series. The SMA test shows the window
 * padded with the first reading. The EMA test shows the series seeded with the first reading. The
 * last test checks that filtering each new reading as it arrives gives the same averages as
 * filtering the whole list at once.
 */
package com.norritec.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GSensorDataTest {
    /**
     * Only the second constructor argument varies, and the tests read it back as the x values.
     */
    static ArrayList<GSensorData> readings(float... xs) {
        ArrayList<GSensorData> list = new ArrayList<>();
        for (float x : xs) list.add(new GSensorData(0, x, 0, 0));
        return list;
    }

    @Test
    public void smaPadsWithTheFirstReadingThenSlides() {
        ArrayList<GSensorData> list = readings(1, 2, 3, 4, 5);
        // Period 4, with the missing history filled by the first reading: index 1 averages 1, 1,
        // 1, 2 to 1.25, index 2 averages 1, 1, 2, 3 to 1.75, and index 4 averages 2, 3, 4, 5 to
        // 3.5.
        GSensorData.smaAll(new FilterSetting(true, 0, 4), list);
        float[] expected = {1f, 1.25f, 1.75f, 2.5f, 3.5f};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], list.get(i).avgX, 1e-6);
        assertEquals(3.5f, list.get(4).avgMagnitude, 1e-6);
    }

    @Test
    public void emaStartsAtTheFirstReading() {
        ArrayList<GSensorData> list = readings(1, 2, 3);
        // Period 4 gives an alpha of 2/5 = 0.4, so 1 + 0.4 × (2 − 1) = 1.4 and 1.4 + 0.4 × (3 −
        // 1.4) = 2.04.
        GSensorData.emaAll(new FilterSetting(true, 1, 4), list);
        assertEquals(1f, list.get(0).emaX, 1e-6);
        assertEquals(1.4f, list.get(1).emaX, 1e-6);
        assertEquals(2.04f, list.get(2).emaX, 1e-6);
    }

    @Test
    public void filteringEachNewReadingMatchesFilteringAll() {
        float[] xs = {3, -1, 4, 1, -5, 9, 2, 6};
        FilterSetting f = new FilterSetting(true, 0, 3);
        ArrayList<GSensorData> live = new ArrayList<>();
        for (float x : xs) {
            live.add(new GSensorData(0, x, x / 2, 1));
            // The filter is applied after each append, as it would be for live readings. The test
            // expects both the SMA and the EMA fields to match the batch result, even though the
            // setting selects type 0.
            GSensorData.filterLatest(f, live);
        }
        ArrayList<GSensorData> all = new ArrayList<>();
        for (float x : xs) all.add(new GSensorData(0, x, x / 2, 1));
        GSensorData.filterAll(f, all);
        for (int i = 0; i < xs.length; i++) {
            assertEquals(all.get(i).avgX, live.get(i).avgX, 1e-5);
            assertEquals(all.get(i).emaY, live.get(i).emaY, 1e-5);
        }
    }
}
