/*
 * Holds one list row's TextView and ImageView plus the FileListAdapter it was created for; the
 * view fields are package-private and start null.
 */
package com.syririx.nine.shouxie;

import android.widget.ImageView;
import android.widget.TextView;

/********************************************************************************
 * <p>
 * ItemViewHolder
 * <p>
 * 列表项视图持有者。
 * </p>
 ********************************************************************************
 */
final class ItemViewHolder 
{
	TextView text;
	ImageView icon;
	
	// 私有的外部文件适配器引用
	private FileListAdapter owner;
	
	ItemViewHolder(FileListAdapter owner)
	{
		this.owner = owner;		
	}	
}
