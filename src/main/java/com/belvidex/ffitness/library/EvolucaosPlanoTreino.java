package com.belvidex.ffitness.library;

/** One kind of record a training plan's exercises are measured by (load, repetitions, time…). */
public class EvolucaosPlanoTreino {

	public Integer idEvolucao;
	public String descricaoEvolucao;
	public String abreviatura;
	public String tipoResposta;
	public String regex;
	public String iconName;
	public String resposta;
	public Integer idRelacaoEvolucaoGruposTreino;
	public String chartIndex;

	public EvolucaosPlanoTreino(int fk_idEvolucoesTreino, String descricao, String abreviatura, String tipoResposta, String regex) {
		this.idEvolucao = fk_idEvolucoesTreino;
		this.descricaoEvolucao = descricao;
		this.abreviatura = abreviatura;
		this.tipoResposta = tipoResposta;
		this.regex = regex;
	}
}
