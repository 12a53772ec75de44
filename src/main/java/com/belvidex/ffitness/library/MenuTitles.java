package com.belvidex.ffitness.library;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's titles. The login fills them with the app's strings, then with the gym's own names
 * from the server (updateTitle); menuToShow lists the titles the drawer shows, in order.
 */
public class MenuTitles {

	public static String title_gamification;
	public static String title_Plano_Treino;
	public static String title_marcacoes;
	public static String title_Metas;
	public static String title_Notifications;
	public static String title_Avaliacao_Fisica;
	public static String title_Mapa_de_Aulas;
	public static String title_Mapa_de_Aulas_fav;
	public static String title_Lista_Suplementacao;
	public static String title_Plano_Alimentar;
	public static String title_Lista_Compras;
	public static String title_info_pt;
	public static String title_disp_pt;
	public static String title_inquiries;
	public static String title_Definições;
	public static String title_Sair;
	public static String title_Content;
	public static String title_Content_Fav;
	public static String title_ShareApp;

	public static List<String> menuToShow = new ArrayList<String>();
	public static List<String> menuThatShowNps = new ArrayList<String>();

	/** Gives the title named by the server's tagAndroid the gym's description. */
	public static void updateTitle(String tagAndroid, String descricao, String webViewLink, String iconName) {
		try {
			MenuTitles.class.getField(tagAndroid).set(null, descricao);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			Log.i("MenuTitles", "no title for " + tagAndroid);
		}
	}
}
