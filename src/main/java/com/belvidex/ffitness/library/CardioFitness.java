/*
 * Adds four text fields to SubPlanoTreino, readable only through getters; nothing in this class
 * sets them, and getFCT returns the fct field.
 */
package com.belvidex.ffitness.library;

public class CardioFitness extends SubPlanoTreino {

	private String tempo;
	private String velocidade;
	private String inclinacaoNivel;
	private String fct;

	public String getTempo() {
		return tempo;
	}

	public String getVelocidade() {
		return velocidade;
	}

	public String getInclinacaoNivel() {
		return inclinacaoNivel;
	}

	public String getFCT() {
		return fct;
	}
}
