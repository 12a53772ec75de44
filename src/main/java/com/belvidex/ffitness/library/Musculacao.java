package com.belvidex.ffitness.library;

public class Musculacao extends ExercicioComCarga {

	private String idExercicioAlongamento;

	/** The stretching exercise that goes with this one. */
	public String getIdExercicioAlongamento() {
		return idExercicioAlongamento;
	}
}
