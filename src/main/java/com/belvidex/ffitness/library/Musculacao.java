package com.belvidex.ffitness.library;

public class Musculacao extends SubPlanoTreino {

	private String musculoAgonista;
	private String series;
	private String carga;
	private String repeticoes;
	private String intervalo;
	private String idExercicioAlongamento;

	public String getMusculoAgonista() {
		return musculoAgonista;
	}

	public String getSeries() {
		return series;
	}

	public String getCarga() {
		return carga;
	}

	public String getRepeticoes() {
		return repeticoes;
	}

	public String getIntervalo() {
		return intervalo;
	}

	/** The stretching exercise that goes with this one. */
	public String getIdExercicioAlongamento() {
		return idExercicioAlongamento;
	}
}
