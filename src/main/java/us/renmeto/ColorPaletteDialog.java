/*
 * Shows a non-cancelable dialog with a grid of round color swatches; tapping a swatch reports its
 * grid index and color to a listener, then closes the dialog. showColorSelector stores the
 * listener and title color in fields and puts the preselected index into the fragment arguments
 * before showing. onCreateDialog reads the palette from resources into the colors array, tags each
 * grid cell with its index and gives it a background that darkens while pressed. onClick later
 * turns that tag back into an index into the same colors array.
 */
package us.renmeto;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;

public final class ColorPaletteDialog extends DialogFragment implements View.OnClickListener {
    private OnColorSelectedListener listener;
    private int[] colors;
    private int color;

    @Override
    public final void onClick(final View v) {
        // Only the grid cells get an Integer tag in onCreateDialog; a click on an untagged view is
        // ignored and the dialog stays open.
        if (v.getTag() != null) {
            final Integer position = (Integer) v.getTag();
            // Without a listener the tap still closes the dialog, but no color is reported.
            if (listener != null) {
                final int selectedColor = colors[position];
                darken(colors[position]);
                listener.onColorSelected(position, selectedColor);
            }
            dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // cancelable(false) stops the back key and outside taps from closing the dialog, so a
        // swatch tap is the only way out. The title color is the field set by showColorSelector
        // and stays 0 if that method was never called.
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).title(R.string.color_dialog_title).titleColor(color).cancelable(false).customView(R.layout.dialog_color_palette, true).build();

        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.palette_colors);
        colors = new int[ta.length()];
        // An entry that is not a color becomes 0. recycle() returns the TypedArray to the system,
        // so it must come after the last read.
        for (int i = 0; i < ta.length(); i++) { colors[i] = ta.getColor(i, 0); }
        ta.recycle();

        final GridLayout layout = (GridLayout) dialog.getCustomView().findViewById(R.id.color_grid);
        // getArguments() is only non-null if showColorSelector ran first. The default of -1
        // matches no cell index, so no check mark is shown.
        final int preselect = getArguments().getInt("preselect", -1);

        // colors is indexed by child position, so the palette array needs at least as many entries
        // as the grid has cells, or colors[i] throws.
        for (int i = 0; i < layout.getChildCount(); i++) {
            final FrameLayout gridItem = (FrameLayout) layout.getChildAt(i);
            gridItem.setTag(i);
            gridItem.setOnClickListener(this);

            // The first child of each cell is the selection mark, and it is visible only on the
            // preselected cell.
            gridItem.getChildAt(0).setVisibility(preselect == i ? View.VISIBLE : View.GONE);

            final int c = colors[i];

            ShapeDrawable swatch = new ShapeDrawable(new OvalShape());
            swatch.getPaint().setColor(c);
            ShapeDrawable pressedSwatch = new ShapeDrawable(new OvalShape());
            pressedSwatch.getPaint().setColor(darken(c));
            final StateListDrawable sld = new StateListDrawable();
            // A state list uses the first entry that matches. Each entry here names one state, so
            // the unpressed and pressed swatches never overlap.
            sld.addState(new int[] {-android.R.attr.state_pressed}, swatch);
            sld.addState(new int[] {android.R.attr.state_pressed}, pressedSwatch);

            // RippleDrawable exists only from Lollipop on. Older devices get just the pressed or
            // unpressed state list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int[][] states = new int[][] {
                        new int[] { -android.R.attr.state_pressed }, // not pressed
                        new int[] { android.R.attr.state_pressed }  // pressed
                };
                // This local array hides the colors field, which is why the field is reached
                // through this.colors.
                final int[] colors = new int[] {
                        darken(this.colors[i]),
                        this.colors[i]
                };
                final ColorStateList rippleColors = new ColorStateList(states, colors);
                // A null mask makes the ripple use the swatch drawable as its bounds.
                final RippleDrawable ripple = new RippleDrawable(rippleColors, sld, null);
                setBackgroundCompat(gridItem, ripple);
            } else {
                setBackgroundCompat(gridItem, sld);
            }
        }
        return dialog;
    }

    /**
     * setBackground was added in Jelly Bean, and the deprecated setBackgroundDrawable covers
     * earlier releases.
     */
    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Keeps hue and saturation and scales only the HSV value by 0.9. For example, a grey whose
     * channels are 100 comes out with channels near 90.
     */
    private static int darken(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.90f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Use this method rather than plain show(), because onCreateDialog needs the arguments it
     * sets. The listener and color are plain fields and are not kept in the arguments.
     */
    public final void showColorSelector(final AppCompatActivity activity, final int preselect, final OnColorSelectedListener listener, final int color) {
        this.listener = listener;
        this.color = color;
        final Bundle args = new Bundle();
        args.putInt("preselect", preselect);
        setArguments(args);
        show(activity.getSupportFragmentManager(), "COLOR_SELECTOR");
    }

    /**
     * index is the grid cell position, and color is the palette entry at that position.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int index, int color);
    }
}
