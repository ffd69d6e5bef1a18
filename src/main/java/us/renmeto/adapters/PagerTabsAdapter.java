/*
 * Supplies fragment pages and tab titles for a view pager nested inside a fragment. addPage
 * records a class and title and refreshes the adapter. getItem creates a new instance of the
 * page's class by name whenever the pager asks for that position. Pages are managed by the host
 * fragment's child fragment manager, so they live inside that fragment.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public final class PagerTabsAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final ArrayList<PageInfo> pages = new ArrayList<>();

    public PagerTabsAdapter(final AppCompatActivity activity, final Fragment page) {
        // Uses the host fragment's child fragment manager, so the pages are nested in that
        // fragment and not owned by the activity.
        super(page.getChildFragmentManager());
        context = activity;
    }

    public final void addPage(final Class<?> pageClass, final String title) {
        final PageInfo info = new PageInfo(pageClass, title);
        pages.add(info);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() { return pages.size(); }

    @Override
    public final Fragment getItem(final int position) {
        final PageInfo info = pages.get(position);
        // Fragment.instantiate builds the page by class name, so each page class needs a public
        // no-argument constructor.
        return Fragment.instantiate(context, info.pageClass.getName());
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        // An out-of-range position falls back to the first title; with no pages, this throws.
        return position < pages.size() ? pages.get(position).title : pages.get(0).title;
    }

    static final class PageInfo {
        private final Class<?> pageClass;
        @SuppressWarnings("FieldCanBeLocal")
        private final int pageType;
        private final String title;

        PageInfo(final Class<?> p, final String t) {
            pageClass = p;
            pageType = 0;
            title = t;
        }
    }
}
