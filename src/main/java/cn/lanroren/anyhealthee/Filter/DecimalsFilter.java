package cn.lanroren.anyhealthee.Filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input filter that limits how many digits may follow the decimal point. Returning null keeps the
 * typed text; returning the replaced span of dest cancels the edit.
 */
public class DecimalsFilter implements InputFilter {

   private int decimalPlaces=2;
    private Pattern numberPattern;

    public DecimalsFilter(int count){
        this.decimalPlaces=count;
        numberPattern = Pattern.compile("[0-9]*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String destText=dest.toString();
        if(destText.contains(".")){
            // An empty source is a deletion, which is always allowed.
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            Matcher matcher = numberPattern.matcher(source);
            if (!matcher.matches()) {
                return null;
            }
            // The digits after the dot are counted as the text will read once source replaces
            // dest between dstart and dend. With "3.14" and decimalPlaces 2, typing at the end
            // gives "3.145", three digits, so it is rejected.
            String ret = destText.substring(0, dstart) + source + destText.substring(dend);
            if(ret.contains(".") && (ret.length()-1-ret.indexOf("."))>decimalPlaces){
                return dest.subSequence(dstart, dend);//拒绝超出小数位数的输入
            }
        }
        else{
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            Matcher matcher = numberPattern.matcher(source);
            if (!matcher.matches()&&!source.equals(".")) {
                return null;
            }
        }
        return null;
    }
}
