package com.ixmelia.doting.pickerview.lib;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * @return the count of items (&gt; 0)
	 */
	public int getItemsCount();

	/**
	 * Maximum item length, alongside the count above; getItem may return null for an index.
	 */
	public int getMaximumLength();
	
	/**
	 * Returns the wheel item by index
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
}
