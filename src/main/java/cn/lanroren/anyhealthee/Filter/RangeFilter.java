/*
 * Keeps typed numbers below a fixed maximum. filter rebuilds the text as it will read after the
 * edit, parses it as a double, and either keeps the inserted digits or returns the span being
 * replaced so the edit has no effect.
 */
package cn.lanroren.anyhealthee.Filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RangeFilter implements InputFilter {

    private int maxValue = 10000;
    private Pattern numberPattern;

    public RangeFilter(int max) {
        this.maxValue = max;
        numberPattern = Pattern.compile("[0-9]*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destText = dest.toString();
        //验证删除等按键
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        String sourceText = source.toString();
        // The value is checked as it will read once source replaces dest between dstart and dend.
        String ret = destText.substring(0, dstart) + sourceText + destText.substring(dend);
        Matcher matcher = numberPattern.matcher(source);
        if (!matcher.matches()) {
            return null;
        }
        //匹配是否超过
        double sumText = Double.parseDouble(ret);
        // With maxValue 100 and "99" already entered, typing "9" gives 999, which is not below
        // 100. The replaced span, empty for a plain insertion, is returned and the keystroke is
        // dropped.
        if (sumText < maxValue){
            return sourceText;
        }
        return dest.subSequence(dstart, dend);

    }
}
