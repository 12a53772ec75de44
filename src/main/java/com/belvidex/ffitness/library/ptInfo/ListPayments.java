package com.belvidex.ffitness.library.ptInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one shared instance of the payments of each PT period, by idClientesPeriodosSessoes.
 */
public class ListPayments {

	private HashMap<Integer, ArrayList<PtPayment>> payments = new HashMap<Integer, ArrayList<PtPayment>>();
	private static ListPayments singletonInstance = null;

	public static ListPayments getSingletonInstance() {
		if (singletonInstance == null) {
			singletonInstance = new ListPayments();
		}
		return singletonInstance;
	}

	public static void removeSingletonInstance() {
		singletonInstance = null;
	}

	public void addPayment(Integer idClientesPeriodosSessoes, PtPayment ptPayment) {
		getPayments(idClientesPeriodosSessoes).add(ptPayment);
	}

	/** The period's payments; an empty list for a period with none. */
	public ArrayList<PtPayment> getPayments(Integer idClientesPeriodosSessoes) {
		if (!payments.containsKey(idClientesPeriodosSessoes)) {
			payments.put(idClientesPeriodosSessoes, new ArrayList<PtPayment>());
		}
		return payments.get(idClientesPeriodosSessoes);
	}
}
