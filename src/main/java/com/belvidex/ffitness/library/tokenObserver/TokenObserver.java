package com.belvidex.ffitness.library.tokenObserver;

/** A screen waiting for a new access token: res is 1 when one is stored, anything else when none could be had. */
public interface TokenObserver {
	void onTokenChange(Integer res);
}
