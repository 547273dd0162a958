// Stand-in for the CircleProgressView library: a ring filled to its value out of 100, with a text and a unit at its centre.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    /**
     * The maximum is fixed at 100 here. In the library, 100 is only the default, and setMaxValue
     * changes it.
     */
    private static final float MAX_VALUE = 100f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private float mValue;
    private String mText = "";
    private String mUnit = "";

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * Here attrs reach only View. The library also reads its own XML attributes, such as bar and
     * rim colours, from them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        // NaN shows an empty ring; other values are held to 0..100
        mValue = Float.isNaN(value) ? 0 : Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setUnit(String unit) {
        mUnit = unit == null ? "" : unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2;
        mCircle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mRimPaint.setStrokeWidth(stroke);
        mBarPaint.setStrokeWidth(stroke);
        canvas.drawArc(mCircle, 0, 360, false, mRimPaint);
        canvas.drawArc(mCircle, -90, 360 * mValue / MAX_VALUE, false, mBarPaint);

        mTextPaint.setTextSize(radius * 0.6f);
        float textWidth = mTextPaint.measureText(mText);
        float unitSize = radius * 0.3f;
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, cx, baseline, mTextPaint);
        mTextPaint.setTextSize(unitSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(mUnit, cx + textWidth / 2, baseline, mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }
}
