package com.belvidex.ffitness.library;

/** One kind of filter the server offers for a list (its kind by idTiposFiltro), and its current value. */
public class TipoFiltros {
	public int idTiposFiltro;
	public String tableName;
	public String descricao;
	public boolean active;
	public String filterResult = "";
}
