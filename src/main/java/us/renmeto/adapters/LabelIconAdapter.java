/*
 * Lists label and icon pairs from two parallel arrays and colors the selected row's label with the
 * accent color. Other labels use the dark or light theme text color. getView inflates a fresh row
 * on every call and does not reuse convertView. The row count comes from labels, so iconResIds
 * needs at least as many entries.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import us.renmeto.R;
import us.renmeto.activities.BaseActivity;

public final class LabelIconAdapter extends BaseAdapter {
    Context context;
    String labels[];
    int[] iconResIds;
    /**
     * Defaults to 0, so the first row shows as selected until setSelectedPosition is called.
     */
    int selectedPosition;

    public LabelIconAdapter(final Context cnxt, final String[] labelList, final int[] iconList) {
        context = cnxt;
        labels = labelList;
        iconResIds = iconList;
    }

    @Override
    public final int getCount() {
        return labels.length;
    }

    /**
     * Replaces both arrays without calling notifyDataSetChanged, so the caller must refresh the
     * list.
     */
    public final void setData(final String[] labelList, final int[] iconList) {
        labels = labelList;
        iconResIds = iconList;
    }

    /**
     * Only changes the field; rows already on screen keep their color until the list is redrawn.
     */
    public final void setSelectedPosition(final int pos) { selectedPosition = pos; }

    @Override
    public final Object getItem(final int i) { return labels[i]; }

    @Override
    public final long getItemId(final int i) { return i; }

    @Override
    public final View getView(final int index, final View view, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v =  inflater.inflate(R.layout.item_label_icon, parent, false);

        final TextView label = (TextView) v.findViewById(R.id.item_label);
        final ImageView icon = (ImageView) v.findViewById(R.id.item_icon);

        if (selectedPosition == index) {
            label.setTextColor(BaseActivity.accentColor);
        } else if (BaseActivity.isDarkTheme()) {
            label.setTextColor(ContextCompat.getColor(context, R.color.text_dark_theme));
        } else {
            label.setTextColor(ContextCompat.getColor(context, R.color.text_light_theme));
        }

        label.setText(labels[index]);
        icon.setImageResource(iconResIds[index]);
        return v;
    }
}
