package com.belvidex.ffitness.library;

import android.graphics.Bitmap;

/**
 * One exercise of the member's training plan: its plan letter and its place (sequencia) in that
 * letter's sequence, which runs across the four types.
 */
public class SubPlanoTreino {

	protected char plano;
	protected int sequencia;
	protected String idExercicio;
	protected String nome;
	protected String video;
	protected String especificacao;
	protected transient Bitmap imageExercise;

	public char getPlano() {
		return plano;
	}

	public int getSequencia() {
		return sequencia;
	}

	public String getIdExercicio() {
		return idExercicio;
	}

	public String getNome() {
		return nome;
	}

	/** "1" when the exercise has a video, "null" when not. */
	public String getVideo() {
		return video;
	}

	public String getEspecificacao() {
		return especificacao;
	}

	public Bitmap getImageExercise() {
		return imageExercise;
	}
}
