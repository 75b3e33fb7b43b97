/*
 * Draws a single icon-font glyph centred in its bounds. inflate reads size, colour and glyph from
 * the root element of an XML resource and applies them through the setters, and draw centres the
 * text using the paint's font metrics. The typeface is taken from FontManager when the drawable is
 * built, so FontManager.init must run first or the default typeface draws the glyph.
 */
package com.privira.battery.util.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * One glyph of the icon font, centred in the bounds.
 */
public class FontIconDrawable extends Drawable {

    // obtainStyledAttributes needs the ids in ascending order: textSize, textColor, text.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * Kept apart from the paint so the intrinsic size can report it; it serves as both width and
     * height.
     */
    private float textSize;

    public FontIconDrawable() {
        paint.setTypeface(FontManager.getTypeface());
        // CENTER alignment makes the x passed to drawText the glyph's horizontal centre.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Reads an R.xml.*_icon file, e.g. &lt;font-icon android:text="&amp;#xe601;"
     * android:textSize="24sp" android:textColor="#ff333333"/&gt;.
     */
    public static FontIconDrawable inflate(Context context, int xmlRes) {
        FontIconDrawable drawable = new FontIconDrawable();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            int type;
            // Skips the prolog and any other events up to the root element, whose attributes are
            // the ones read.
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            // Indexes 0, 1 and 2 of the result follow the order of ATTRS.
            TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), ATTRS);
            // A size in sp is converted to pixels here, e.g. 24sp at a scale of 2.0 gives 48 px; a
            // missing size gives 0, which makes the intrinsic size 0.
            drawable.setTextSize(a.getDimension(0, 0));
            drawable.setTextColor(a.getColor(1, Color.BLACK));
            CharSequence glyph = a.getText(2);
            // A missing text attribute leaves an empty glyph, which draws nothing.
            drawable.text = glyph == null ? "" : glyph.toString();
            a.recycle();
        } catch (Exception e) {
            // Any parse or resource failure is rethrown unchecked with the resource id in the
            // message, so callers need no try block.
            throw new IllegalArgumentException("Bad font icon resource " + xmlRes, e);
        } finally {
            // The parser is released on both the success and the failure path.
            parser.close();
        }
        return drawable;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setTextSize(float size) {
        textSize = size;
        paint.setTextSize(size);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline is moved by half of ascent plus descent to centre the glyph vertically;
        // with ascent -22 and descent 6 the baseline sits 8 px below the centre.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Truncates the size, so 47.6 px reports 47.
        return (int) textSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) textSize;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased glyph edges leave partly covered pixels, so the drawable always reports
        // itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
