package com.belvidex.ffitness.library;

/** An exercise done in sets with a load: functional training and strength. */
public class ExercicioComCarga extends SubPlanoTreino {

	private String musculoAgonista;
	private String series;
	private String carga;
	private String repeticoes;
	private String intervalo;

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
}
