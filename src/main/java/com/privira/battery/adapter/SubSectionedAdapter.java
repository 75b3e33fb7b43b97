/*
 * Builds a three-level list in which each section header is followed by its items, and each item
 * by its subitems. getCount walks every section, item and subitem count. It records each
 * position's row type in viewTypes and its {section, item, subitem} triple in positionMap. Every
 * lookup, including getView and isSectionHeader, reads only those two maps, so they hold data only
 * after getCount has run. The notify methods clear both maps.
 */
package com.privira.battery.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privira.battery.view.SubPinnedHeaderListView;

public abstract class SubSectionedAdapter extends BaseAdapter implements SubPinnedHeaderListView.SubSectionAdapter{

    /**
     * Row type codes stored in viewTypes for each position.
     */
    protected static int sectionType = 0;
    
    protected static int itemType = 1;
    
    protected static int subitemType = 2;
    
    protected SubPinnedHeaderListView listView;
    
    SubPinnedHeaderListView.SubItemClickListener subViewClickListener = null;
    
    /**
     * SparseIntArray.get returns 0 for a missing key, and 0 equals sectionType, so any unmapped
     * position looks like a header.
     */
    protected SparseIntArray viewTypes = null;
    
    // list position -> {section, item, subitem}, -1 where the row is not at that level
    protected SparseArray<int[]> positionMap = null;
    
	public SubSectionedAdapter() {
		viewTypes = new SparseIntArray();
		positionMap = new SparseArray<int[]>();
	}
	
	public abstract int getSectionCount();
	
	public abstract int getCountForSection(int section);
	
    public abstract int getSubItemCountForSectionAndItem(int section, int position);
	
	@Override
	public final int getCount() {
		// For example, take section 0 with one item that has two subitems, and section 1 with no
		// items. Position 0 is {0,-1,-1}, 1 is {0,0,-1}, 2 and 3 are {0,0,0} and {0,0,1}, and 4 is
		// {1,-1,-1}, for a total of 5.
		int count = 0;
		
		int sectionCount = getSectionCount();
		for(int i = 0; i < sectionCount; i++){
			// The header takes the current position before any of its items advance the count.
			viewTypes.put(count, sectionType);
			int[] ids = {i,-1,-1};
			positionMap.put(count, ids);
			int itemCount = getCountForSection(i);
			for(int j = 0; j < itemCount; j++){
				count++;
				viewTypes.put(count, itemType);
				int[] itemIds = {i,j,-1};
				positionMap.put(count, itemIds);
				int subViewCount = getSubItemCountForSectionAndItem(i, j);
				for(int k = 0; k < subViewCount ; k++){
					count++;
					viewTypes.put(count, subitemType);
					int[] viewIds = {i,j,k};
					positionMap.put(count, viewIds);
				}
			}
			// Steps past the section's last row, so count is both the next header's position and,
			// after the loop, the total row count.
			count++;
		}
		
		return count;
	}
	
	public abstract Object getItem(int section, int position, int positionInSection);

	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int item = getPositionInSectionForPosition(position);
		int subItem = getSubitemPositionInSectionAndItemForPosition(position);
		return getItem(section, item, subItem);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int item = getPositionInSectionForPosition(position);
		int subItem = getSubitemPositionInSectionAndItemForPosition(position);
		return getItemId(section, item, subItem);
	}

	
	public abstract long getItemId(int section, int position, int positionInSection);
	
	public int getPositionInSectionForPosition(int position) {
		int[] ids = positionMap.get(position);
		// Returns -1 for header rows and for positions getCount has not mapped.
		return ids != null? ids[1]:-1;
	}
	
	public int getSubitemPositionInSectionAndItemForPosition(int position) {
		int[] ids = positionMap.get(position);
		return ids != null? ids[2]:-1;
	}
	
	@Override
	public final int getSectionForPosition(int position) {
		int[] ids = positionMap.get(position);
		// Positions not in the map fall back to section 0.
		return ids != null? ids[0]:0;
	}

	@Override
	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);
	
	public abstract View getSubitemView(int section, int position, int subposition, View convertView, ViewGroup parent);
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A missing position reads as 0 and is drawn as a header.
		int viewType = viewTypes.get(position);
		int section;
		if (viewType == sectionType) {
			section = getSectionForPosition(position);
			return getSectionHeaderView(section, convertView, parent);
		}else if(viewType == itemType){
			return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
		}else {
			
			// Any type other than header or item is treated as a subitem.
			return getSubitemView(getSectionForPosition(position),getPositionInSectionForPosition(position), getSubitemPositionInSectionAndItemForPosition(position), convertView, parent);
		}
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		// Every section shares header view type 0.
		return 0;
	}

	@Override
	public boolean isSectionHeader(int position) {
		int viewType = viewTypes.get(position);
		return (viewType == sectionType);
	}

	public void setOnSubViewClickListener(SubPinnedHeaderListView.SubItemClickListener listener){
		subViewClickListener = listener;
	}

	public void setListView(SubPinnedHeaderListView listView) {
		this.listView = listView;
	}

    public SubPinnedHeaderListView getListView()
    {
       return listView;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
       // Both maps are emptied before observers are notified. The list's next getCount call
       // rebuilds them from the new data.
       viewTypes.clear();
       positionMap.clear();
       super.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated()
    {
       viewTypes.clear();
       positionMap.clear();
       super.notifyDataSetInvalidated();
    }
}
