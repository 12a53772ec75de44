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
}
