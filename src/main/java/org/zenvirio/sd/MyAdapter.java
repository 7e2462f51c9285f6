/*
 * Backs a list view with rows of text taken from each map's "listStr" entry, and keeps one
 * selected position that is drawn blue while every other row is transparent. The selection can be
 * set directly or moved up and down by one within the list bounds, and each move refreshes the
 * views.
 */
package org.zenvirio.sd;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

import org.melnovio.io.R;

public class MyAdapter extends BaseAdapter
{
	
	//控制item背景颜色变化
	private int selectItem=-1;
	
	private LayoutInflater mInflater;
	private List<HashMap<String,String>> m_data;
	public MyAdapter(Context context,List<HashMap<String,String>> data)
	{
		mInflater=LayoutInflater.from(context);
		m_data=data;
	}
	public int getCount() 
	{
		return m_data.size();
	}
	public Object getItem(int position) 
	{
		return m_data.get(position);
	}
	public long getItemId(int position) 
	{
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// Reuses the recycled row and its holder, so the text view lookup runs once per inflated
		// row.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_dishes_detail, null);
			holder.textLine=convertView.findViewById(R.id.list_Str);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.textLine.setText(m_data.get(position).get("listStr"));
		// The background is set in both branches because a recycled row may still carry the blue
		// of an earlier selection.
		if(position == selectItem)
			convertView.setBackgroundColor(Color.BLUE);
		else
			convertView.setBackgroundColor(Color.TRANSPARENT);
		return convertView;
	}
	
	public void setSelectItem(int id)
	{
		selectItem=id;
	}
	public int getSelectItem()
	{
		return selectItem;
	}
	public int setSelectUp()
	{
		// Stops at 0 so the selection never goes negative; from 0 it stays 0, but the list is
		// still refreshed.
		if(selectItem>0)
			--selectItem;
		notifyDataSetChanged();
		return selectItem;
	}
	public int setSelectDown()
	{
		if(selectItem<m_data.size()-1)
			++selectItem;
		notifyDataSetChanged();
		return selectItem;
	}
}
