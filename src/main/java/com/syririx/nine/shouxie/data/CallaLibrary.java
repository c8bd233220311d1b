/*
 * Declares the JNI entry points used for pinyin input, prediction, recognition, user and word
 * dictionaries and ID checks, all as static native methods. It also keeps a registry of native
 * library paths already passed to System.load. A native method can only run once its library is
 * loaded; until then the JVM throws UnsatisfiedLinkError. The pinyin methods share one
 * PinyinAttribute, whose mode fields and long[] buffers go to native code on each call. The
 * boolean flags at the end, and initialized, are public statics that this class never reads or
 * writes.
 */
package com.syririx.nine.shouxie.data;

import android.util.Log;

import java.util.Vector;

public class CallaLibrary {

	/**
	 * Created by the first loadLibrary call and set back to null by clearLoadedLibraries. Paths
	 * are matched with equals through Vector.contains, so two different strings that name the same
	 * file count as two entries.
	 */
	private static Vector loadedLibraries = null;

	public static boolean initialized = false;

	// Native functions of loaded libraries
	public static native int initPinyin(PinyinAttribute pinyinAttr);

	public static native int UpdateUserDict(PinyinAttribute pinyinAttr,
			String dictName, String tempDictName);

	public static native int saveDict();

	public static native boolean autoConvert(byte[] targetPath,
			byte[] userDictName, long table);

	/**
	 * Unlike predictionSC, the EN variant also takes a usrWordRam buffer.
	 */
	public static native int predictionEN(byte[] key, byte[] buffer,
			long[] candRam, long[] usrWordRam, short[] indicesAndNum);

	public static native int predictionSC(byte[] key, byte[] buffer,
			long[] dicRam, short[] indicesAndNum);

	public static native int recognizeJP(short[] hwrData, byte[] recResults,
			long[] dicRam, short[] otherData);

	public static native int recognizeKO(short[] hwrData, byte[] recResults,
			long[] dicRam, short[] otherData);

	public static native int recognizeST(short[] hwrData, byte[] recResults,
			long[] dicRam, short[] otherData);

	public static native int recognizeSC(short[] hwrData, byte[] recResults,
			long[] dicRam, short[] otherData);

	/**
	 * Only the EN recognize variant takes the extra usrWordRam buffer; the JP, KO, ST and SC
	 * variants have the same shape.
	 */
	public static native int recognizeEN(short[] hwrData, byte[] recResults,
			long[] dicRam, long[] usrWordRam, short[] otherData);

	public static native int learnUserTraceCN(short[] userTrace, long dicRam);

	public static native int learnUserTraceEN(short[] userTrace, byte[] string);

	public static native long[] loadUsrLearnDictCN(byte[] dictName);

	public static native long[] loadUsrLearnDictEN(byte[] dictName);

	public static native void saveUsrLearnDictCN(byte[] dictName, long[] dicRam);

	public static native void saveUsrLearnDictEN(byte[] dictName, long[] dicRam);

	public static native long[] loadMarsDict(byte[] dictFileName);

	public static native String convertToMarsWord(String readings, long[] dicRam);

	public static native boolean addMarsWord(String word, String readings,
			long[] dicRam);

	public static native void deleteMarsWord(String word, long[] dicRam);

	public static native void saveMarsDict(byte[] dictFileName, long[] dicRam);

	/**
	 * Unlike the JP, KO, SC and ST range setters, this one has no maxWordNum parameter.
	 */
	public static native void initENRange(short firstPageWordNum,
			long candRamAddr, long[] wordSource, short[] candiInfo);

	public static native void initJPRange(short firstPageWordNum,
			short maxWordNum, long candRamAddr, long[] wordSource,
			short[] candiInfo);

	public static native void initKORange(short firstPageWordNum,
			short maxWordNum, long candRamAddr, long[] wordSource,
			short[] candiInfo);

	public static native void initSCRange(short firstPageWordNum,
			short maxWordNum, long candRamAddr, long[] wordSource,
			short[] candiInfo);

	public static native void initSTRange(short firstPageWordNum,
			short maxWordNum, long candRamAddr, long[] wordSource,
			short[] candiInfo);

	/**
	 * These pinyin calls all read their settings and buffers from the PinyinAttribute passed in.
	 */
	public static native String getInputTrans(PinyinAttribute pinyinAttr);

	public static native String getPredicts(PinyinAttribute pinyinAttr,
			byte[] userDictName);

	public static native String getPinyinGroup(PinyinAttribute pinyinAttr);

	public static native String getCandidates(PinyinAttribute pinyinAttr,
			int page, int mode);

	public static native void clearInput(PinyinAttribute pinyinAttr);

	public static native int addInput(PinyinAttribute pinyinAttr,
			short inputKey);

	public static native boolean selectCandidate(PinyinAttribute pinyinAttr,
			int i);

	public static native void setCapitalMode(int mode);

	/**
	 * A null path returns false and is not recorded. A path already recorded returns true without
	 * calling System.load. Only paths that loaded are recorded, so a failed path is tried again.
	 */
	public static boolean loadLibrary(String path) {
		// The list is created even when path is null.
		if (loadedLibraries == null)
			loadedLibraries = new Vector();
		if (path == null)
			return false;
		else {
			if (loadedLibraries.contains(path))
				return true;
			// Only the two logged catches set this to false, so any other Exception from
			// System.load still counts as a success and records the path.
			boolean loaded = true;
			try {
				System.load(path);
			} catch (UnsatisfiedLinkError usle) {
				Log.e("CallaLibrary", "LoadLibrary failed:" + usle.getMessage());
				loaded = false;
			} catch (SecurityException se) {
				Log.e("CallaLibrary", "LoadLibrary failed:" + se.getMessage());
				loaded = false;
			} catch (Exception e) {
				// ignore all other exceptions
			}
			// only a path that loaded is remembered, so a failed one is tried again
			if (loaded)
				loadedLibraries.add(path);
			return loaded;
		}
	}

	/**
	 * Forgets every recorded path, so a later loadLibrary with one of them calls System.load
	 * again.
	 */
	public static void clearLoadedLibraries() {
		if (loadedLibraries != null) {
			loadedLibraries.clear();
			loadedLibraries = null;
		}
	}

	public static native boolean checkID(byte[] key, byte[] cip, byte[] name,
			byte[] date);

	public static native boolean getDeviceID(byte[] result, byte[] key);

	public static boolean convertLibraryLoaded;
	public static boolean marsLibraryLoaded;
	public static boolean pinyinLibraryLoaded;
	public static boolean learnEnabled;

}
