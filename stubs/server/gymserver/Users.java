package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The gym's members: login, registration, their settings and access tokens (apiUsers.php). */
class Users {

	static final String[] LOGIN_FIELDS = {"numSocio", "nome", "email", "codigo", "sexo", "idade", "dataDeNascimento",
			"dataDeNascimentoCompleta", "codigoPostalZip1", "codigoPostalZip2", "morada", "cidade", "numeroTelemovel",
			"notificacaoDiaTreino", "fk_idStatusClientes", "isPT", "fk_idGinasio", "typeOfNutritionPlan",
			"numGestorCliente", "gestorCliente", "gcm_reg_id"};

	static void register(GymServer server) {
		server.open("apiUsers.php?method=loginUserClient", r -> login(server, r.params));
		server.open("apiUsers.php?method=registClient", r -> regist(server, r.params));
		server.open("apiUsers.php?method=generateTokenByClient", r -> {
			JSONObject member = checked(server, r.params);
			return member == null ? new JSONObject().put("status", 401) : new JSONObject().put("status", 200).put("token", server.issueToken(member));
		});
		server.open("apiUsers.php?method=notificationsOfTrainingDay", r -> {
			JSONObject member = server.member("numSocio", r.params.optString("numSocio"));
			if (member == null) {
				return new JSONObject().put("successNotificationsOfTrainingDay", "0");
			}
			member.put("notificacaoDiaTreino", r.params.getString("notificacaoDiaTreino"));
			return new JSONObject().put("successNotificationsOfTrainingDay", "1");
		});
	}

	/** The member whose username and password these are, or null. */
	static JSONObject checked(GymServer server, JSONObject params) throws Exception {
		JSONObject member = server.member("username", params.optString("username"));
		return member != null && member.getString("password").equals(params.optString("password")) ? member : null;
	}

	static JSONObject login(GymServer server, JSONObject params) throws Exception {
		JSONObject member = checked(server, params);
		if (member == null) {
			return new JSONObject().put("successLoginUserClient", "0");
		}
		member.put("gcm_reg_id", params.optString("deviceID"));
		JSONObject gym = server.db.getJSONObject("gym");
		JSONArray menu = new JSONArray();
		for (int i = 0; i < gym.getJSONArray("menu").length(); i++) {
			JSONObject item = gym.getJSONArray("menu").getJSONObject(i);
			menu.put(new JSONObject(item.toString()).put("webViewLink", "").put("iconName", "").put("showNPSInquiry", 0));
		}
		JSONObject row = new JSONObject();
		for (String field : LOGIN_FIELDS) {
			row.put(field, member.opt(field));
		}
		JSONObject plan = Training.plan(server, member.getString("numSocio"));
		row.put("nomePlano", plan == null ? "null" : plan.getString("nome"));
		row.put("dataFinalizacaoPlano", plan == null ? "null" : plan.getString("dataFinalizacao"));
		row.put("MAX(id_planoTreino)", plan == null ? "null" : String.valueOf(plan.getInt("id_planoTreino")));
		row.put("MAX(numEsquema)", plan == null ? "null" : plan.getString("numEsquema"));
		row.put("numberUnreadNotifications", String.valueOf(Messages.unread(server, member.getString("numSocio"))));
		row.put("numUnreadedInquiries", String.valueOf(count(server.db.getJSONArray("inquiries"), member, "respondido")));
		row.put("countUnReaded", String.valueOf(count(server.db.getJSONObject("training").getJSONArray("plans"), member, "lido")));
		row.put("linkPartilha", gym.getString("linkPartilha"));
		row.put("linkPartilhaMensagem", gym.getString("linkPartilhaMensagem"));
		return new JSONObject()
				.put("successLoginUserClient", "1")
				.put("versaoMinima", gym.getString("versaoMinima"))
				.put("token", server.issueToken(member))
				.put("getMobileMenuTitles", menu)
				.put("getSupplementationType", gym.getJSONObject("supplementation"))
				.put("getModulesOfGym", gym.getJSONArray("modules"))
				.put("loginUserClient", new JSONArray().put(row));
	}

	/** How many of the member's rows have this flag at 0 (an unanswered inquiry, an unread plan). */
	static int count(JSONArray rows, JSONObject member, String flag) throws Exception {
		int count = 0;
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("numSocio").equals(member.getString("numSocio")) && rows.getJSONObject(i).optInt(flag) == 0) {
				count++;
			}
		}
		return count;
	}

	static JSONObject regist(GymServer server, JSONObject params) throws Exception {
		String username = params.optString("username");
		if (username.isEmpty() || params.optString("password").isEmpty() || server.member("username", username) != null) {
			return new JSONObject().put("successRegistClient", "0");
		}
		JSONArray members = server.db.getJSONArray("members");
		int numSocio = 0;
		for (int i = 0; i < members.length(); i++) {
			numSocio = Math.max(numSocio, members.getJSONObject(i).getInt("numSocio"));
		}
		JSONObject member = new JSONObject();
		for (String field : LOGIN_FIELDS) {
			member.put(field, "");
		}
		member.put("numSocio", String.valueOf(numSocio + 1)).put("username", username)
				.put("password", params.getString("password")).put("nome", params.optString("nome"))
				.put("email", params.optString("email")).put("notificacaoDiaTreino", "1")
				.put("fk_idStatusClientes", 6).put("isPT", 0).put("fk_idGinasio", 1);
		members.put(member);
		return new JSONObject().put("successRegistClient", "1");
	}
}
