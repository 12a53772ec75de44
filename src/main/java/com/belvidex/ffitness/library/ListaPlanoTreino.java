package com.belvidex.ffitness.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one shared instance of the member's loaded training plan: its exercises, in sequence
 * order within each plan letter, and its evolutions by exercise group (1 functional training,
 * 2 cardio, 3 strength).
 */
public class ListaPlanoTreino {

	private static ListaPlanoTreino singletonInstance = null;
	private List<SubPlanoTreino> exercicios = new ArrayList<SubPlanoTreino>();
	private HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> evolucoes = new HashMap<Integer, ArrayList<EvolucaosPlanoTreino>>();

	public ListaPlanoTreino() {
		for (int group = 1; group <= 3; group++) {
			evolucoes.put(group, new ArrayList<EvolucaosPlanoTreino>());
		}
	}

	public static ListaPlanoTreino getSingletonInstance() {
		if (singletonInstance == null) {
			singletonInstance = new ListaPlanoTreino();
		}
		return singletonInstance;
	}

	/** Dropping the instance makes the next get start with an empty plan. */
	public static void removeSingletonInstance() {
		singletonInstance = null;
	}

	public void adicionarExercicio(SubPlanoTreino exercicio) {
		exercicios.add(exercicio);
	}

	public HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> getEvolucoesPlanoTreino() {
		return evolucoes;
	}

	public int receberTamanho() {
		return exercicios.size();
	}

	/** The plan letter's exercises in sequence order. */
	private List<SubPlanoTreino> doPlano(char plano) {
		List<SubPlanoTreino> result = new ArrayList<SubPlanoTreino>();
		for (SubPlanoTreino exercicio : exercicios) {
			if (exercicio.getPlano() == plano) {
				result.add(exercicio);
			}
		}
		java.util.Collections.sort(result, new java.util.Comparator<SubPlanoTreino>() {
			@Override
			public int compare(SubPlanoTreino a, SubPlanoTreino b) {
				return a.getSequencia() - b.getSequencia();
			}
		});
		return result;
	}

	private List<SubPlanoTreino> doTipo(String type, char plano) {
		List<SubPlanoTreino> result = new ArrayList<SubPlanoTreino>();
		for (SubPlanoTreino exercicio : doPlano(plano)) {
			if (exercicio.getClass().getSimpleName().equals(type)) {
				result.add(exercicio);
			}
		}
		return result;
	}

	public int receberExerciciosPorPlano(char plano) {
		return doPlano(plano).size();
	}

	public int receberExerciciosPorTipo(String type, char plano) {
		return doTipo(type, plano).size();
	}

	public SubPlanoTreino receberExerciciosPelaSequencia(String type, char plano, String sequencia) {
		for (SubPlanoTreino exercicio : doTipo(type, plano)) {
			if (String.valueOf(exercicio.getSequencia()).equals(sequencia)) {
				return exercicio;
			}
		}
		return null;
	}

	public SubPlanoTreino receberPrimeiroExercicio(String type, char plano) {
		List<SubPlanoTreino> doTipo = doTipo(type, plano);
		return doTipo.isEmpty() ? null : doTipo.get(0);
	}

	/** The exercise after this one in the letter's sequence; after the last, the first. */
	public SubPlanoTreino receberProximoExercicio(int sequencia, char plano) {
		List<SubPlanoTreino> doPlano = doPlano(plano);
		for (SubPlanoTreino exercicio : doPlano) {
			if (exercicio.getSequencia() > sequencia) {
				return exercicio;
			}
		}
		return doPlano.get(0);
	}

	/** The exercise before this one in the letter's sequence; before the first, the last. */
	public SubPlanoTreino receberAnteriorExercicio(int sequencia, char plano) {
		List<SubPlanoTreino> doPlano = doPlano(plano);
		for (int i = doPlano.size() - 1; i >= 0; i--) {
			if (doPlano.get(i).getSequencia() < sequencia) {
				return doPlano.get(i);
			}
		}
		return doPlano.get(doPlano.size() - 1);
	}

	public SubPlanoTreino receberExercicioPorId(String type, char plano, String idExercicio) {
		for (SubPlanoTreino exercicio : doTipo(type, plano)) {
			if (exercicio.getIdExercicio().equals(idExercicio)) {
				return exercicio;
			}
		}
		return null;
	}

	public String receberIdExerciciosPorNome(String nome) {
		for (SubPlanoTreino exercicio : exercicios) {
			if (exercicio.getNome().equals(nome)) {
				return exercicio.getIdExercicio();
			}
		}
		return null;
	}
}
