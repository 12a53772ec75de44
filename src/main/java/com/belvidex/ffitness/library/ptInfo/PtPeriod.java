package com.belvidex.ffitness.library.ptInfo;

/** One period of PT sessions (type 1) or of another reservation type, with its counts. */
public class PtPeriod {
	public int idClientesPeriodosSessoes;
	public String dataInicial;
	public String dataFinal;
	public int totalReservations;
	public int totalSessions;
	public int active;
	public int fk_idTipoPeriodoReserva;
	public int numTotalPagamentos;
}
