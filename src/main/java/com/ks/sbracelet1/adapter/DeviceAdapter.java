/*
 * Backs a list of found bracelets, each row a map whose device_name entry is shown, with a tick
 * visible only on the row at selectPos. Both setters replace state and call notifyDataSetChanged
 * so the list redraws at once.
 */
package com.ks.sbracelet1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ks.sbracelet1.R;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索到的手环列表，选中的一行打勾
 */
public class DeviceAdapter extends BaseAdapter {

	private List<HashMap<String, String>> data;
	private LayoutInflater inflater;
	/** 选中的行，-1为未选中 **/
	private int selectPos = -1;

	public DeviceAdapter(List<HashMap<String, String>> data, Context context) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectePos(int selectPos) {
		this.selectPos = selectPos;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the backing list; null shows an empty list because getCount checks for it.
	 */
	public void notifymDataSetChanged(List<HashMap<String, String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item_device, parent, false);
		}
		((TextView) convertView.findViewById(R.id.manage_device_content)).setText(data.get(position).get("device_name"));
		// INVISIBLE rather than GONE keeps the tick's space in unselected rows.
		convertView.findViewById(R.id.manage_device_select).setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
