// Stand-in for the SegmentedBarView library: a bar of coloured segments with their descriptions and a marked value with its unit.
package mobi.gspd.segmentedbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedBarView extends View {

    private static final int SIDE_STYLE_ROUNDED = 1;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mBar = new RectF();
    private List<Segment> mSegments = new ArrayList<>();
    private int mSideStyle;
    private Float mValue;
    private String mUnit;

    public SegmentedBarView(Context context) {
        this(context, null);
    }

    /**
     * The text size and colour are fixed here and no XML attributes are read, whereas the
     * library's view takes its sizes and colours from its own attributes.
     */
    public SegmentedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSideStyle(int sideStyle) {
        mSideStyle = sideStyle;
        invalidate();
    }

    public void setSegments(List<Segment> segments) {
        mSegments = segments;
        invalidate();
    }

    public void setValueWithUnit(Float value, String unit) {
        mValue = value;
        mUnit = unit;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int line = (int) Math.ceil(mTextPaint.getFontSpacing());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(line * 4 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSegments.isEmpty()) {
            return;
        }
        float line = mTextPaint.getFontSpacing();
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float min = mSegments.get(0).minValue;
        float range = mSegments.get(mSegments.size() - 1).maxValue - min;
        if (width <= 0 || range <= 0) {
            return;
        }
        mBar.set(left, getPaddingTop() + line * 1.5f, left + width, getPaddingTop() + line * 2.5f);

        canvas.save();
        if (mSideStyle == SIDE_STYLE_ROUNDED) {
            mPath.reset();
            mPath.addRoundRect(mBar, mBar.height() / 2, mBar.height() / 2, Path.Direction.CW);
            canvas.clipPath(mPath);
        }
        for (Segment segment : mSegments) {
            float start = left + (segment.minValue - min) / range * width;
            float end = left + (segment.maxValue - min) / range * width;
            mBarPaint.setColor(segment.color);
            canvas.drawRect(start, mBar.top, end, mBar.bottom, mBarPaint);
        }
        canvas.restore();
        for (Segment segment : mSegments) {
            float middle = left + ((segment.minValue + segment.maxValue) / 2 - min) / range * width;
            canvas.drawText(segment.descriptionText, middle, mBar.bottom + line, mTextPaint);
        }

        if (mValue != null) {
            float x = left + Math.max(0, Math.min(1, (mValue - min) / range)) * width;
            String value = mValue == Math.floor(mValue) ? String.valueOf(mValue.intValue()) : String.valueOf(mValue);
            String label = mUnit == null ? value : value + " " + mUnit;
            float half = mTextPaint.measureText(label) / 2;
            float textX = Math.max(half, Math.min(getWidth() - half, x));
            canvas.drawText(label, textX, mBar.top - line * 0.6f, mTextPaint);
            mPath.reset();
            mPath.moveTo(x - line / 3, mBar.top - line / 2);
            mPath.lineTo(x + line / 3, mBar.top - line / 2);
            mPath.lineTo(x, mBar.top);
            mPath.close();
            mBarPaint.setColor(Color.DKGRAY);
            canvas.drawPath(mPath, mBarPaint);
        }
    }
}
