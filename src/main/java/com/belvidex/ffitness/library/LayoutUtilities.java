package com.belvidex.ffitness.library;

public class LayoutUtilities {

	public static int emojiIndisponivel = 0;
	public static int languageProduction = 0;
}
