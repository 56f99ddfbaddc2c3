/*
 * Adds to ItemFrame an enter and leave transform type and a set of text-style fields, each written
 * by its own setter. getStart and getEnd only forward to the inherited time getters under shorter
 * names.
 */
package unnamed;

import android.graphics.Typeface;

/**
 * An overlay item that enters and leaves with a PageTransformer animation; a text item also keeps
 * the style it was rendered with.
 */
public class AnimatedItem extends ItemFrame {
    /**
     * Stays NONE until a transform is chosen.
     */
    private TransformType transformType = TransformType.NONE;
    /**
     * The text style: numbers stay 0, flags stay false, and text and typeface stay null until set.
     */
    private String text;
    private Typeface typeface;
    private float textSize, skewX;
    private int textColor, shadowColor, gravity;
    private boolean bold, strikethrough, underline;

    public TransformType getTransformType() {
        return transformType;
    }

    public void setTransformType(TransformType transformType) {
        // Stored as given, null included.
        this.transformType = transformType;
    }

    /**
     * The same time as getStartTime, in seconds.
     */
    public float getStart() {
        return getStartTime();
    }

    /**
     * Like getStart, returns the frame's end time under a shorter name.
     */
    public float getEnd() {
        return getEndTime();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
}
