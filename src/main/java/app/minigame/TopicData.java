/*
 * Holds parallel string arrays that other screens index by position. topicNames and topicNums line
 * up cell for cell with the 45-cell topic grid. goldWords and goldCounts hold the 36 real topics
 * in the same order, with the row cells left out, for the trophy exams. Counts are stored as
 * strings and parsed where they are used, as MinigamesTest does with Integer.parseInt. The bronze
 * and silver arrays are copied from the gold ones when the class loads, so a change to a gold list
 * also changes them.
 */
package app.minigame;

import java.util.Arrays;

/**
 * The topics and their word counts. Each topic T has strings T0..Tn (with _trad, _pinyin and
 * _pinyin_trad), drawables T0..Tn and raw sounds T0..Tn, looked up by name. The grid has three
 * columns and a trophy row after every twelve topics; vacio cells and trophies count "0".
 */
public class TopicData {

	/**
	 * Each block of fifteen is twelve topics followed by a row of three cells whose middle entry
	 * names a trophy; index i here must match index i in topicNums.
	 */
	public static String[] topicNames = {
			"letter_", "numero", "daysweek", "month", "color", "shape",
			"food", "fruit", "vegetable", "drink", "pet", "wildanimal",
			"vacio1", "bronze", "vacio2",
			"seanimals", "farmanimal", "insect", "bedroom", "kitchen", "livingroom",
			"bathroom", "sport", "body", "school", "clothes", "city",
			"vacio3", "silver", "vacio4",
			"tech", "appliance", "tran", "holidays", "nature", "weather",
			"family", "opposite", "space", "actionverb", "season", "musical_instrument",
			"vacio5", "gold", "vacio6"};

	/**
	 * Parallel to topicNames, so index 1, numero, maps to "10"; a new topic has to be inserted at
	 * the same index in both arrays.
	 */
	public static String[] topicNums = {
			"6", "10", "7", "12", "10", "8",
			"10", "10", "9", "8", "8", "10",
			"0", "0", "0",
			"8", "8", "8", "8", "8", "8",
			"8", "8", "10", "10", "9", "9",
			"0", "0", "0",
			"8", "8", "10", "10", "9", "9",
			"8", "10", "8", "10", "4", "9",
			"0", "0", "0"};

	/** Topics played in Minigame_special instead of the regular games. */
	public static String[] specialTopics = {"letter_", "season"};

	/** Topics without text, left out of the trophy exams. */
	public static String[] knownWords = {"letter_"};

	/**
	 * Same topics and order as topicNames without the row cells; goldCounts must stay parallel to
	 * it, e.g. index 12, seanimals, maps to "8".
	 */
	public static String[] goldWords = {
			"letter_", "numero", "daysweek", "month", "color", "shape",
			"food", "fruit", "vegetable", "drink", "pet", "wildanimal",
			"seanimals", "farmanimal", "insect", "bedroom", "kitchen", "livingroom",
			"bathroom", "sport", "body", "school", "clothes", "city",
			"tech", "appliance", "tran", "holidays", "nature", "weather",
			"family", "opposite", "space", "actionverb", "season", "musical_instrument"};
	public static String[] goldCounts = {
			"6", "10", "7", "12", "10", "8",
			"10", "10", "9", "8", "8", "10",
			"8", "8", "8", "8", "8", "8",
			"8", "8", "10", "10", "9", "9",
			"8", "8", "10", "10", "9", "9",
			"8", "10", "8", "10", "4", "9"};

	/** Bronze covers the first 12 topics, silver the first 24, gold all 36. */
	public static String[] bronzeWords = Arrays.copyOf(goldWords, 12);
	/**
	 * Copies of the leading entries, so bronzeCounts[i] is the count of bronzeWords[i].
	 */
	public static String[] bronzeCounts = Arrays.copyOf(goldCounts, 12);
	public static String[] silverWords = Arrays.copyOf(goldWords, 24);
	public static String[] silverCounts = Arrays.copyOf(goldCounts, 24);
}
