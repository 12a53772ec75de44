package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * The members' training plans and the gym's exercise catalogue (api.php): a plan's exercises by
 * letter and sequence, its evolutions, and the exercises a member adds to it.
 */
class Training {

	static void register(GymServer server) throws Exception {
		registerRecords(server);
		JSONObject training = server.db.getJSONObject("training");
		server.withToken("api.php?method=getTraininPlanMobileByID", r -> {
			JSONObject plan = plan(server, r.member.getString("numSocio"));
			if (plan == null) {
				return new JSONObject().put("message", "Sem plano de treino.");
			}
			return new JSONObject().put("id_planoTreino", plan.getInt("id_planoTreino"))
					.put("defaultVideoLink", server.url() + training.getString("defaultVideoLink"))
					.put("exercicios", plan.getJSONArray("exercicios")).put("evolucoes", training.getJSONArray("evolucoes"));
		});
		for (final File thumb : new File("stubs/media").listFiles()) {
			if (thumb.getName().matches("[a-z]+_\\d+\\.jpg")) {
				server.open("Media/ContentThumb/" + thumb.getName(), r -> Files.readAllBytes(thumb.toPath()));
			}
		}
		server.withToken("api.php?method=getExercisesByClientMobile", r -> {
			JSONObject catalogue = training.getJSONObject("catalogue");
			return new JSONObject().put("successGetExercisesMobile", 1).put("getMuscleGroups", training.getJSONArray("muscleGroups"))
					.put("getExercisesCardio", catalogue.getJSONArray("cardio"))
					.put("getExercisesAlongamentos", catalogue.getJSONArray("alongamentos"))
					.put("getExercisesMusculacao", catalogue.getJSONArray("musculacao"))
					.put("getExercisesTreinoFuncional", catalogue.getJSONArray("treinoFuncional"));
		});
		server.withToken("api.php?method=updateTrainingPlanAndExercisesByClient", r -> {
			JSONObject plan = plan(server, r.member.getString("numSocio"));
			if (plan == null || plan.getInt("id_planoTreino") != r.params.getInt("id_planoTreino")) {
				return new JSONObject().put("successUpdateTrainingPlan", 0);
			}
			String letter = r.params.getString("plano");
			JSONArray exercicios = plan.getJSONArray("exercicios");
			JSONArray chosen = r.params.getJSONArray("arrayResposta");
			for (int i = 0; i < chosen.length(); i++) {
				JSONObject item = chosen.getJSONObject(i);
				int sequencia = 0;
				for (int j = 0; j < exercicios.length(); j++) {
					if (exercicios.getJSONObject(j).getString("plano").equals(letter)) {
						sequencia = Math.max(sequencia, exercicios.getJSONObject(j).getInt("sequencia"));
					}
				}
				exercicios.put(exercise(training, item).put("plano", letter).put("sequencia", sequencia + 1)
						.put("idExercicio", item.getString("id")).put("nome", item.getString("nome"))
						.put("especificacao", item.optString("especificacao")).put("video", "null"));
			}
			return new JSONObject().put("successUpdateTrainingPlan", 1);
		});
	}

	/** The member's records of an exercise's evolutions (api.php ...Evolutions). */
	static void registerRecords(GymServer server) throws Exception {
		JSONArray records = server.db.getJSONObject("training").getJSONArray("records");
		server.withToken("api.php?method=addEvolutions", r -> {
			JSONArray registos = r.params.getJSONArray("registos");
			for (int i = 0; i < registos.length(); i++) {
				int id = 0;
				for (int j = 0; j < records.length(); j++) {
					id = Math.max(id, records.getJSONObject(j).getInt("idRegisto"));
				}
				records.put(new JSONObject().put("idRegisto", id + 1).put("numSocio", r.member.getString("numSocio"))
						.put("idExercicio", r.params.getString("idExercicio"))
						.put("idRelacaoEvolucaoGruposTreino", registos.getJSONObject(i).getInt("idRelacaoEvolucaoGruposTreino"))
						.put("valorRegisto", registos.getJSONObject(i).getString("valor"))
						.put("dataRegisto", java.time.LocalDate.now().toString()).put("numFuncionario", 0));
			}
			return new JSONObject().put("successAddEvolutions", registos.length() > 0 ? 1 : 0);
		});
		server.withToken("api.php?method=getHistoricOfEvolutionsByParameterNew", r -> {
			JSONArray rows = new JSONArray();
			String unit = "";
			JSONArray evolucoes = server.db.getJSONObject("training").getJSONArray("evolucoes");
			for (int i = 0; i < evolucoes.length(); i++) {
				if (evolucoes.getJSONObject(i).getInt("idRelacaoEvolucaoGruposTreino") == r.params.getInt("idRelacaoEvolucaoGruposTreino")) {
					unit = evolucoes.getJSONObject(i).getString("abreviatura");
				}
			}
			for (int i = 0; i < records.length(); i++) {
				JSONObject record = records.getJSONObject(i);
				if (record.getString("numSocio").equals(r.member.getString("numSocio")) && record.getString("idExercicio").equals(r.params.getString("idExercicio"))
						&& record.getInt("idRelacaoEvolucaoGruposTreino") == r.params.getInt("idRelacaoEvolucaoGruposTreino")) {
					rows.put(new JSONObject(record.toString()).put("unidadeRegisto", unit));
				}
			}
			return new JSONObject().put("getHistoricOfEvolutionsByParameter", rows);
		});
		server.withToken("api.php?method=updateEvolutions", r -> {
			JSONObject record = ownRecord(records, r);
			if (record != null) {
				record.put("valorRegisto", r.params.getString("valor"));
			}
			return new JSONObject().put("successUpdateEvolutions", record == null ? 0 : 1);
		});
		server.withToken("api.php?method=deleteEvolutions", r -> {
			JSONObject record = ownRecord(records, r);
			for (int i = 0; record != null && i < records.length(); i++) {
				if (records.getJSONObject(i) == record) {
					records.remove(i);
				}
			}
			return new JSONObject().put("successDeleteEvolutions", record == null ? 0 : 1);
		});
	}

	/** The member's own record with the request's idRegisto; none entered by the staff. */
	static JSONObject ownRecord(JSONArray records, GymServer.Request r) throws Exception {
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			if (record.getInt("idRegisto") == r.params.getInt("idRegisto") && record.getString("numSocio").equals(r.member.getString("numSocio"))
					&& record.getInt("numFuncionario") == 0) {
				return record;
			}
		}
		return null;
	}

	/** The member's plan, or null. */
	static JSONObject plan(GymServer server, String numSocio) throws Exception {
		JSONArray plans = server.db.getJSONObject("training").getJSONArray("plans");
		for (int i = 0; i < plans.length(); i++) {
			if (plans.getJSONObject(i).getString("numSocio").equals(numSocio)) {
				return plans.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * A chosen catalogue exercise as a plan exercise of the type the app names (by its label in
	 * the app's language), with each of the type's values and the member's notes.
	 */
	static JSONObject exercise(JSONObject training, JSONObject item) throws Exception {
		String type = training.getJSONObject("types").getString(item.getString("type"));
		JSONArray fields = training.getJSONObject("fields").getJSONArray(type);
		String[] values = item.getString("values").split("\n");
		JSONObject exercise = new JSONObject().put("type", type).put("observacoes", item.optString("obs"))
				.put("musculoAgonista", item.optString("musculoAgonista", null));
		for (int i = 0; i < fields.length(); i++) {
			exercise.put(fields.getString(i), values[i]);
		}
		return exercise;
	}
}
