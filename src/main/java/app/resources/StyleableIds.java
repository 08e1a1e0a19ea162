/*
 * Holds small index constants and fixed integer arrays under attribute-group names, all public
 * static final. The arrays are literal numbers rather than references to generated constants, so
 * they do not change when other resources are regenerated. Declaring them final fixes only each
 * array reference, not the elements.
 */
package app.resources;

public abstract class StyleableIds {

	public static final int INDEX_ZERO = 0;
	public static final int INDEX_ONE = 1;
	public static final int INDEX_TWO = 2;
	/**
	 * Repeats the value of INDEX_ZERO; INDEX_ONE_ALT likewise repeats INDEX_ONE.
	 */
	public static final int INDEX_ZERO_ALT = 0;
	public static final int INDEX_ONE_ALT = 1;

	public static final int[] ATTRS_GROUP_A = new int[]{16843173, 16843551, 16844359, 2130968620, 2130969160};

	public static final int[] ATTRS_GROUP_B = new int[]{2130969062, 2130969063, 2130969064, 2130969065, 2130969066,
			2130969067, 2130969068};

	public static final int[] ATTRS_GROUP_C = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969060,
			2130969069, 2130969070, 2130969071, 2130969714};

	public static final int[] ATTRS_GROUP_D = new int[]{16842755, 16842960, 16842961};

	/**
	 * Holds the first and third entries of ATTRS_GROUP_D.
	 */
	public static final int[] ATTRS_GROUP_H = new int[]{16842755, 16842961};

	public static final int[] ATTRS_GROUP_K = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
			16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

	/**
	 * Its first entry is also the first entry of ATTRS_GROUP_A.
	 */
	public static final int[] ATTRS_GROUP_L = new int[]{16843173, 16844052};
}
