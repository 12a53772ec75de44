package com.belvidex.ffitness.library;

public class TreinoFuncional extends ExercicioComCarga {

	private String observacoes;

	public String getObservacoes() {
		return observacoes;
	}
}
