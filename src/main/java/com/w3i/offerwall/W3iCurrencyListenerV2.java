package com.w3i.offerwall;

import com.w3i.offerwall.business.Balance;

import java.util.List;

/**
 * Hears the balances a redeem credited, with the redeem's transaction id.
 */
public interface W3iCurrencyListenerV2 extends W3iListener {

	public void onRedeem(String transactionId, List<Balance> balances);
}
