/*
 * Callback pair reporting when an item position becomes selected or deselected.
 */
package com.belnevia.listener;

public interface IndexListener {
	void onSelected(int position);
	void onDeselected(int position);
}
