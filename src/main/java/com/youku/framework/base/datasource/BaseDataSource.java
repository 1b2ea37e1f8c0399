/*
 * Supplies the item count, the items and the view types that a list view asks for.
 */
package com.youku.framework.base.datasource;

/**
 * <pre>
 *      包含了View 会使用到的所有数据.
 * </pre>
 * 
 */
public interface BaseDataSource {
	
	public int getCount();
	
	public Object getItem(int position);
	
	public int getViewTypeCount();
	
	public int getItemViewType(int position);
	
	
}
