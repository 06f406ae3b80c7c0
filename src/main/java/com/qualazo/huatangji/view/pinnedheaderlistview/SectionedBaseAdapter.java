/*
 * Flattens a two-level list of sections and items into the single position range a ListView
 * adapter needs, with one header row in front of each section's items. getCount sums each
 * section's item count plus one. Every position-based BaseAdapter method first maps the flat
 * position to a section and an in-section index by walking the sections from the start, then calls
 * the matching section-based abstract method. Header rows get index -1 and have no item or id, and
 * their view types are numbered after all item view types, so headers and items never share a
 * recycled view.
 */
package com.qualazo.huatangji.view.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分段的adapter：列表里依次是 第0段的头、第0段的各项、第1段的头、……
 * 子类给出段数、每段项数、项与段头的View；本类把列表位置换算成(段, 段内位置)。
 * 段头的段内位置为-1。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    /**
     * Marker for a header row; real item indexes start at 0, so -1 cannot collide with one.
     */
    private static final int HEADER_POSITION = -1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Item view types must lie in 0 to getItemViewTypeCount()-1, because header types are shifted
     * up by that count in getItemViewType(int).
     */
    public int getItemViewType(int section, int position) {
        return 0;
    }

    public int getItemViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            // The +1 counts the section's header row; e.g. sections of 2 and 3 items give 3 + 4 =
            // 7 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        // A position past the last row maps to section getSectionCount() with index -1, so either
        // check returns null instead of calling the subclass with an out-of-range section.
        if (positionInSection == HEADER_POSITION || section >= getSectionCount()) {
            return null;
        }
        return getItem(section, positionInSection);
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection == HEADER_POSITION || section >= getSectionCount()) {
            return -1;
        }
        return getItemId(section, positionInSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection == HEADER_POSITION) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, positionInSection, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = getPositionInSectionForPosition(position);
        if (positionInSection == HEADER_POSITION) {
            // Header types are offset past the item types: with 2 item types, header type 0
            // becomes 2, which stays below getViewTypeCount() = 2 + header type count.
            return getItemViewTypeCount() + getSectionHeaderViewType(section);
        }
        return getItemViewType(section, positionInSection);
    }

    @Override
    public int getViewTypeCount() {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    /**
     * 位置所在的段。超出最后一项的位置算作下一段（getSectionCount()）的段头。
     */
    public int getSectionForPosition(int position) {
        // Linear scan from section 0, one getCountForSection call per section until the hit;
        // getView and the other mappers call this and getPositionInSectionForPosition, so each
        // position is scanned twice.
        int sectionStart = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            int sectionEnd = sectionStart + getCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                return i;
            }
            sectionStart = sectionEnd;
        }
        return sectionCount;
    }

    /**
     * 位置在段内的序号；段头为-1
     */
    public int getPositionInSectionForPosition(int position) {
        int sectionStart = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            int sectionEnd = sectionStart + getCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                // The header sits at sectionStart and gives -1, the first item gives 0; e.g. with
                // 2 items in section 0, position 3 is section 1's header: sectionStart 3, result 3
                // - 3 - 1 = -1.
                return position - sectionStart - 1;
            }
            sectionStart = sectionEnd;
        }
        // Out-of-range positions count as headers, matching getSectionForPosition returning
        // getSectionCount() for them.
        return HEADER_POSITION;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == HEADER_POSITION;
    }
}
