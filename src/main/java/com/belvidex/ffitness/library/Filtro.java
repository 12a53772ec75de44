package com.belvidex.ffitness.library;

/** One option of a multiple-choice filter. */
public class Filtro {
	public int id;
	public String descricao;
	public boolean active;
}
