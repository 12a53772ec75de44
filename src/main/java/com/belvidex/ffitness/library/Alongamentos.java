/*
 * Adds three text fields to SubPlanoTreino, readable only through getters; no constructor or
 * setter here fills them.
 */
package com.belvidex.ffitness.library;

public class Alongamentos extends SubPlanoTreino {

	private String musculoAgonista;
	private String series;
	private String tempo;

	public String getMusculoAgonista() {
		return musculoAgonista;
	}

	public String getSeries() {
		return series;
	}

	public String getTempo() {
		return tempo;
	}
}
