/*
 * Serves an array to the wheel. getItem goes through getItemText, so a subclass that overrides
 * getItemText changes what the wheel shows. An index outside the array or a null entry reads as
 * null, and the wheel's onDraw skips it.
 */
package com.dialog.timeView.wheelview.adapters;

import android.content.Context;

import com.dialog.timeView.wheelview.WheelAdapter;

/**
 * 数组滚轮适配器；子类可重写getItemText、getItemsCount（可为Integer.MAX_VALUE）
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	protected Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length && items[index] != null) {
			return items[index].toString();
		}
		return null;
	}

	/**
	 * 当前项的位置，由子类按它的滚轮返回
	 */
	public int getItemIndex() {
		return 0;
	}

	@Override
	public String getItem(int index) {
		CharSequence text = getItemText(index);
		return text == null ? null : text.toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		// Longest toString length among the non-null items; 0 for an empty array.
		int max = 0;
		for (T item : items) {
			if (item != null) {
				max = Math.max(max, item.toString().length());
			}
		}
		return max;
	}
}
