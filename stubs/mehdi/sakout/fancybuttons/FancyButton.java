// Stand-in for FancyButtons' FancyButton: a clickable row showing an icon and a text (android:text from layouts);
// the icon, a font glyph, shows as a plain square in the icon's colour.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private final View mIcon;
    private final TextView mText;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        mIcon = new View(context);
        mIcon.setVisibility(GONE);
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.rightMargin = size / 2;
        mText = new TextView(context);
        addView(mIcon, iconParams);
        addView(mText);
        // Only android:text is read here; the library's own fb_ attributes for colours, text and
        // icon are ignored in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        if (text != null) {
            mText.setText(text);
        }
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setIconResource(String icon) {
        mIcon.setVisibility(icon == null || icon.isEmpty() ? GONE : VISIBLE);
    }

    public void setIconColor(int color) {
        mIcon.setBackgroundColor(color);
    }
}
