/*
 * Converts flat list positions into a section number and an index within that section, so
 * subclasses deal only with section counts, item counts, items, ids and views. A header row
 * reports index -1 and is sent to getSectionHeaderView, while item rows go to getItemView. Each
 * lookup scans the sections from the first one onward, and the section count, per-section counts
 * and position results are memoized in sparse arrays. After the data changes, notifyDataSetChanged
 * or notifyDataSetInvalidated must be called, since both clear those caches before the list
 * rebinds.
 */
package com.privira.battery.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privira.battery.view.PinnedHeaderListView;

/**
 * Adapter for a list split into sections. Every section takes one header row
 * followed by its items; counts and position lookups are cached until the data changes.
 */
public abstract class SectionedListAdapter extends BaseAdapter implements PinnedHeaderListView.SectionAdapter
{
   /**
    * Maps a list position to its section index.
    */
   private SparseArray<Integer> sectionPositionCache = new SparseArray<Integer>();
   /**
    * Maps a list position to its index within the section, with -1 for a header row.
    */
   private SparseArray<Integer> positionInSectionCache = new SparseArray<Integer>();
   /**
    * Maps a section to its item count, not counting the header.
    */
   private SparseArray<Integer> countForSectionCache = new SparseArray<Integer>();
   private int cachedCount = -1;
   private int cachedSectionCount = -1;
   /**
    * With the defaults, items use type 1 and headers use 2, since a header's type is
    * getItemViewTypeCount() plus the header's own type (2 + 0). getViewTypeCount then reports 3.
    */
   private static int defaultItemViewType = 1;
   private static int sectionHeaderType = 0;
   
   protected PinnedHeaderListView.OnSubViewClickListener headerClickListener = null;
   
   public abstract int getSectionCount();

   private int getCachedSectionCount()
   {
      // -1 means not yet known. Any value of 0 or more, including zero sections, is reused until
      // the caches are cleared.
      if(cachedSectionCount >= 0)
              return cachedSectionCount;
      cachedSectionCount = getSectionCount();
      return cachedSectionCount;
   }
   
   public abstract int getCountForSection(int section);
   
   private int getCachedCountForSection(int section)
   {
      Integer c = countForSectionCache.get(section);
      if(c == null)
      {
         c = getCountForSection(section);
         countForSectionCache.put(section, c);
      }
   
      return c;
   }
   
   @Override
   public final int getCount()
   {
      // Each section adds its items plus one header. For example, sections of 2 and 3 items give
      // (2+1) + (3+1) = 7 rows.
      int c = 0;
      int sectionCount = getCachedSectionCount();                  
      for(int i = 0; i < sectionCount; i++)
              c += getCachedCountForSection(i) + 1;
      cachedCount = c;
      return c;
   }

   public abstract Object getItem(int section, int position);

   @Override
   public final Object getItem(int position)
   {
      // For a header position, the subclass is asked for the item at index -1.
      int sectionIndex = getSectionForPosition(position);
      return getItem(sectionIndex, getPositionInSectionForPosition(position));      
   }

   public abstract long getItemId(int section, int position);

   @Override
   public final long getItemId(int position)
   {
      int section = getSectionForPosition(position);
      return getItemId(section, getPositionInSectionForPosition(position));      
   }

   public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

   @Override
   public final int getItemViewType(int position)
   {
      // Header types are shifted past the item types so the two ranges never collide.
      if(isSectionHeader(position))
              return getItemViewTypeCount() + getSectionHeaderViewType(getSectionForPosition(position));
      int section = getSectionForPosition(position);
      return getItemViewType(section, getPositionInSectionForPosition(position));
   }
   
   public int getItemViewTypeCount()
   {
      return 2;
   }
    
   public int getItemViewType(int section, int position)
   {   
      return defaultItemViewType;
   }
   
   @Override
   public final int getViewTypeCount()
   {
      return getItemViewTypeCount() + getSectionHeaderViewTypeCount();
   }
   
   public int getSectionHeaderViewTypeCount()
   {      
      return 1;
   }
   
   @Override
   public int getSectionHeaderViewType(int section)
   {      
      return sectionHeaderType;
   }

   public int getPositionInSectionForPosition(int position)
   {
      Integer p = positionInSectionCache.get(position);
      if(p != null)
              return p;

      int sectionCount = getCachedSectionCount();
      // offset is where the current section's header sits. It moves by one for the header and by
      // the section size, so the section spans offset through offset + size. For example, with
      // sizes 2 and 3, position 5 is in section 1 (offset 3) at index 5 - 3 - 1 = 1, and position
      // 3 gives -1, its header.
      for(int i = 0, offset = 0; i < sectionCount; i++, offset += 1)
      {
              int size = getCachedCountForSection(i);
              if(position >= offset && position < offset + size + 1)
              {
                      p = position - offset - 1;
                      positionInSectionCache.put(position, p);
                      return p;
              }

              offset += size;
      }

      // A position past the last row returns 0 and is not cached.
      return 0;
   }

   /* (non-Javadoc)
 * @see com.privira.battery.view.PinnedHeaderListView.SectionAdapter#getSectionForPosition(int)
 */
   @Override
   public final int getSectionForPosition(int position)
   {
      Integer p = sectionPositionCache.get(position);
      if(p != null)
              return p;

      int sectionCount = getCachedSectionCount();
      for(int i = 0, offset = 0; i < sectionCount; i++, offset += 1)
      {
              int size = getCachedCountForSection(i);
              if(position >= offset && position < offset + size + 1)
              {
                      sectionPositionCache.put(position, i);
                      return i;
              }

              offset += size;
      }

      // A position past the last row is reported as section 0 and is not cached.
      return 0;
   }

   /* (non-Javadoc)
 * @see com.privira.battery.view.PinnedHeaderListView.SectionAdapter#getSectionHeaderView(int, android.view.View, android.view.ViewGroup)
 */
   @Override
   public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

   @Override
   public final View getView(int position, View convertView, ViewGroup parent)
   {
      if(isSectionHeader(position))
      {
         return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
      }

      return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
   }


   /* (non-Javadoc)
 * @see com.privira.battery.view.PinnedHeaderListView.SectionAdapter#isSectionHeader(int)
 */
   @Override
   public final boolean isSectionHeader(int position)
   {
      // This is not memoized. It rescans the section offsets on every call, using only the cached
      // counts.
      int sectionCount = getCachedSectionCount();
      for(int i = 0, offset = 0; i < sectionCount; i++, offset += 1)
      {
              if(position == offset)
              {
                      return true;
              }
              else if(position < offset)
              {
                      // The position was skipped over, so it lies inside the previous section's
                      // items.
                      return false;
              }

              offset += getCachedCountForSection(i);
      }
      
      return false;
   }
   
   @Override
   public void notifyDataSetChanged()
   {
      // The caches are cleared before notifying, so the views rebuilt by observers read the new
      // counts.
      sectionPositionCache.clear();
      positionInSectionCache.clear();
      countForSectionCache.clear();
      cachedCount = -1;
      cachedSectionCount = -1;
      super.notifyDataSetChanged();
   }
   
   @Override
   public void notifyDataSetInvalidated()
   {
      sectionPositionCache.clear();
      positionInSectionCache.clear();
      countForSectionCache.clear();
      cachedCount = -1;
      cachedSectionCount = -1;
      super.notifyDataSetInvalidated();
   }
}
