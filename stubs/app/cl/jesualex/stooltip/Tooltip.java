// Stand-in for the sTooltip library (not served): a boxed text in a popup beside its anchor view,
// closed after the time given to show, or on a tap when clickToHide is set.
package cl.jesualex.stooltip;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {
    private final View anchor;
    private final TextView text;
    private final GradientDrawable box = new GradientDrawable();
    private Position position = Position.BOTTOM;
    private boolean clickToHide;
    private int margin;
    private PopupWindow popup;

    private Tooltip(View anchor) {
        this.anchor = anchor;
        text = new TextView(anchor.getContext());
        int pad = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setBackground(box);
    }

    public static Tooltip on(View anchor) {
        return new Tooltip(anchor);
    }

    public Tooltip text(CharSequence value) {
        text.setText(value);
        return this;
    }

    public Tooltip textColor(int color) {
        text.setTextColor(color);
        return this;
    }

    public Tooltip textSize(float size) {
        text.setTextSize(size);
        return this;
    }

    public Tooltip textTypeFace(Typeface typeface) {
        text.setTypeface(typeface);
        return this;
    }

    public Tooltip color(int color) {
        box.setColor(color);
        return this;
    }

    public Tooltip border(int color, float width) {
        box.setStroke((int) width, color);
        return this;
    }

    public Tooltip corner(int radius) {
        box.setCornerRadius(radius);
        return this;
    }

    public Tooltip borderMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * Width and height are ignored in this stub, which draws no icon, whereas sTooltip uses them
     * to size the icon shown at the start of the text.
     */
    public Tooltip iconStartSize(int width, int height) {
        return this;
    }

    public Tooltip clickToHide(boolean hide) {
        clickToHide = hide;
        return this;
    }

    public Tooltip position(Position position) {
        this.position = position;
        return this;
    }

    public Tooltip show(long duration) {
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (clickToHide) text.setOnClickListener(v -> close());
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0], y = at[1];
        switch (position) {
            case TOP: y -= text.getMeasuredHeight() + margin; break;
            case BOTTOM: y += anchor.getHeight() + margin; break;
            case LEFT: x -= text.getMeasuredWidth() + margin; break;
            case RIGHT: x += anchor.getWidth() + margin; break;
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        anchor.postDelayed(this::close, duration);
        return this;
    }

    public boolean isShown() {
        return popup != null && popup.isShowing();
    }

    public void close() {
        if (isShown()) popup.dismiss();
    }
}
