package com.belvidex.ffitness.library.ptInfo;

/** One PT session payment: its state (the app's reserved / not_reserved / inativated text) and its session. */
public class PtPayment {
	public int idPagamentoSessoes;
	public String estado;
	public Integer duracao;
	public int idProfSessao;
	public String profSessao;
	public String dataInativacao;
	public String dataSessao;
	public int numFuncionarioAtribuidorSessao;
	public String descricaoOpcaoReserva;
	public String previousPeriod;
	public String sentTo;
}
