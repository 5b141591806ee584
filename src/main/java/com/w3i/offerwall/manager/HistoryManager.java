package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.GetOfferHistoryResponseData;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Holds the pages of the offer history that the server sent.
 */
public class HistoryManager extends ItemManager<GetOfferHistoryResponseData> {

	private static HistoryManager instance;

	private HistoryManager() {
	}

	public static synchronized HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	/**
	 * Orders the history by the priority of each entry's ConversionStatus, pending first; entries
	 * of one status keep their order.
	 */
	public static void sortByStatus() {
		Collections.sort(getInstance().getItems(), new Comparator<GetOfferHistoryResponseData>() {
			@Override
			public int compare(GetOfferHistoryResponseData a, GetOfferHistoryResponseData b) {
				return a.getStatus().getPriority() - b.getStatus().getPriority();
			}
		});
	}

	/**
	 * @param clickDate the server's "/Date(milliseconds)/"
	 * @return the date and time in a readable form, or the input as it is when it has no number
	 */
	public static String calculateDate(String clickDate) {
		if (clickDate == null) {
			return "";
		}
		try {
			String millis = clickDate.substring(clickDate.indexOf('(') + 1, clickDate.indexOf(')'));
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(Long.parseLong(millis)));
		} catch (Exception e) {
			return clickDate;
		}
	}
}
