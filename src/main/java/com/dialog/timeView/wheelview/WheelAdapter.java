package com.dialog.timeView.wheelview;

/**
 * Supplies the wheel's items by index; valid indices run from 0 to getItemsCount() minus one.
 */
public interface WheelAdapter {
    /**
     * 获取第index个item的数据.
     * 
     * @param index
     *            要获取数据的item索引.
     * @return item的数据.
     */
    String getItem(int index);
    
    /**
     * 获取item的个数.
     * 
     * @return Wheel中的item个数.
     */
    int getItemsCount();
    
    /**
     * 获取最大的item长度.
     * 
     * @return item的最长长度.
     */
    int getMaximumLength();
}
