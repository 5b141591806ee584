package com.w3i.offerwall.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items that the server sends page by page.
 */
public class ItemManager<T> {

	private final List<T> items = new ArrayList<T>();
	private boolean more = false;
	private int pages = 0;

	/**
	 * @return the items of every page added so far
	 */
	public List<T> getItems() {
		return items;
	}

	/**
	 * @return true when the server has more pages
	 */
	public boolean hasMore() {
		return more;
	}

	/**
	 * @return the number of the page to ask for next, from 1
	 */
	public int getNextPage() {
		return pages + 1;
	}

	/**
	 * Adds the next page.
	 */
	public void addPage(List<T> page, boolean hasMore) {
		if (page != null) {
			items.addAll(page);
		}
		more = hasMore;
		pages++;
	}

	public void clear() {
		items.clear();
		more = false;
		pages = 0;
	}
}
