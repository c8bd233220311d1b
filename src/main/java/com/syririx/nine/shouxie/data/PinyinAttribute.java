/*
 * Mutable holder of pinyin mode settings, dictionary names and long[] buffers shared with
 * CallaLibrary native calls.
 */
package com.syririx.nine.shouxie.data;

public class PinyinAttribute {

	public short language;
	public short keyboardMode;
	public short fuzzy;
	public short inputMode;
	public short wordRange;
	public long[] coreRam;
	public long[] candRam;
	public short maxPageWordNum;
	public long[] predictRam;
	public String sysDict;
	public String userDict;
}
