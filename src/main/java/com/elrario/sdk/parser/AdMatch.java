/*
 * Holds one advertisement match: brand, poster, url, category, subcategory, iabc, iabsc and the
 * match type. Callers read it through public getters. Only this package or a subclass can write
 * it, through protected setters, so AdMatchParser fills it field by field. toString prints every
 * field next to a label that decodeString builds from the class byte table. The object is
 * Serializable, but the static seed and table are not written with it.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

public class AdMatch implements IMatchResult, Serializable
{	
	/**
	 * Mutable and static, so every instance shares it and serialization skips it; toString folds
	 * it into decodeString arguments, so changing it changes those labels.
	 */
	private static int seed = 17;
	/**
	 * Pinned so that streams written before a field change still pass the version check on read.
	 */
	private static final long serialVersionUID = -4767286195671271759L;
	private static final byte[] table = new byte[0];
	private String brand;
	private String poster;
	private String url;
	private String category;
	private String subcategory;
	private String iabc;
	private String iabsc;
	private EMatchType type;

	public String getBrand() {
		return this.brand;
	}

	public String getPoster() {
		return this.poster;
	}

	public String getUrl() {
		return this.url;
	}

	public String getCategory() {
		return this.category;
	}

	public String getSubcategory() {
		return this.subcategory;
	}

	public String getIabc() {
		return this.iabc;
	}

	public String getIabsc() {
		return this.iabsc;
	}

	@Override
	public EMatchType getType() {
		return this.type;
	}

	@Override
	public String toString() {
		// Labels and values alternate in field order; a null field prints as "null" through string
		// concatenation, and String.valueOf gives type the same behaviour.
		String brandPrefix = decodeString(table[9], table[9] + 1, -table[39]);
		String brand = this.brand;
		String posterPrefix = decodeString(seed + 2, table[15] - 1, table[12] - 1);
		String poster = this.poster;
		String urlPrefix = decodeString(37, -table[44], table[12] - 1);
		String url = this.url;
		String categoryPrefix = decodeString(0xA | seed, -table[37], -table[37] - 4);
		String category = this.category;
		String subcategoryPrefix = decodeString(table[3] + 1, table[12], table[12] - 1);
		String subcategory = this.subcategory;
		String iabcPrefix = decodeString(42, -table[34], table[12] - 1);
		String iabc = this.iabc;
		String iabscPrefix = decodeString(table[1], table[15], table[12] - 1);
		String iabsc = this.iabsc;
		String typePrefix = decodeString(table[7], -table[34], table[12] - 1);
		String type = String.valueOf(this.type);
		String suffix = decodeString(37, table[6], table[15]);
		return brandPrefix + brand + posterPrefix + poster + urlPrefix + url + categoryPrefix + category + subcategoryPrefix + subcategory + iabcPrefix + iabc + iabscPrefix + iabsc + typePrefix + type + suffix;
	}

	protected void setBrand(String brand) {
		this.brand = brand;
	}

	protected void setPoster(String poster) {
		this.poster = poster;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void setCategory(String category) {
		this.category = category;
	}

	protected void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	protected void setIabc(String iabc) {
		this.iabc = iabc;
	}

	protected void setIabsc(String iabsc) {
		this.iabsc = iabsc;
	}

	protected void setType(EMatchType type) {
		this.type = type;
	}
	
	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int start, int skip, int shift) {
	    // Builds 15 - skip bytes as a running sum: the first is 7 * shift + 44, and each later one
	    // adds 6 plus a table entry read from index start + 5 upward, because i is bumped before
	    // it is read. With skip 12, three bytes come out, using table[start+5] and table[start+6].
	    int i = 4 + start;
	    byte[] table = AdMatch.table;  // we internally use a local pointer for `table`
	    int size = 15 - skip;
	    byte[] buffer = new byte[size];
	    int j = 0;
	    int limit = size - 1;
	    int current = 7 * shift + 44;
	    for (;;) {
	        buffer[j] = (byte)current;
	        i += 1;
	        if (j == limit) {
	            break;
	        }
	        j += 1;
	        current += 6 + (int)table[i]; // +6 + table[i]
	    }
	    // The hibyte-0 String constructor turns each byte into a char from 0 to 255, with negative
	    // bytes wrapping upward; intern() makes repeated labels share one pooled instance.
	    return (new String(buffer, 0)).intern();
	}
}
