/*
 * Marks the observable changed before each notifyObservers call, so observers are notified without
 * a separate setChanged call.
 */
package com.belvidex.ffitness;

import java.util.Observable;

public class FragmentObserver extends Observable {

	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers();
	}

}
