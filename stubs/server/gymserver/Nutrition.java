package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * The members' nutrition evaluations and monthly food plans (apiNutrition*.php), and their
 * content (apiMediaContent.php) with its files from stubs/media.
 */
class Nutrition {

	static void register(GymServer server) throws Exception {
		JSONObject nutrition = server.db.getJSONObject("nutrition");
		server.withToken("apiNutrition.php?method=getLastFoodPlanEvaluation", r -> {
			JSONArray evaluations = nutrition.getJSONArray("evaluations");
			JSONObject last = null;
			for (int i = 0; i < evaluations.length(); i++) {
				JSONObject evaluation = evaluations.getJSONObject(i);
				if (evaluation.getString("numSocio").equals(r.member.getString("numSocio"))
						&& (last == null || evaluation.getString("dateRegisto").compareTo(last.getString("dateRegisto")) > 0)) {
					last = evaluation;
				}
			}
			if (last == null) {
				return new JSONObject().put("successGetLastFoodPlanEvaluation", "0");
			}
			return new JSONObject().put("successGetLastFoodPlanEvaluation", "1").put("typeOfFoodPlan", r.member.getString("typeOfNutritionPlan"))
					.put("getLastFoodPlanEvaluation", new JSONArray().put(last));
		});
		server.withToken("apiNutritionMonthlyPlan.php?method=getMonthlyPlanMobile", r -> {
			JSONArray plans = nutrition.getJSONArray("plans");
			for (int i = 0; i < plans.length(); i++) {
				if (plans.getJSONObject(i).getString("idPlanoAlimentar").equals(r.params.getString("idPlanoAlimentar"))) {
					return new JSONObject().put("successGetMonthlyPlanMobile", "1").put("getPlanMeal", plans.getJSONObject(i).getJSONArray("getPlanMeal"));
				}
			}
			return new JSONObject().put("successGetMonthlyPlanMobile", "0");
		});
		JSONObject information = nutrition.getJSONObject("information");
		server.withToken("apiNutrition.php?method=getFoodMealInformationsElementNew", r -> {
			// The foods to add up, each with its quantity: a recipe's own, or the food's in the option.
			JSONArray foods = new JSONArray();
			JSONObject option = find(nutrition.getJSONArray("plans"), "idOpcoesRefeicoes", r.params.optString("idOpcoesRefeicoes"));
			if (r.params.has("fk_idReceitas")) {
				foods = information.getJSONObject("recipes").getJSONArray(r.params.getString("fk_idReceitas"));
			} else if (r.params.has("idRelacaoReceitasPlanosAlimentos")) {
				String relation = r.params.getString("idRelacaoReceitasPlanosAlimentos");
				foods.put(new JSONArray().put(information.getJSONObject("relations").getString(relation))
						.put(find(option, "idRelacaoReceitasPlanosAlimentos", relation).getDouble("quantidade")));
			} else {
				String food = r.params.getString("fk_idAlimentos");
				foods.put(new JSONArray().put(food).put(find(option, "fk_idAlimentos", food).getDouble("quantidade")));
			}
			JSONArray nutrients = information.getJSONArray("nutrients");
			JSONArray rows = new JSONArray();
			for (int n = 0; n < nutrients.length(); n++) {
				double value = 0;
				for (int i = 0; i < foods.length(); i++) {
					value += information.getJSONObject("per100").getJSONArray(foods.getJSONArray(i).getString(0)).getDouble(n)
							* foods.getJSONArray(i).getDouble(1) / 100;
				}
				rows.put(new JSONObject().put("descricao", nutrients.getJSONArray(n).getString(0))
						.put("valor", String.format(java.util.Locale.ROOT, "%.1f", value)).put("unidade", nutrients.getJSONArray(n).getString(1)));
			}
			return new JSONObject().put("getFoodMealInformationsElementNew", rows);
		});
		JSONArray contents = server.db.getJSONArray("content");
		server.withToken("apiMediaContent.php?method=getMediaContentAvailableByNumSocio", r -> {
			JSONArray own = new JSONArray();
			for (int i = 0; i < contents.length(); i++) {
				if (contents.getJSONObject(i).getString("numSocio").equals(r.member.getString("numSocio"))) {
					own.put(contents.getJSONObject(i));
				}
			}
			return new JSONObject().put("getMediaContentAvailableByNumSocio", own);
		});
		for (int i = 0; i < contents.length(); i++) {
			final String url = contents.getJSONObject(i).getString("url");
			server.withToken(url, r -> Files.readAllBytes(new File("stubs/media", new File(url).getName()).toPath()));
		}
	}

	/** The first object under node (at any depth) whose key holds this value, or null. */
	static JSONObject find(Object node, String key, String value) throws Exception {
		if (node instanceof JSONObject && value.equals(((JSONObject) node).optString(key))) {
			return (JSONObject) node;
		}
		JSONArray children = node instanceof JSONObject ? ((JSONObject) node).toJSONArray(((JSONObject) node).names())
				: node instanceof JSONArray ? (JSONArray) node : null;
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject found = find(children.get(i), key, value);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
