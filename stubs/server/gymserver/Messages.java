package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;

/**
 * Message threads between members and the gym's staff (apiUsers.php, apiPushNotifications.php):
 * each thread is a subject with its messages; and the members' inquiries (apiInquiries.php).
 */
class Messages {

	static void register(GymServer server) throws Exception {
		JSONObject messages = server.db.getJSONObject("messages");
		JSONArray subjects = messages.getJSONArray("subjects");
		JSONArray list = messages.getJSONArray("list");
		server.withToken("apiPushNotifications.php?method=getAllClientNotificationsWithFilters", r -> {
			String archived = r.params.has("archived") ? r.params.getString("archived") : "0";
			String staff = "," + r.params.optString("staff") + ",";
			JSONArray threads = new JSONArray();
			JSONArray staffKeys = new JSONArray();
			for (int i = 0; i < subjects.length(); i++) {
				JSONObject subject = subjects.getJSONObject(i);
				if (!subject.getString("numSocio").equals(r.member.getString("numSocio"))) {
					continue;
				}
				if (!staffKeys.toString().contains("\"id\":" + subject.getString("numFuncionario") + ",")) {
					staffKeys.put(new JSONObject().put("id", subject.getInt("numFuncionario")).put("descricao", subject.getString("nickname")).put("active", true));
				}
				JSONArray thread = thread(list, subject.getInt("id"));
				if (thread.length() == 0 || (!archived.isEmpty() && subject.getInt("archived") != Integer.parseInt(archived))
						|| (staff.length() > 2 && !staff.contains("," + subject.getString("numFuncionario") + ","))) {
					continue;
				}
				String read = "1";
				for (int j = 0; j < thread.length(); j++) {
					if (thread.getJSONObject(j).getInt("fromMember") == 0 && thread.getJSONObject(j).getString("statusLeitura").equals("0")) {
						read = "0";
					}
				}
				threads.put(new JSONObject().put("assunto", subject.getString("assunto")).put("fk_idFuncionarioMensagensAssunto", subject.getString("id"))
						.put("fk_idFuncionarioMensagens", String.valueOf(thread.getJSONObject(thread.length() - 1).getInt("id")))
						.put("clientManagerNum", subject.getString("numFuncionario")).put("numFuncionario", subject.getString("numFuncionario"))
						.put("nickname", subject.getString("nickname")).put("socioParaFunc", "0").put("statusLeitura", read));
			}
			return new JSONObject().put("getAllClientNotificationsWithFilters", threads)
					.put("filterTypes", messages.getJSONArray("filterTypes")).put("filterKeys", new JSONObject().put("staff", staffKeys));
		});
		server.withToken("apiUsers.php?method=getAllNotificationDetailsOfClientBySubject", r -> new JSONObject()
				.put("successGetAllNotificationDetailsBySubject", "1")
				.put("getAllNotificationDetailsBySubject", details(server, subjects, list, r.params.getInt("fk_idFuncionarioMensagensAssunto"))));
		server.withToken("apiUsers.php?method=getAllNotificationDetails", r -> {
			JSONObject message = find(list, "id", r.params.getInt("fk_idFuncionarioMensagens"));
			return new JSONObject().put("successGetAllNotificationDetails", message == null ? "0" : "1")
					.put("getAllNotificationDetails", message == null ? new JSONArray() : details(server, subjects, list, message.getInt("subject")));
		});
		server.withToken("apiUsers.php?method=deleteNotificationOfClientOrEmployee", r -> {
			JSONObject message = find(list, "id", r.params.getInt("id_funcionarios_mensagens"));
			if (message != null) {
				message.put("deleted", 1);
			}
			return new JSONObject().put("successDeleteNotificationOfClientOrEmployee", message == null ? 0 : 1);
		});
		server.withToken("apiUsers.php?method=deleteAllNotificationOfClientOrEmployeeBySubject", r -> {
			JSONArray thread = thread(list, r.params.getInt("fk_idFuncionarioMensagensAssunto"));
			for (int i = 0; i < thread.length(); i++) {
				thread.getJSONObject(i).put("deleted", 1);
			}
			return new JSONObject().put("success", 1);
		});
		server.withToken("apiPushNotifications.php?method=updateArchiveStatus", r -> {
			find(subjects, "id", r.params.getInt("fk_idFuncionarioMensagensAssunto")).put("archived", r.params.getInt("archived"));
			return new JSONObject().put("success", 1);
		});
		server.withToken("apiPushNotifications.php?method=setNotificationAsReaded", r -> {
			JSONArray thread = thread(list, r.params.getInt("fk_idFuncionarioMensagensAssunto"));
			for (int i = thread.length() - 1; i >= 0; i--) {
				if (thread.getJSONObject(i).getInt("fromMember") == 0) {
					thread.getJSONObject(i).put("statusLeitura", r.params.getString("statusLeitura"));
					break;
				}
			}
			return new JSONObject().put("success", 1);
		});
		server.withToken("apiUsers.php?method=sendNotificationToClientOrEmployee", r -> {
			int id = 0;
			for (int i = 0; i < list.length(); i++) {
				id = Math.max(id, list.getJSONObject(i).getInt("id"));
			}
			list.put(new JSONObject().put("id", id + 1).put("subject", r.params.getInt("fk_idFuncionarioMensagensAssunto")).put("fromMember", 1)
					.put("data_registo", LocalDateTime.now().format(PtAvailability.DATE_TIME)).put("mensagem", r.params.getString("mensagem"))
					.put("statusLeitura", "0"));
			return new JSONObject().put("successSendNotification", 1);
		});
		JSONArray inquiries = server.db.getJSONArray("inquiries");
		server.withToken("apiInquiries.php?method=getAllInquiryOfClientApp", r -> {
			JSONArray own = new JSONArray();
			for (int i = 0; i < inquiries.length(); i++) {
				if (inquiries.getJSONObject(i).getString("numSocio").equals(r.member.getString("numSocio"))) {
					own.put(inquiries.getJSONObject(i));
				}
			}
			return new JSONObject().put("getAllInquiryOfClientApp", own);
		});
	}

	static JSONObject find(JSONArray rows, String key, int value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt(key) == value) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** The subject's messages not deleted, oldest first. */
	/** How many of the staff's messages to this member are unread. */
	static int unread(GymServer server, String numSocio) throws Exception {
		JSONObject messages = server.db.getJSONObject("messages");
		int unread = 0;
		for (int i = 0; i < messages.getJSONArray("subjects").length(); i++) {
			JSONObject subject = messages.getJSONArray("subjects").getJSONObject(i);
			JSONArray thread = thread(messages.getJSONArray("list"), subject.getInt("id"));
			for (int j = 0; j < thread.length() && subject.getString("numSocio").equals(numSocio); j++) {
				if (thread.getJSONObject(j).getInt("fromMember") == 0 && thread.getJSONObject(j).getString("statusLeitura").equals("0")) {
					unread++;
				}
			}
		}
		return unread;
	}

	static JSONArray thread(JSONArray list, int subject) throws Exception {
		JSONArray thread = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("subject") == subject && list.getJSONObject(i).optInt("deleted") == 0) {
				thread.put(list.getJSONObject(i));
			}
		}
		return thread;
	}

	/** The thread as the app reads it; the staff's messages become read. */
	static JSONArray details(GymServer server, JSONArray subjects, JSONArray list, int id) throws Exception {
		JSONObject subject = find(subjects, "id", id);
		JSONObject member = server.member("numSocio", subject.getString("numSocio"));
		JSONArray thread = thread(list, id);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < thread.length(); i++) {
			JSONObject message = thread.getJSONObject(i);
			boolean fromMember = message.getInt("fromMember") == 1;
			rows.put(new JSONObject().put("id_funcionarios_mensagens", String.valueOf(message.getInt("id")))
					.put("data_registo", message.getString("data_registo")).put("mensagem", message.getString("mensagem"))
					.put("numFuncionarioRemetente", fromMember ? JSONObject.NULL : subject.getString("numFuncionario"))
					.put("nicknameRemetente", fromMember ? JSONObject.NULL : subject.getString("nickname"))
					.put("numFuncionarioDestino", fromMember ? subject.getString("numFuncionario") : JSONObject.NULL)
					.put("nicknameDestino", fromMember ? subject.getString("nickname") : JSONObject.NULL)
					.put("numSocioRemetente", fromMember ? member.getString("numSocio") : JSONObject.NULL)
					.put("nomeSocioRemetente", fromMember ? member.getString("nome") : JSONObject.NULL)
					.put("numSocioDestino", fromMember ? JSONObject.NULL : member.getString("numSocio"))
					.put("nomeSocioDestino", fromMember ? JSONObject.NULL : member.getString("nome"))
					.put("statusLeitura", message.getString("statusLeitura")).put("fk_idFuncionarioMensagensAssunto", subject.getString("id"))
					.put("deletedByRemetente", "0").put("deletedByDestino", "0").put("media", JSONObject.NULL).put("mediaType", 0));
			if (!fromMember) {
				message.put("statusLeitura", "1");
			}
		}
		return rows;
	}
}
