// Stand-in for SegmentedBarView's Segment: one range of the bar with its description and colour.
package mobi.gspd.segmentedbarview;

public class Segment {

    final float minValue;
    final float maxValue;
    final String descriptionText;
    int color;

    public Segment(float minValue, float maxValue, String descriptionText, int color) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.descriptionText = descriptionText;
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
