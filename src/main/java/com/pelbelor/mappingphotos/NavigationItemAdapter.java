/*
 * Supplies drawer list rows, each inflated fresh from drawer_list_item and filled with the label
 * and icon at its position. getItem and getItemId both return the position itself.
 */
package com.pelbelor.mappingphotos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drawer rows pairing the label labels[i] with the icon icons[i]. icons must be at least as
 * long as labels.
 */
public class NavigationItemAdapter extends BaseAdapter
{
	private String[] labels;
	private int[] icons;
	/**
	 * Static, so each new adapter replaces the inflater used by every existing instance.
	 */
	private static LayoutInflater inflater = null;

	public NavigationItemAdapter(Activity context, String[] labels, int[] icons)
	{
		this.labels = labels;
		this.icons = icons;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return labels.length;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused; every call inflates a new row. A position past the end of
		// labels is logged, and the row is returned with its layout defaults.
		Holder holder = new Holder();
		View rowView;
		rowView = inflater.inflate(R.layout.drawer_list_item, null);
		holder.tv = rowView.findViewById(R.id.tv_navigation_item);
		holder.img = rowView.findViewById(R.id.iv_navigation_image);
		if (position < labels.length)
		{
			holder.tv.setText(labels[position]);
			holder.img.setImageResource(icons[position]);
		}
		else
		{
			GlobalState.getInstance().trackEvent("Exception", "Index outbound getView", "Pos " + position + " length " + labels.length);
		}
		return rowView;
	}

	private class Holder
	{
		ImageView img;
		TextView tv;
	}
}
