/*
 * Keeps PT payments in memory in one lazily created shared instance: a flat list of loose
 * reservations and lists of other reservations grouped by an integer id. removeSingletonInstance
 * drops that instance, so the next getSingletonInstance call starts empty.
 */
package com.belvidex.ffitness.library.ptInfo;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

public class ListLooseReservations {
	private ArrayList<PtPayment> looseReservations;
	private HashMap<Integer, ArrayList<PtPayment>> otherReservations;
	
	private static ListLooseReservations singletonInstance = null;
	
	
	@SuppressLint("UseSparseArrays")
	public ListLooseReservations()
	{
		this.looseReservations = new ArrayList<PtPayment>();
		this.otherReservations = new HashMap<Integer, ArrayList<PtPayment>>();
	}
	
	public static ListLooseReservations getSingletonInstance()
    {
        if (singletonInstance == null)
        {
        	singletonInstance = new ListLooseReservations();
        }
		return singletonInstance;
        
    }
	
	public static void removeSingletonInstance()
	{
		singletonInstance = null;
	}

	
	
	public void addLooseReservation (PtPayment ptPayment){
		this.looseReservations.add(ptPayment);
		
	}
	
	/**
	 * Returns the stored list itself, so changes by the caller show up here.
	 */
	public ArrayList<PtPayment> getLooseReservations(){
		return this.looseReservations;
		
	}
	
	/**
	 * The list for an id is created with its first payment.
	 */
	public void addOtherReservation (Integer id, PtPayment ptPayment){
		if (otherReservations.containsKey(id) == false){
			this.otherReservations.put(id, new ArrayList<>());
		}
		this.otherReservations.get(id).add(ptPayment);
		
	}
	
	/**
	 * Returns null for an id never added.
	 */
	public  ArrayList<PtPayment> getOtherReservations (Integer id){
		return otherReservations.get(id);
	}
	
	
	
}
