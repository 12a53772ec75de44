package com.belvidex.ffitness.library;

public class TreinoFuncional extends SubPlanoTreino {

	private String musculoAgonista;
	private String series;
	private String carga;
	private String repeticoes;
	private String intervalo;
	private String observacoes;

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

	public String getObservacoes() {
		return observacoes;
	}
}
