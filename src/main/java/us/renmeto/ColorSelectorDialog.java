package us.renmeto;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.MaterialDialog;

public final class ColorSelectorDialog extends DialogFragment implements View.OnClickListener {
    private OnColorSelectedListener listener;
    private int[] colors;
    private int color;

    @Override
    public final void onClick(final View v) {
        // Grid cells carry an Integer tag set while the dialog is built; an untagged view does
        // nothing and leaves the dialog open.
        if (v.getTag() != null) {
            final Integer position = (Integer) v.getTag();
            // A missing listener only skips the report; the dialog is still dismissed.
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
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).title(R.string.color_dialog_title).titleColor(color).cancelable(false).positiveText(R.string.color_dialog_action).customView(R.layout.dialog_color_selector, false).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public final void onPositive(MaterialDialog dialog) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        }).build();

        TypedArray ta = getActivity().getResources().obtainTypedArray(R.array.selector_colors);
        colors = new int[ta.length()];
        // Non-color entries read as 0. The TypedArray is recycled only after every entry has been
        // copied out.
        for (int i = 0; i < ta.length(); i++) { colors[i] = ta.getColor(i, 0); }
        ta.recycle();

        final GridLayout layout = (GridLayout) dialog.getCustomView().findViewById(R.id.color_grid);
        // The arguments exist only if showColorSelector was called. The fallback -1 equals no cell
        // index, so no cell is marked.
        final int preselect = getArguments().getInt("preselect", -1);

        // Each cell reads colors[i], so selector_colors must have at least one entry per grid
        // child.
        for (int i = 0; i < layout.getChildCount(); i++) {
            final FrameLayout gridItem = (FrameLayout) layout.getChildAt(i);
            gridItem.setTag(i);
            gridItem.setOnClickListener(this);

            // The first child of each cell is the mark shown on the preselected color.
            gridItem.getChildAt(0).setVisibility(preselect == i ? View.VISIBLE : View.GONE);

            final int c = colors[i];

            ShapeDrawable swatch = new ShapeDrawable(new OvalShape());
            swatch.getPaint().setColor(c);
            ShapeDrawable pressedSwatch = new ShapeDrawable(new OvalShape());
            // The pressed swatch uses the same color at 90% brightness, so a tap visibly darkens
            // the cell.
            pressedSwatch.getPaint().setColor(darken(c));
            final StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[] {-android.R.attr.state_pressed}, swatch);
            sld.addState(new int[] {android.R.attr.state_pressed}, pressedSwatch);

            // Ripples need Lollipop or later; earlier versions fall back to the plain
            // pressed-state list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int[][] states = new int[][] {
                        new int[] { -android.R.attr.state_pressed }, // not pressed
                        new int[] { android.R.attr.state_pressed }  // pressed
                };
                // This local array hides the field, so this.colors is needed to read the palette.
                final int[] colors = new int[] {
                        darken(this.colors[i]),
                        this.colors[i]
                };
                final ColorStateList rippleColors = new ColorStateList(states, colors);
                // With no mask, the ripple is bounded by the state-list content.
                final RippleDrawable ripple = new RippleDrawable(rippleColors, sld, null);
                setBackgroundCompat(gridItem, ripple);
            } else {
                setBackgroundCompat(gridItem, sld);
            }
        }
        return dialog;
    }

    /**
     * Picks setBackground on Jelly Bean and later, and the deprecated call before it.
     */
    @SuppressWarnings("deprecation")
    private static void setBackgroundCompat(final View view, final Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Converts to HSV, multiplies only the value by 0.9 and converts back, so a channel of 100
     * ends up near 90 with the hue unchanged.
     */
    private static int darken(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.90f; // value component
        return Color.HSVToColor(hsv);
    }

    /**
     * Must be used to show the dialog: it sets the arguments onCreateDialog reads and shows the
     * dialog under the "COLOR_SELECTOR" tag.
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
     * Reports the grid position and the palette color at that position.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int index, int color);
    }
}
