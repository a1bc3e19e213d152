package cn.lanroren.anyhealthee.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

    /** Typing a third decimal after "3.14" is refused; a second decimal after "3.1" is kept. */
    @Test
    public void decimalsFilterLimitsDigitsAfterThePoint() {
        DecimalsFilter filter = new DecimalsFilter(2);
        assertEquals("", filter.filter("5", 0, 1, new SpannedString("3.14"), 4, 4).toString());
        assertNull(filter.filter("4", 0, 1, new SpannedString("3.1"), 3, 3));
    }

    /** The decimals are counted as the text will read: a digit typed inside "3.14" would make it "3.154" and is refused. */
    @Test
    public void decimalsFilterCountsTheDigitsWhereTheyAreTyped() {
        DecimalsFilter filter = new DecimalsFilter(2);
        assertEquals("", filter.filter("5", 0, 1, new SpannedString("3.14"), 3, 3).toString());
    }

    /** The value typed so far must stay below the maximum: 999 passes a 1000 limit, 1000 doesn't. */
    @Test
    public void rangeFilterKeepsTheValueBelowItsMaximum() {
        RangeFilter filter = new RangeFilter(1000);
        assertEquals("9", filter.filter("9", 0, 1, new SpannedString("99"), 2, 2).toString());
        assertEquals("", filter.filter("0", 0, 1, new SpannedString("100"), 3, 3).toString());
    }

    /** A typed digit replaces the selected text, and the value is checked where the digit lands. */
    @Test
    public void rangeFilterChecksTheValueAsItWillRead() {
        RangeFilter filter = new RangeFilter(1000);
        // "90" selected, 8 typed: the field reads "8", not "908".
        assertEquals("8", filter.filter("8", 0, 1, new SpannedString("90"), 0, 2).toString());
        // 0 typed before the dot of "100.5" would make it 1000.5: refused.
        assertEquals("", filter.filter("0", 0, 1, new SpannedString("100.5"), 3, 3).toString());
    }
}
