package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The members' past training sessions and group classes (api.php): the list, newest first, a
 * training session's records and a class's details.
 */
class History {

	static void register(GymServer server) throws Exception {
		JSONArray sessions = server.db.getJSONArray("history");
		server.withToken("api.php?method=getAllHistoricOfClientAppByDate", r -> {
			java.util.List<JSONObject> own = new java.util.ArrayList<>();
			for (int i = 0; i < sessions.length(); i++) {
				if (sessions.getJSONObject(i).getString("numSocio").equals(r.member.getString("numSocio"))) {
					own.add(sessions.getJSONObject(i));
				}
			}
			own.sort((a, b) -> b.optString("data_finalizacao2").compareTo(a.optString("data_finalizacao2")));
			JSONArray rows = new JSONArray();
			for (JSONObject session : own) {
				rows.put(new JSONObject().put("id", session.getString("id")).put("type", session.getString("type"))
						.put("data_finalizacao2", session.getString("data_finalizacao2")).put("nome", session.getString("nome"))
						.put("descricaoPlano", session.optString("descricaoPlano")).put("numEsquema", session.optString("numEsquema", "0")));
			}
			return new JSONObject().put("getAllHistoricOfClientAppByDate", rows);
		});
		server.withToken("api.php?method=getHistoricTrainingPlanDetailsOfClientNew", r -> {
			JSONObject session = session(sessions, r, r.params.getString("fk_idClientesHistoricoTreinosAtividadesGrupo"));
			JSONArray details = new JSONArray();
			JSONArray generic = session == null ? new JSONArray() : session.optJSONArray("generic");
			JSONArray records = session == null ? new JSONArray() : session.optJSONArray("records");
			for (int i = 0; records != null && i < records.length(); i++) {
				details.put(new JSONObject(records.getJSONObject(i).toString()).put("numEsquema", session.getString("numEsquema"))
						.put("data", session.getString("data_finalizacao2")));
			}
			boolean any = details.length() > 0 || (generic != null && generic.length() > 0);
			return new JSONObject().put("successGetHistoricTrainingPlanDetailsOfClient", any ? "1" : "0")
					.put("getHistoricTrainingPlanDetailsOfClient", details).put("getGenericHistoric", generic == null ? new JSONArray() : generic);
		});
		server.withToken("api.php?method=getHistoricClassGroupDetailsOfClient", r -> {
			JSONObject session = session(sessions, r, r.params.getString("id"));
			return new JSONObject().put("getHistoricClassGroupDetailsOfClient", new JSONObject().put("hora", session.getString("hora"))
					.put("duracao", session.getString("duracao")).put("professor", session.getString("professor"))
					.put("localAtividade", session.getString("localAtividade")));
		});
	}

	/** The member's own session with this id, or null. */
	static JSONObject session(JSONArray sessions, GymServer.Request r, String id) throws Exception {
		for (int i = 0; i < sessions.length(); i++) {
			JSONObject session = sessions.getJSONObject(i);
			if (session.getString("id").equals(id) && session.getString("numSocio").equals(r.member.getString("numSocio"))) {
				return session;
			}
		}
		return null;
	}
}
