package com.w3i.offerwall.manager;

/**
 * Holds the SDK's shared data and selected currency managers; release() drops them.
 */
public class ManagementService {

	private static ManagementService instance;

	private PublisherSharedDataManager publisherSharedDataManager;
	private SelectedCurrencyManager selectedCurrencyManager;

	private ManagementService() {
	}

	public static synchronized ManagementService getInstance() {
		if (instance == null) {
			instance = new ManagementService();
		}
		return instance;
	}

	public PublisherSharedDataManager getPublisherSharedDataManager() {
		return publisherSharedDataManager;
	}

	public void setPublisherSharedDataManager(PublisherSharedDataManager manager) {
		publisherSharedDataManager = manager;
	}

	public SelectedCurrencyManager getSelectedCurrencyManager() {
		return selectedCurrencyManager;
	}

	public void setSelectedCurrencyManager(SelectedCurrencyManager manager) {
		selectedCurrencyManager = manager;
	}

	/**
	 * Drops both managers; the next use of either starts a fresh one.
	 */
	public void release() {
		if (selectedCurrencyManager != null) {
			selectedCurrencyManager.release();
		}
		selectedCurrencyManager = null;
		publisherSharedDataManager = null;
	}
}
