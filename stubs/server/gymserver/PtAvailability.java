package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Personal trainers' free time and the members' session requests (apiTaskSugestions.php). A
 * trainer's free ranges repeat every day; requests are kept with their state: 1 accepted,
 * 2 pending, 3 rejected, 4 cancelled, -4 accepted and moved by the trainer.
 */
class PtAvailability {

	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String PATH = "apiTaskSugestions.php?method=";

	static void register(GymServer server) throws Exception {
		JSONObject pt = server.db.getJSONObject("pt");
		// Seed requests give their day as an offset from today, so that they stay current.
		JSONArray requests = pt.getJSONArray("requests");
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			LocalDateTime start = LocalDate.now().plusDays(request.getInt("dayOffset")).atTime(LocalTime.parse(request.getString("hora")));
			request.put("dataInicio", start.format(DATE_TIME)).put("dataAtivacao", LocalDateTime.now().minusDays(1).format(DATE_TIME));
			// A session the trainer moved (state -4) keeps its original start.
			if (request.has("horaOriginal")) {
				request.put("dataOriginal", LocalDate.now().plusDays(request.getInt("dayOffsetOriginal"))
						.atTime(LocalTime.parse(request.getString("horaOriginal"))).format(DATE_TIME));
			}
		}
		server.withToken(PATH + "getCalendarAvailabilityConfigurationsForClients", r -> {
			int gym = r.params.has("fk_idGinasio") ? r.params.getInt("fk_idGinasio") : r.member.getInt("fk_idGinasio");
			JSONObject limits = new JSONObject(pt.getJSONObject("limites").toString());
			limits.put("dataServidor", LocalDateTime.now().format(DATE_TIME));
			return new JSONObject().put("successGetCalendarAvailabilityConfigurationsForClients", 1)
					.put("availableTasks", pt.getJSONArray("tasks")).put("fk_idGinasio", gym)
					.put("allGyms", pt.getJSONArray("gyms")).put("limites", limits);
		});
		server.withToken(PATH + "getEmployeeAvailabilityForTaskAndClient", r -> availability(server, pt, r));
		server.withToken(PATH + "addClientTaskSugestion", r -> save(server, pt, r, null));
		server.withToken(PATH + "updateClientTaskSugestion", r -> save(server, pt, r, request(pt, r.params.getInt("idReservation"))));
		server.withToken(PATH + "changeSugestionState", r -> {
			JSONObject request = request(pt, r.params.getInt("idSugestion"));
			if (request == null || !request.getString("numSocio").equals(r.member.getString("numSocio"))) {
				return answer("successChangeSugestionState", 0, "Não foi possível mudar o pedido.");
			}
			// The state asked for, or else the one the session's own state leads to: a cancelled
			// request is reactivated, a pending request or an accepted session is cancelled.
			int current = request.getInt("state");
			int state = r.params.has("fk_idStatusSugestaoTarefa") ? r.params.getInt("fk_idStatusSugestaoTarefa") : current == 4 ? 2 : 4;
			if (state == 4 ? current != 1 && current != 2 : current != 4) {
				return answer("successChangeSugestionState", 0, "Não foi possível mudar o pedido.");
			}
			request.put("state", state);
			return answer("successChangeSugestionState", 1, state == 2 ? "Pedido reativado." : current == 1 ? "Sessão cancelada." : "Pedido cancelado.");
		});
	}

	static JSONObject answer(String flag, int success, String message) throws Exception {
		return new JSONObject().put(flag, success).put("title", "Pedido de sessão").put("message", message);
	}

	static JSONObject request(JSONObject pt, int id) throws Exception {
		JSONArray requests = pt.getJSONArray("requests");
		for (int i = 0; i < requests.length(); i++) {
			if (requests.getJSONObject(i).getInt("id") == id) {
				return requests.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject availability(GymServer server, JSONObject pt, GymServer.Request r) throws Exception {
		JSONObject params = r.params;
		int gym = params.has("fk_idGinasio") ? params.getInt("fk_idGinasio") : r.member.getInt("fk_idGinasio");
		int task = params.getInt("fk_idTipoTarefa");
		JSONArray employees = new JSONArray();
		JSONArray trainers = pt.getJSONArray("employees");
		JSONObject trainer = null;
		for (int i = 0; i < trainers.length(); i++) {
			JSONObject t = trainers.getJSONObject(i);
			if (t.getJSONArray("gyms").toString().contains(String.valueOf(gym)) && t.getJSONArray("tasks").toString().contains(String.valueOf(task))) {
				employees.put(new JSONObject().put("numFuncionario", t.getInt("numFuncionario")).put("nickname", t.getString("nickname")));
				if (trainer == null || String.valueOf(t.getInt("numFuncionario")).equals(params.optString("numFuncionario"))) {
					trainer = t;
				}
			}
		}
		JSONObject answer = new JSONObject().put("successGetEmployeeAvailabilityForTaskAndClient", 1)
				.put("durations", pt.getJSONArray("durations")).put("getEmployees", employees)
				.put("numFuncionario", trainer == null ? JSONObject.NULL : trainer.getInt("numFuncionario"));
		if (trainer == null) {
			return answer;
		}
		String day = params.getString("inicio");
		JSONArray reservations = new JSONArray();
		JSONArray requests = pt.getJSONArray("requests");
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			if (request.getInt("numFuncionario") == trainer.getInt("numFuncionario") && request.getString("dataInicio").startsWith(day)) {
				JSONObject member = server.member("numSocio", request.getString("numSocio"));
				reservations.put(new JSONObject().put("id", request.getInt("id")).put("dataInicio", request.getString("dataInicio"))
						.put("dataOriginal", request.has("dataOriginal") ? request.get("dataOriginal") : JSONObject.NULL).put("dataAtivacao", request.getString("dataAtivacao"))
						.put("idDuracao", request.getInt("duracao")).put("duracao", request.getInt("duracao"))
						.put("state", request.getInt("state")).put("fk_numSocio", request.getInt("numSocio"))
						.put("fk_numFuncionario", request.getInt("numFuncionario")).put("nickname", member.getString("nome")));
			}
		}
		JSONArray free = new JSONArray();
		JSONArray ranges = trainer.getJSONArray("ranges");
		for (int i = 0; i < ranges.length(); i++) {
			String[] range = ranges.getString(i).split("-");
			free.put(new JSONObject().put("idHorarioFuncionarios", i + 1)
					.put("start", day + " " + range[0] + ":00").put("end", day + " " + range[1] + ":00"));
		}
		return answer.put("reservations", reservations).put("getAvailability", free);
	}

	/** Adds a pending request, or moves the given one, unless an accepted session is in the way. */
	static JSONObject save(GymServer server, JSONObject pt, GymServer.Request r, JSONObject existing) throws Exception {
		String flag = existing == null ? "successAddClientTaskSugestion" : "successUpdateClientTaskSugestion";
		JSONObject params = r.params;
		LocalDateTime start = LocalDateTime.parse(params.getString("data_tarefa") + " " + params.getString("hora_tarefa"), DATE_TIME);
		LocalDateTime end = start.plusMinutes(params.getInt("duracao"));
		// Only inside the booking window the app is given, and inside one of the trainer's ranges.
		JSONObject limits = pt.getJSONObject("limites");
		boolean inRange = false;
		JSONArray trainers = pt.getJSONArray("employees");
		for (int i = 0; i < trainers.length(); i++) {
			JSONObject trainer = trainers.getJSONObject(i);
			for (int j = 0; j < trainer.getJSONArray("ranges").length() && trainer.getInt("numFuncionario") == params.getInt("fk_numFuncionario")
					&& trainer.getJSONArray("tasks").toString().contains(String.valueOf(params.getInt("fk_idTipoTarefa"))); j++) {
				String[] range = trainer.getJSONArray("ranges").getString(j).split("-");
				inRange |= !start.toLocalTime().isBefore(LocalTime.parse(range[0])) && !end.toLocalTime().isAfter(LocalTime.parse(range[1]))
						&& end.toLocalDate().equals(start.toLocalDate());
			}
		}
		if (!inRange || start.isBefore(LocalDateTime.now().plusMinutes(limits.getInt("limiteMinutosPreReservas")))
				|| start.isAfter(LocalDateTime.now().plusHours(limits.getInt("limiteHorasPreReservas")))) {
			return answer(flag, 0, "O PT não recebe pedidos para esta hora.");
		}
		JSONArray requests = pt.getJSONArray("requests");
		for (int i = 0; i < requests.length(); i++) {
			JSONObject other = requests.getJSONObject(i);
			LocalDateTime otherStart = LocalDateTime.parse(other.getString("dataInicio"), DATE_TIME);
			if (other.getInt("state") == 1 && other.getInt("numFuncionario") == params.getInt("fk_numFuncionario")
					&& otherStart.isBefore(end) && otherStart.plusMinutes(other.getInt("duracao")).isAfter(start)) {
				return answer(flag, 0, "O PT já tem uma sessão marcada neste horário.");
			}
		}
		if (existing != null && !existing.getString("numSocio").equals(r.member.getString("numSocio"))) {
			return answer(flag, 0, "Pedido desconhecido.");
		}
		JSONObject request = existing;
		if (request == null) {
			int id = 0;
			for (int i = 0; i < requests.length(); i++) {
				id = Math.max(id, requests.getJSONObject(i).getInt("id"));
			}
			request = new JSONObject().put("id", id + 1).put("numSocio", r.member.getString("numSocio")).put("state", 2)
					.put("dataAtivacao", LocalDateTime.now().format(DATE_TIME));
			requests.put(request);
		}
		request.put("numFuncionario", params.getInt("fk_numFuncionario")).put("fk_idTipoTarefa", params.getInt("fk_idTipoTarefa"))
				.put("fk_idGinasio", params.getInt("fk_idGinasio")).put("duracao", params.getInt("duracao"))
				.put("dataInicio", start.format(DATE_TIME));
		return answer(flag, 1, existing == null ? "Pedido enviado ao PT." : "Pedido atualizado.");
	}
}
