package com.belvidex.ffitness.library.tokenObserver;

public interface Subject {
	void registerObserver(TokenObserver o);
}
