package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/**
 * The member's PT periods, their session payments and his loose sessions (apiPTServices.php); the
 * gym's reservation types, group classes and time blocks (apiCalendarAndSchedule.php,
 * apiGroupClasses.php). Payment states: 0 not reserved, 1 reserved, 2 inactive.
 */
class PtPayments {

	static void register(GymServer server) throws Exception {
		JSONObject info = server.db.getJSONObject("ptInfo");
		// Seed periods give their dates as offsets from today, so that they stay current.
		JSONArray periods = info.getJSONArray("periods");
		for (int i = 0; i < periods.length(); i++) {
			JSONObject period = periods.getJSONObject(i);
			period.put("dataInicial", LocalDate.now().plusDays(period.getInt("startOffset")).toString())
					.put("dataFinal", LocalDate.now().plusDays(period.getInt("endOffset")).toString());
		}
		server.withToken("apiPTServices.php?method=getClientPaymentsDataMobile", r -> {
			String numSocio = r.member.getString("numSocio");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < periods.length(); i++) {
				JSONObject period = periods.getJSONObject(i);
				if (!period.getString("numSocio").equals(numSocio)) {
					continue;
				}
				JSONArray payments = payments(server, info, numSocio, period.getInt("idClientesPeriodosSessoes"));
				int reserved = 0;
				for (int j = 0; j < payments.length(); j++) {
					reserved += payments.getJSONObject(j).getString("estado").equals("1") ? 1 : 0;
				}
				rows.put(new JSONObject(period.toString()).put("payments", payments).put("totalReservations", reserved)
						.put("totalSessions", payments.length()).put("numTotalPagamentos", payments.length()));
			}
			return new JSONObject().put("canConfirmPTReservation", info.getInt("canConfirmPTReservation"))
					.put("periods", rows).put("looseSessions", payments(server, info, numSocio, 0));
		});
		server.withToken("apiPTServices.php?method=addReservationOfPt", r -> {
			JSONObject payment = null;
			JSONArray payments = info.getJSONArray("payments");
			for (int i = 0; i < payments.length(); i++) {
				if (payments.getJSONObject(i).getInt("idPagamentoSessoes") == r.params.getInt("idPagamento")) {
					payment = payments.getJSONObject(i);
				}
			}
			JSONObject answer = new JSONObject().put("title", "Sessão PT");
			if (payment == null || !payment.getString("numSocio").equals(r.member.getString("numSocio")) || payment.getInt("estado") != 0) {
				return answer.put("successAddReservationOfPt", 0).put("message", "Este pagamento não pode ser reservado.");
			}
			payment.put("estado", 1).put("dataSessao", r.params.getString("dataSessao").substring(0, 16))
					.put("idProfSessao", r.params.getInt("fk_numFuncionario")).put("numFuncionarioAtribuidorSessao", 0);
			return answer.put("successAddReservationOfPt", 1).put("message", "Sessão registada.");
		});
		JSONObject reservations = server.db.getJSONObject("reservations");
		server.withToken("apiCalendarAndSchedule.php?method=getBlocksReservationTypes", r -> {
			JSONArray types = new JSONArray();
			JSONArray all = reservations.getJSONArray("types");
			for (int i = 0; i < all.length(); i++) {
				JSONObject type = all.getJSONObject(i);
				if (type.getInt("fk_idGinasio") == r.params.getInt("fk_idGinasio")) {
					types.put(new JSONObject().put("idTiposReserva", type.getInt("idTiposReserva")).put("descricao", type.getString("descricao"))
							.put("percentagem", type.getInt("percentagem")).put("esconderLotacaoCinza", type.getInt("esconderLotacaoCinza")));
				}
			}
			return new JSONObject().put("successGetBlocksReservationTypes", 1).put("getBlocksReservationTypes", types)
					.put("groupClassesMobileLabel", reservations.getString("groupClassesMobileLabel")).put("showClassesMobileLabel", 1);
		});
		server.withToken("apiGroupClasses.php?method=getAllGroupClassesMap", r -> {
			JSONArray classes = new JSONArray();
			for (int i = 0; i < reservations.getJSONArray("groupClasses").length(); i++) {
				JSONObject groupClass = reservations.getJSONArray("groupClasses").getJSONObject(i);
				if (groupClass.getInt("fk_idGinasio") == r.params.getInt("fk_idGinasio")) {
					classes.put(groupClass);
				}
			}
			return new JSONObject().put("getAllGroupClassesMap", classes);
		});
		server.withToken("apiCalendarAndSchedule.php?method=getRoomBlocksToClientApp", r -> {
			JSONArray all = reservations.getJSONArray("types");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("idTiposReserva") == r.params.getInt("idTiposReserva")) {
					return new JSONObject().put("getRoomBlocksToClientApp", all.getJSONObject(i).getJSONArray("blocks"));
				}
			}
			return new JSONObject().put("getRoomBlocksToClientApp", new JSONArray());
		});
	}

	/** The member's payments of a period (0: those of no period), as the app reads them. */
	static JSONArray payments(GymServer server, JSONObject info, String numSocio, int period) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray payments = info.getJSONArray("payments");
		for (int i = 0; i < payments.length(); i++) {
			JSONObject payment = payments.getJSONObject(i);
			if (payment.getString("numSocio").equals(numSocio) && payment.optInt("period") == period) {
				JSONObject row = new JSONObject(payment.toString()).put("estado", String.valueOf(payment.getInt("estado")));
				int prof = payment.optInt("idProfSessao");
				row.put("idProfSessao", prof).put("profSessao", prof == 0 ? "" : trainer(server, prof))
						.put("dataSessao", payment.optString("dataSessao", "null")).put("dataInativacao", payment.optString("dataInativacao", "null"))
						.put("numFuncionarioAtribuidorSessao", payment.optInt("numFuncionarioAtribuidorSessao"));
				rows.put(row);
			}
		}
		return rows;
	}

	static String trainer(GymServer server, int numFuncionario) throws Exception {
		JSONArray employees = server.db.getJSONObject("pt").getJSONArray("employees");
		for (int i = 0; i < employees.length(); i++) {
			if (employees.getJSONObject(i).getInt("numFuncionario") == numFuncionario) {
				return employees.getJSONObject(i).getString("nickname");
			}
		}
		return "";
	}
}
