package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

/**
 * Hears the balances a redeem credited.
 */
public interface W3iCurrencyListener extends W3iListener {

	public void onRedeem(List<Balance> balances);
}
