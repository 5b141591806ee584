package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.PublisherCurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the selected currency by the user
 */
public class SelectedCurrencyManager {

    /** Selected currency index */
    private int selectedIndex = 0;

    /** Publisher Currencies list for current application */
    private List<PublisherCurrency> currencies = new ArrayList<PublisherCurrency>();

    /**
     * Prevent instantiation from outside
     */
    private SelectedCurrencyManager() {
        // private contrustor, singleton cannot be instantiated from outside
    }

    /**
     * Get single instance
     * 
     * @return single instance
     */
    public synchronized static SelectedCurrencyManager getInstance() {
        // This follows the same pattern as PublisherSharedDataManager. The instance lives in
        // ManagementService, and whenever that service holds none, a new one with index 0 and an
        // empty list replaces it.
        SelectedCurrencyManager instance = ManagementService.getInstance().getSelectedCurrencyManager();
        if (instance == null) {
            instance = new SelectedCurrencyManager();
            ManagementService.getInstance().setSelectedCurrencyManager(instance);
        }

        return instance;
    }

    /**
     * Set Currencies
     * 
     * @param currencies  
      *            List of PublisherCurrency
     */
    public void setCurrencies(final List<PublisherCurrency> currencies) {
        // The caller's list itself is kept, not a copy, so later changes to it show here and
        // release() clears it. A null list makes every other method throw.
        this.currencies = currencies;
    }

    /**
     * Returns a new list containing the currencies
     * 
     * @return List of PublisherCurrency
     */
    public List<PublisherCurrency> getCurrencies() {
        return new ArrayList<PublisherCurrency>(currencies);
    }

    /**
     * Returns the index of the selected currency
     * 
     * @return int - the index
     */
    public int getSelectedCurrencyIndex() {
        return selectedIndex;
    }

    /**
     * Returns the selected currency
     * 
     * @return PublisherCurreny
     */
    public PublisherCurrency getSelectedCurrency() {
        // selectedIndex is never checked against the list, so an empty list or a stale index
        // throws IndexOutOfBoundsException.
        return currencies.get(selectedIndex);
    }

    /**
     * Returns the default currency
     * 
     * @return PublisherCurreny
     */
    public PublisherCurrency getDefaultCurrency() {
        // With no default flagged, the first entry is returned; an empty list throws.
        for (PublisherCurrency pc : currencies) {
            if (pc.getIsDefault()) {
                return pc;
            }
        }

        // just in case return first
        return currencies.get(0);
    }

    /**
     * Returns the index of the default currency
     * 
     * @return int - the index
     */
    public int getDefaultCurrencyIndex() {
        // Unlike getDefaultCurrency, this returns 0 even for an empty list.
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).getIsDefault()) {
                return i;
            }
        }

        // just in case return first
        return 0;
    }

    /**
     * Sets the index of the selected currency
     * 
     * @param index  
      *            int - the index
     */
    public void setSelectedCurrencyIndex(final int index) {
        selectedIndex = index;
    }

    /**
     * Returns the currency at the given index
     * 
     * @param index  
      *            int of the currency to be returned
     * @return PublisherCurreny
     */
    public PublisherCurrency getCurrencyAt(final int index) {
        return currencies.get(index);
    }

    /**
     * Release resources
     */
    public void release() {
        // The list is cleared in place, but selectedIndex is left as it was.
        currencies.clear();
    }

}
