/*
 * Feeds a list view of installed apps, showing name and version, size and date, a checkbox, an
 * info button and an icon. items is the list on screen. The first filter copies it into
 * originalItems so later queries search the full set, and setItems drops that copy. Selection
 * lives on the AppInfo objects: checkbox changes write into them and notify actionListener, and
 * the select, count and size methods read them back. Icons come from a ScaledImageLoader keyed by
 * source path or package name. Sizes come from a hidden PackageManager method called by
 * reflection, whose results are posted to the main thread and then redrawn.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.renmeto.R;
import us.renmeto.activities.BaseActivity;
import us.renmeto.utils.DeviceUtils;
import us.renmeto.imageloader.DiskCache;
import us.renmeto.imageloader.ScaledImageLoader;
import us.renmeto.listener.AppActionListener;
import us.renmeto.model.AppInfo;

public final class AppListAdapter extends BaseAdapter implements Filterable {
    protected ScaledImageLoader imageLoader;
    protected List<AppInfo> items, originalItems;
    protected AppActionListener actionListener;
    protected int layoutId;
    private boolean showCheckboxes = true;
    private boolean useAltIcon = false;
    protected int textColor;

    public AppListAdapter(final AppCompatActivity activity, final AppActionListener aL, final int layoutResourceId) {
        // Icons are scaled to the platform app icon size and cached on disk under "icons".
        imageLoader = new ScaledImageLoader(activity, activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
        imageLoader.initDiskCache(activity.getSupportFragmentManager(), new DiskCache.CacheConfig(activity, "icons"));
        actionListener = aL;
        layoutId = layoutResourceId;
        items = new ArrayList<>();
    }

    /**
     * The flag pauses icon loading; the lists set it while they fling, so icons load at rest.
     */
    public final void setImageEnabled(final boolean status) {
        if (imageLoader != null) { imageLoader.setPauseWork(status); }
    }

    public final void hideCheckboxes() { showCheckboxes = false; }

    /**
     * Sorts the current list in place. While a filter is active, only the filtered list is
     * reordered and originalItems keeps its order.
     */
    public final void sortItems(final Comparator<AppInfo> comparator) {
        if (items != null) {
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Selection changes act only on items, so while filtered, hidden apps keep their selection.
     */
    public final void deselectAll() {
        for (final AppInfo a : items) { a.setSelected(false); }
        notifyDataSetChanged();
    }

    public final void selectUnlocked() {
        // Locked apps are left as they were; a locked app that is already selected stays selected.
        for (final AppInfo a : items) { if (!a.isLocked()) { a.setSelected(true); } }
        notifyDataSetChanged();
    }

    public final void selectAll() {
        for (final AppInfo a : items) { a.setSelected(true); }
        notifyDataSetChanged();
    }

    public final void removeAt(final int position) {
        // Positions past the end are ignored, but a negative position is passed to remove and
        // throws.
        if (items != null && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() { return items == null ? 0 : items.size(); }

    /**
     * Clamps out-of-range positions: with 5 items, 7 becomes 4 and -2 becomes 0. On an empty list
     * the position becomes -1 and get throws.
     */
    public final AppInfo getItemAt(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= getCount()) {
            position = getCount() - 1;
        }
        return items.get(position);
    }

    @Override
    public final Object getItem(final int position) { return getItemAt(position); }

    /**
     * Ids are just positions, so they change whenever rows are removed, sorted or filtered.
     */
    @Override
    public final long getItemId(final int position) { return position; }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; its view lookups are cached
        // in a ViewHolder in the tag.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.detailView = (TextView) convertView.findViewById(R.id.app_details);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.app_check);
            holder.infoButton = (ImageButton) convertView.findViewById(R.id.app_info);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (items.size() > 0) {
            final AppInfo app = items.get(position);

            if (showCheckboxes) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The listener is replaced before setChecked. A recycled checkbox would otherwise fire
            // the previous row's listener and write this row's state into the wrong AppInfo.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    app.setSelected(isChecked);
                    if (actionListener != null) { actionListener.onSelectionChanged(); }
                }
            });
            holder.checkBox.setChecked(app.isSelected());

            // highlighted apps use the accent color, the rest follow the theme
            if (app.isHighlighted()) {
                // textColor is a field used as scratch space and is rewritten for every bound row.
                textColor = BaseActivity.accentColor;
            } else {
                if (BaseActivity.isDarkTheme()) {
                    textColor = Color.WHITE;
                } else {
                    textColor = Color.BLACK;
                }
            }

            holder.nameView.setTextColor(textColor);
            holder.detailView.setTextColor(textColor);

            final String name = app.getLabel() + " V" + app.getVersionName();
            holder.nameView.setText(name);
            // Until loadPackageSize fills in a size, the row shows "0 KB".
            if (app.getSizeText() == null) {
                holder.detailView.setText("0 KB" + "   " + app.getDateText());
            } else {
                holder.detailView.setText(app.getSizeText() + "   " + app.getDateText());
            }
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The item is read again at click time, so a list change after binding yields
                    // whatever now sits at that position.
                    if (actionListener != null) { actionListener.onInfoClick(v, items.get(position), position); }
                }
            });

            if (imageLoader != null) {
                // Alternate icons are keyed by package name instead of icon path; enableAltIcons
                // switches the loader to the installed packages' icons.
                if (!useAltIcon) {
                    imageLoader.loadImage(app.getSourceDir(), holder.iconView);
                } else {
                    imageLoader.loadImage(app.getPackageName(), holder.iconView);
                }
            }
        }

        return convertView;
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not call notifyDataSetChanged. Clearing
     * originalItems makes the next filter take a fresh copy of the new list.
     */
    public final void setItems(final List<AppInfo> newItems) {
        items = newItems;
        originalItems = null;
    }

    public final void enableAltIcons() {
        useAltIcon = true;
        if (imageLoader != null) {
            imageLoader.useApplicationIcons();
        }
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                final List<AppInfo> results = new ArrayList<>();
                if (items == null) {
                    filterResults.count = results.size();
                    filterResults.values = results;
                } else {
                    if (originalItems == null) {
                        // The copy is taken once, so narrowing and then widening a query still
                        // searches every app. For example, with Mail, Maps and Notes, the query
                        // "ma" gives Mail and Maps, and then "n" finds Notes in the copy.
                        originalItems = new ArrayList<>(items);
                    }
                    if (constraint != null && constraint.length() != 0) {
                        // A case-insensitive substring match on the label only.
                        final CharSequence query = constraint.toString().toLowerCase();
                        for (int i = 0; i < originalItems.size(); i++) {
                            final AppInfo a = originalItems.get(i);
                            if (a.getLabel().toLowerCase().contains(query.toString().toLowerCase())) {
                                results.add(a);
                            }
                        }
                        filterResults.count = results.size();
                        filterResults.values = results;
                    } else {
                        filterResults.count = originalItems.size();
                        // An empty query publishes originalItems itself. From then on items and
                        // originalItems are the same list, so removing or sorting changes both.
                        filterResults.values = originalItems;
                    }
                }

                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                items = (List<AppInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Counts only the visible items, so selected apps hidden by a filter are not included.
     */
    public final int getSelectedCount() {
        int count = 0;
        if (items != null) {
            for (final AppInfo a : items) {
                if (a.isSelected()) { count++; }
            }
        }
        return count;
    }

    public final List<AppInfo> getItems() {
        return items;
    }

    /**
     * Clears the lists in place. Because setItems keeps the caller's list, that list is emptied
     * too.
     */
    public final void clearItems() {
        if (items != null) { items.clear(); }
        if (originalItems != null) { originalItems.clear(); }
        notifyDataSetChanged();
    }

    /**
     * Each selected app starts its own asynchronous query, and the sizes appear as results arrive.
     */
    public final void loadSelectedSizes(final Context context) {
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            if (items.get(i).isSelected()) { loadPackageSize(items.get(i), context); }
        }
    }

    public final void loadSizeAt(final int pos, final AppCompatActivity activity) {
        // Only the upper bound is checked, so a negative position throws.
        if (pos < items.size()) {
            loadPackageSize(items.get(pos), activity);
        }
    }

    public final void removeItem(final AppInfo info) {
        if (items != null) {
            // Does not notify, so the list on screen updates only on the next
            // notifyDataSetChanged.
            items.remove(info);
        }
    }

    // getPackageSizeInfo is a hidden API, so it is called through reflection
    private void loadPackageSize(final AppInfo app, final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        Method getPackageSizeInfo;
        try {
            // The method is looked up on the runtime class of the PackageManager. If the lookup or
            // the call fails, the stack trace is printed and the app's size stays unset.
            getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(packageManager, app.getPackageName(), new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) throws RemoteException {
                    // The observer is called on a binder thread; the row and the list change on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed query or missing stats leave the size unchanged and skip
                            // the redraw.
                            if (succeeded && stats != null) {
                                if (DeviceUtils.supportsExternalSizes()) {
                                    // Where external sizes are supported, all six byte counts are
                                    // summed; otherwise only code, data and cache are. For
                                    // example, 10 MB of code, 2 MB of data and 1 MB of cache give
                                    // 13 MB.
                                    app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize);
                                    app.setSizeText(Formatter.formatFileSize(context, stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCacheSize + stats.externalCodeSize + stats.externalDataSize));
                                } else {
                                    app.setSize((double) stats.codeSize + stats.dataSize + stats.cacheSize);
                                    app.setSizeText(Formatter.formatFileSize(context, stats.codeSize + stats.dataSize + stats.cacheSize));
                                }
                                // The redraw runs on the main thread through the posted Runnable.
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView detailView;
        public CheckBox checkBox;
        public ImageButton infoButton;
    }
}
