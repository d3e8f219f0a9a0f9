// Stand-in for cn.bingoogolapple.bgabanner.BGALocalImageSize: the size bounds that local banner
// images are decoded to, so large drawables are scaled down when read.
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    private int maxWidth;
    private int maxHeight;

    /** Only the upper bounds take part in decoding; the lower ones the callers pass are not needed here. */
    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
