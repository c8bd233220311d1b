/*
 * Collects pen stroke points into a fixed short buffer, runs the per-language native recognizer on
 * them, and turns the result into either a single gesture (a key event or a
 * copy/cut/paste/select-all action) or recognized text. It also drives keyboard composition: each
 * key goes to the pinyin engine through CallaLibrary, the engine's translation replaces the
 * composing text in CallaData.spannable, and candidate lines fill the candidates and
 * pinyinCandidates lists. Every change is reported to the rest of the program as numbered messages
 * through CallaMsgHandler. All state is static and shared. loadRecognizer must run before
 * addStrokePoint and recognize, because it allocates strokePoints and the native buffers, and
 * loadPinyinLibrary must run before onKeyInput and commitCandidate, because it builds pinyinAttr.
 */
package com.syririx.nine.shouxie.data;

import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

public class Recognition
{
    /**
     * Set to true by predictFrom and cleared by onKeyInput; while it is true, commitCandidate
     * commits the chosen text as it is instead of asking the engine to select it.
     */
    private static boolean predictionMode;
    /**
     * Text the current prediction candidates were built from; set to "" by key input and by an
     * engine commit, and set to null at the start of English prediction.
     */
    public static String predictInput;
    /**
     * Filled by recognize only when more than one result comes back; recognize sets it to null
     * before anything else.
     */
    public static String recognizedText;
    /**
     * Set by loadRecognizer when the language index is 4, and cleared by loadPinyinLibrary when it
     * is called for the keyboard rather than for recognition.
     */
    public static boolean englishMode;
    /**
     * Set only by loadPinyinLibrary, and only for languageCodes[0] and [1]; a null userDictPath
     * turns off every user dictionary update.
     */
    private static String sysDictPath;
    private static String userDictPath;

    /**
     * loadedLearnDictPath remembers which path learnDict was loaded from, so the learning
     * dictionary is read again only when the path changes; it goes back to null after a failed
     * load, so the next call retries.
     */
    private static String learnDictPath;
    private static String loadedLearnDictPath;
    private static long[] learnDict;

    /**
     * Number of results from the last native recognition; exactly 1 marks a gesture, and more than
     * 1 marks text in recogBuffer.
     */
    public static int resultCount;
    /**
     * Last page passed to loadCandidates; onKeyInput reuses it when the 0xff code refreshes a
     * NINE_PINYIN composition.
     */
    private static int pageIndex;
    public static boolean associateEnabled;

    /**
     * Sized by loadRecognizer: 4096 longs and 22 bytes by default, or 25600 longs and 2048 bytes
     * in English mode.
     */
    private static long[] recognizeRam;
    private static byte[] recogBuffer;
    private static long[] enRam;
    private static short[] recogScores;
    private static byte[] predictBuffer;

    /**
     * Holds x,y pairs as rounded shorts with a capacity of 4096 shorts; a (-1,0) pair marks a pen
     * lift and a (-1,-1) pair ends the input.
     */
    private static short[] strokePoints;
    /**
     * Counts shorts, not points, so each point adds 2.
     */
    private static int pointCount;
    /**
     * Sum of the x and y distances between recorded points, built up only until it reaches 20;
     * recognize needs more than 15.
     */
    private static float strokeLength;
    private static long[] predictRam;
    private static long[] coreRam;

    /**
     * Starts at -1, which no language index matches, so the first loadRecognizer call always runs
     * the parameter call for its language.
     */
    private static int lastLanguageType = -1;
    private static float[] lastPoint = new float[2];
    public static int selectIndex;
    /**
     * loadPinyinLibrary calls initPinyin when hasChanged() returns true; loadRecognizer resets it
     * in English mode.
     */
    private static ModeChangeDetector libraryState = new ModeChangeDetector();
    /**
     * Public flag that forces one initPinyin call on the next loadPinyinLibrary, which then clears
     * it.
     */
    public static boolean pinyinReloadNeeded;
    public static PinyinAttribute pinyinAttr;
    public static boolean capsLock;
    /**
     * Hex value read from the setting named by the recognizer setting plus "_convert"; 0 turns
     * conversion off.
     */
    private static short convertMode;
    private static long[] candRam;
    /**
     * Loaded on first use by ensureMarsLoaded and kept until reset.
     */
    private static long[] marsDict;
    /**
     * Raw lists of String lines, filled by addLines.
     */
    public static List candidates = new ArrayList();
    public static List pinyinCandidates = new ArrayList();
    /**
     * Read by predict for non-English prediction; reset empties it.
     */
    static StringBuilder recentText = new StringBuilder();
    static String predictText = "";
    private static Handler handler = new RecognitionHandler();

    /**
     * Drops the recognition buffers and the pinyin engine buffers so the next loadRecognizer or
     * loadPinyinLibrary allocates them again; until then a null strokePoints makes addStrokePoint
     * ignore points.
     */
    public static void reset()
    {
        clearLibraryBuffers();
        recognizeRam = null;
        recogBuffer = null;
        enRam = null;
        recogScores = null;
        predictBuffer = null;
        strokePoints = null;
        predictInput = null;
        recognizedText = null;
        candidates.clear();
        pinyinCandidates.clear();
        recentText.setLength(0);
        marsDict = null;
    }

    /**
     * Reads the conversion mode on every call; if the setting is missing or not hex, the mode
     * becomes 0 and the text comes back unchanged.
     */
    public static String convert(String result) {
        try{
            String value=CallaData.getSetting(CallaData.getSetting(CallaData.settingKeys[3])+"_convert");
            // Parsed as hex, so "ff" gives 255 and "10" gives 16.
            convertMode=(short)Integer.parseInt(value,16);
        }catch(Exception ex){
            convertMode=0;
        }

        // The conversion library is loaded on the first call that needs it, and the flag keeps the
        // result for later calls.
        if(convertMode > 0 && !CallaLibrary.convertLibraryLoaded){
            CallaLibrary.convertLibraryLoaded=CallaLibrary.loadLibrary(CallaData.readExtrasValue(CallaData.xmlTags[18],CallaData.xmlTags[2]));
        }

        if(CallaLibrary.convertLibraryLoaded && convertMode!=0){
            boolean ret=false;
            byte[] data;
            try {
                data = result.getBytes("utf-16");

                // The output buffer has the same byte length as the input, including the 2-byte
                // order mark that "utf-16" writes first, so autoConvert writes its result into
                // that same number of bytes.
                byte[] out=new byte[data.length];
                ret=CallaLibrary.autoConvert(data, out,convertMode);
                // The text is replaced only when autoConvert reports success; on any exception the
                // method returns the original text.
                if(ret){
                    result=new String(out, "utf-16");
                }
            }catch (Exception e){
            }
        }
        return result;

    }

    /**
     * Clears only the pinyin engine buffers; loadPinyinLibrary allocates them again because it
     * checks each one for null.
     */
    private static void clearLibraryBuffers()
    {
        coreRam = null;
        predictRam = null;
        candRam = null;
    }

    public static void addStrokePoint(float x, float y)
    {
        // The first point of a new input sends message 33 before any check, even when strokePoints
        // is not allocated.
        if (pointCount == 0)
        {
            CallaMsgHandler.broadcastEmptyMessage(33);
        }

        // The limit of 4086 keeps room for the closing markers below. pointCount is always even,
        // so it climbs 4076, 4082, 4088 near the end, and the highest value written stays under
        // the 4096 capacity.
        if ((strokePoints == null) || (pointCount > 4086))
        {
            return;
        }

        // Marker points have negative coordinates and are left out of the length. Once the length
        // reaches 20 it stops growing, because only the threshold in recognize matters. Example:
        // (0,0) and then (10,8) add 10 + 8 = 18.
        if ((strokeLength < 20.0F) && (x >= 0.0F) && (y >= 0.0F))
        {
            if (pointCount > 0)
            {
                strokeLength += Math.abs(lastPoint[0] - x) + Math.abs(lastPoint[1] - y);
            }

            lastPoint[0] = x;
            lastPoint[1] = y;
        }

        // Every call stores its pair, including marker pairs, which makes the -1 values reach the
        // native recognizer.
        strokePoints[(pointCount++)] = ((short)Math.round(x));
        strokePoints[(pointCount++)] = ((short)Math.round(y));

        // close the stroke before the buffer runs full
        if (pointCount > 4076)
        {
            // When x is -1 the caller is already ending the input, so the pen-lift pair is skipped
            // and only the final (-1,-1) pair is added.
            if (x != -1.0F)
            {
                strokePoints[(pointCount++)] = -1;
                strokePoints[(pointCount++)] = 0;
            }

            strokePoints[(pointCount++)] = -1;
            strokePoints[(pointCount++)] = -1;
        }
    }

    /**
     * Records pageIndex even when the index is ignored for languageCodes[1]; an encoding failure
     * returns with the list untouched, and callers clear it first.
     */
    private static void loadCandidates(int page)
    {
        pageIndex = page;

        String result = null;

        // In languageCodes[1] the candidates are predictions for the whole composing text, so the
        // page argument is not passed to the engine.
        if(pinyinAttr.language == CallaData.ImeDataInfo.languageCodes[1]){
            byte[] data;
            try {
                data = CallaData.spannable.toString().getBytes("utf-16");
            }catch (Exception ex){
                return;
            }
            result = CallaLibrary.getPredicts(pinyinAttr,data);
        } else {
            result=CallaLibrary.getCandidates(pinyinAttr, page, 0);
        }

        // A limit of -1 adds every line.
        addLines(candidates, result,-1);
    }

    public static void showCandidates(InputConnection inputConnection, int targetIndex)
    {
        // The list is cleared before loading, because loadCandidates returns early on an encoding
        // failure.
        candidates.clear();
        loadCandidates(targetIndex);

        if (candidates.size() > 0)
            CallaMsgHandler.broadcastEmptyMessage(30);
        else {
            CallaMsgHandler.broadcastEmptyMessage(33);
        }

        // The 0xff code asks applyInputTrans to translate again without appending a key. On -1,
        // applyInputTrans has already shown the text, so only message 33 is sent.
        int ret = applyInputTrans(inputConnection,(short)0xff);

        if (ret < 0) {
            CallaMsgHandler.broadcastEmptyMessage(33);
        } else {
            // Both spans cover the whole composing text and are set again each time, because
            // applyInputTrans may have replaced CallaData.spannable with a new builder that has no
            // spans.
            CallaData.spannable.setSpan(CallaData.underlineSpan, 0, CallaData.spannable.length(),
                    Spanned.SPAN_INTERMEDIATE);
            CallaData.spannable.setSpan(CallaData.highlightSpan, 0, CallaData.spannable.length(),
                    Spanned.SPAN_INTERMEDIATE);
            inputConnection.setComposingText(CallaData.spannable, 1);
        }
    }

    /**
     * Branch order matters: null text, a language other than languageCodes[0], CANGJIE, the flag set
     * by predictFrom, and only then selection through the engine.
     */
    public static void commitCandidate(InputConnection inputConnection, int targetIndex,String txt)
    {
        // Becomes true only in the branch for languages other than languageCodes[0], and chooses
        // the direct commit below.
        boolean update = false;
        if(txt==null){
            CallaMsgHandler.broadcastEmptyMessage(23);
            return;
        }
        else if(pinyinAttr.language != CallaData.ImeDataInfo.languageCodes[0])
        {
            update=true;
        }
        else if (CallaData.ImeDataInfo.mode==CallaData.ImeDataInfo.ViewMode.CANGJIE)
        {
            // Sends the text with message 21, then clears the composition and candidates; message
            // 35 with the same text follows when association is on, otherwise message 33.
            CallaMsgHandler.broadcastObject(21,txt);
            CallaData.spannable.clear();
            candidates.clear();

            if(Recognition.associateEnabled){
                CallaMsgHandler.broadcastObject(35,txt);
            }else{
                CallaMsgHandler.broadcastEmptyMessage(33);
            }

            updateUserDict(txt);
            return;
        }
        else if(predictionMode){
            // The prediction candidate is committed without touching the engine or the composing
            // text.
            CallaMsgHandler.broadcastObject(21,txt);

            if(associateEnabled && pinyinAttr.language == CallaData.ImeDataInfo.languageCodes[0] ){
                CallaMsgHandler.broadcastObject(35,txt);
            }

            return;
        }

        if (update) {
	    	//添加用户自定义词语数据
            if(txt != null && userDictPath!=null){
                // The chosen text goes in the second argument of UpdateUserDict, unlike
                // updateUserDict, which passes it in the third.
                CallaLibrary.UpdateUserDict(pinyinAttr,txt, null);
                CallaLibrary.saveDict();
            }
            // The space is added after the dictionary update, so the dictionary stores the text
            // without it.
            if(CallaData.englishSpaceEnabled)
                txt+=" ";
            CallaMsgHandler.broadcastObject(21,txt);
            CallaData.spannable.clear();
            candidates.clear();
            CallaMsgHandler.broadcastEmptyMessage(33);

        }else {

            // Starts as true, so an exception from selectCandidate is treated as a finished
            // selection.
            boolean isFinished = true;
            try{
                isFinished=CallaLibrary.selectCandidate(pinyinAttr, targetIndex);
            }catch (Exception ex){
            }

            // On -1 the method returns before clearing the lists, which leaves the earlier
            // candidates in place.
            int ret = applyInputTrans(inputConnection,(short)0xff);
            if (ret < 0) return;
            candidates.clear();
            pinyinCandidates.clear();
            predictInput = "";

            if (isFinished){
                if (CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.NINE_PINYIN){
                    pinyinCandidates.clear();
                }

                int size = CallaData.spannable.length();

                if (size <= 0){
                    CallaMsgHandler.broadcastEmptyMessage(23);
                    return;
                }

                // The dictionary is saved only for compositions of at most six characters in
                // languageCodes[0].
                if ((size <= 6) && (pinyinAttr.language == CallaData.ImeDataInfo.languageCodes[0])){
                    try{
                        CallaLibrary.saveDict();
                    }catch(Exception ex){
                    }
                }

                // Captured before spannable is cleared below.
                txt = CallaData.spannable.toString();

                if (associateEnabled) {
                    // Only the last four characters go out for association. Example: size 6 sends
                    // the characters at 2 through 5, and size 3 clamps start to 0 and sends all
                    // three.
                    int start = size - 4;

                    if(start < 0)
                        start =0;

                    if (pinyinAttr.language == CallaData.ImeDataInfo.languageCodes[0]) {
                        CallaMsgHandler.broadcastObject(35, CallaData.spannable.subSequence(start, size));
                    }
                    CallaData.spannable.clear();
                    CallaMsgHandler.broadcastObject(21, txt);
                }
                else{
                    // Without association only message 23 is sent; spannable is neither
                    // cleared nor broadcast with 21 here.
                    CallaMsgHandler.broadcastEmptyMessage(23);
                }

                updateUserDict(txt);
            }
            else{
                // The selection covered only part of the input, so the pinyin groups and the
                // candidates are rebuilt for what remains.
                if (CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.NINE_PINYIN) {
                    String group = CallaLibrary.getPinyinGroup(pinyinAttr);
                    try {
                        addLines(pinyinCandidates, group, -1);
                    }catch(Exception ex){
                    }
                }
                // Uses the same page argument, -1, that onKeyInput uses for new input.
                loadCandidates(-1);
                if (candidates.size() > 0)
                    CallaMsgHandler.broadcastEmptyMessage(30);
                else {
                    CallaMsgHandler.broadcastEmptyMessage(33);
                }
                CallaData.spannable.setSpan(CallaData.underlineSpan, 0, CallaData.spannable.length(), Spanned.SPAN_INTERMEDIATE);
                CallaData.spannable.setSpan(CallaData.highlightSpan, 0, CallaData.spannable.length(), Spanned.SPAN_INTERMEDIATE);
                inputConnection.setComposingText(CallaData.spannable, 1);
            }
        }
    }

    public static void onKeyInput(InputConnection inputConnection,short keyCode)
    {
        // Any key leaves prediction mode, so the next commit goes through the engine again.
        predictionMode=false;
        predictInput = "";
        candidates.clear();
        int length = CallaData.spannable.length();

        // 0xff is the "refresh" code: nothing is fed to the engine, and applyInputTrans appends
        // nothing.
        if (keyCode != (short)0xff){
            if (length == 0){
                // Code 8 with an empty composition is not sent to the engine; it goes out as
                // message 11 with the fixed argument 16711747.
                if (keyCode == 8){
                    CallaMsgHandler.broadcastMessage(11, 16711747, 1, null);
                    return;
                }
                // The first key of a new composition resets the engine input and sets capital mode
                // to 2 when capsLock is on, otherwise to 1.
                CallaLibrary.setCapitalMode(capsLock ? 2 : 1);
                CallaLibrary.clearInput(pinyinAttr);
            }
            else if (keyCode == 8){
                // Code 8 removes the last composing character here and is still passed to addInput
                // below. If it removed the only character, messages 33 and 23 go out first.
                CallaData.spannable.delete(length - 1, length);
                if (length == 1){
                    candidates.clear();
                    CallaMsgHandler.broadcastEmptyMessage(33);
                    CallaMsgHandler.broadcastEmptyMessage(23);
                }
            }
            CallaLibrary.addInput(pinyinAttr,keyCode);
        }
        
        // A -1 result means the engine has no translation; the raw text has already been shown, so
        // only message 33 is sent.
        int ret = applyInputTrans(inputConnection,keyCode);

        if (ret < 0)
        {
            CallaMsgHandler.broadcastEmptyMessage(33);
            return;
        }
        if (CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.NINE_PINYIN)
        {
            // The group text is split into one entry per line; the exception guard leaves the list
            // empty or partly filled on failure.
            String str = CallaLibrary.getPinyinGroup(pinyinAttr);
            pinyinCandidates.clear();
    		try {
                addLines(pinyinCandidates, str, -1);
            }catch(Exception ex){
            }
        }
        // A refresh in NINE_PINYIN stays on the current page; every other key starts again with
        // the -1 page argument.
        if (CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.NINE_PINYIN && keyCode == (short)0xff){
            loadCandidates(pageIndex);
        }
        else {
            loadCandidates(-1);
        }
        if (candidates.size() > 0)
            CallaMsgHandler.broadcastEmptyMessage(30);
        else {
            CallaMsgHandler.broadcastEmptyMessage(33);
        }
        CallaData.spannable.setSpan(CallaData.underlineSpan, 0, CallaData.spannable.length(), Spanned.SPAN_INTERMEDIATE);
        CallaData.spannable.setSpan(CallaData.highlightSpan, 0, CallaData.spannable.length(), Spanned.SPAN_INTERMEDIATE);

        inputConnection.setComposingText(CallaData.spannable,1);
    }

    /**
     * Splits on newlines and adds each line in order; a limit of 0 or less means no limit.
     * Example: "a\nb\nc" with limit 2 adds "a" and "b". A null text adds nothing, split drops
     * trailing empty lines, and "" adds one empty entry.
     */
    public static void addLines(List list, String text, int limit)
    {
        if (text != null) {
            String[] lines = text.split("\n");

            int length = lines.length;
            if((limit>0) && (length > limit))
            {
                length = limit;
            }

            for (int i = 0; i < length; i++)
                list.add(lines[i]);
        }
    }

    public static void loadPinyinLibrary(short languageType, boolean isRecognize)
    {
        // Keyboard calls need an alphabetic view mode; the recognition call from loadRecognizer
        // skips this check.
        if(!isRecognize && !CallaData.ImeDataInfo.isAlphabetic()){
            Log.e("Recognition", "loadPinyinLibrary: Current is not pinyin mode");
            return;
        }

        String fileAttr = CallaData.xmlTags[2];

        if(!isRecognize)
            englishMode = false;

        // The engine buffers are allocated once and kept until clearLibraryBuffers or reset sets
        // them to null.
        if (coreRam == null)
        {
            coreRam = new long[7680];
        }
        if(predictRam == null){
            predictRam = new long[1024];
        }
        boolean loaded=true;
        // The native library is loaded once; on failure pinyinLibraryLoaded stays false and the
        // next call retries.
        if (!CallaLibrary.pinyinLibraryLoaded){
            loaded = CallaLibrary.loadLibrary(CallaData.readExtrasValue("libpinyin", fileAttr));
            if(loaded)
                CallaLibrary.pinyinLibraryLoaded = true;
        }

        if(!loaded)
        {
            Log.e("Recognition", "loadPinyinLibrary: Load Pinyin library failed.");
            return;
        }

        // The same attribute object is reused; the code below sets most of its fields again on
        // every call.
        if (pinyinAttr == null) {
            pinyinAttr = new PinyinAttribute();
        }

        int keyboardMode = 0;
        // Paths are set only for languageCodes[0] and [1]; any other language keeps the previous
        // paths.
        if (languageType == CallaData.ImeDataInfo.languageCodes[0])
        {
            sysDictPath = CallaData.readExtrasValue("chsdict",fileAttr);
            userDictPath = CallaData.readExtrasValue("scuserdict",fileAttr);
        }
        else if (languageType == CallaData.ImeDataInfo.languageCodes[1])
        {
            sysDictPath = CallaData.readExtrasValue("endict",fileAttr);
            userDictPath = CallaData.readExtrasValue("enuserdict",fileAttr);
        }

        CallaData.ImeDataInfo.setLanguage(languageType);

        if (candRam == null) {
            candRam = new long[4096];
        }
        // Recognition always uses keyboard mode 1; the nine-key pinyin and English views use 2.
        keyboardMode=1;
        if((!isRecognize) && ((CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.NINE_PINYIN) || (CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.NINE_ENGLISH))){
            keyboardMode=2;
        }
        //fuzzy
        short fuzzy=0;
        // The fuzzy value is used only when the setting at settingKeys[32] is on and the stored
        // value is not negative; otherwise it stays 0.
        if(CallaData.settings.getAsBoolean(CallaData.settingKeys[32])){
            short code=CallaData.settings.getAsShort(CallaData.settingKeys[29]);
            if(code>=0)
                fuzzy=code;
        }
        pinyinAttr.language=languageType;
        // BIHUA, CANGJIE and ZHUYIN get input modes 3, 4 and 5. Every other view, and every
        // recognition call, gets 1.
        if(!isRecognize){
            if (CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.BIHUA) {
                pinyinAttr.inputMode=3;
            }else if(CallaData.ImeDataInfo.mode==CallaData.ImeDataInfo.ViewMode.CANGJIE){
                pinyinAttr.inputMode=4;
            }else if(CallaData.ImeDataInfo.mode==CallaData.ImeDataInfo.ViewMode.ZHUYIN){
                pinyinAttr.inputMode=5;
            }else{
                pinyinAttr.inputMode=1;
            }
        }else{
            pinyinAttr.inputMode=1;
        }

        pinyinAttr.keyboardMode=(short)keyboardMode;
        pinyinAttr.fuzzy =fuzzy;
        // The setting is parsed as hex, so "1001" gives 4097 and maps to wordRange 1. A value
        // other than 4097, 4098 or 4099 keeps the earlier wordRange.
        short rangeType = Short.parseShort(CallaData.getSetting(CallaData.settingKeys[13]), 16);
        if (rangeType == 4097)
            pinyinAttr.wordRange=1;
        else if (rangeType == 4098)
            pinyinAttr.wordRange=3;
        else if (rangeType == 4099)
            pinyinAttr.wordRange=7;

        pinyinAttr.coreRam=coreRam;
        pinyinAttr.sysDict=sysDictPath;
        pinyinAttr.userDict=userDictPath;
        pinyinAttr.candRam = candRam;
        // languageCodes[0] allows 1024 words per page; every other language allows 256.
        if (languageType == CallaData.ImeDataInfo.languageCodes[0]){
            pinyinAttr.maxPageWordNum = 1024;
        }else{
            pinyinAttr.maxPageWordNum = 256;
        }
        pinyinAttr.predictRam = predictRam;

        // The engine is restarted only on a detected change or a forced reload, and the composing
        // text is cleared because it belonged to the old state.
        if(libraryState.hasChanged() || pinyinReloadNeeded){
            pinyinReloadNeeded=false;
            CallaLibrary.initPinyin(pinyinAttr);
            CallaData.spannable.clear();
        }
    }

    public static boolean addMarsWord(String key, String word) {

        boolean result = false;
        // Returns false when the Martian library or dictionary cannot be loaded.
        if (!Recognition.ensureMarsLoaded()) {
            return result;
        }

        result = CallaLibrary.addMarsWord(key, word, Recognition.marsDict);

        // The dictionary is written to disk only after a successful add; a failed save is ignored,
        // so true can come back even though nothing was written.
        if (result) {
            String path = CallaData.readExtrasValue("marsdict", CallaData.xmlTags[2]);
            try {
                CallaLibrary.saveMarsDict(path.getBytes("UTF-8"), Recognition.marsDict);
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Adds a phrase to the Martian dictionary as its own form, so that the conversion keeps it whole;
     * a following addMarsWord with the same key gives it another form.
     */
    public static boolean addEntry(String phrase) {
        return addMarsWord(phrase, phrase);
    }

    /**
     * Returns -1 when the engine has no translation and 0 when spannable was replaced by it.
     */
    private static int applyInputTrans(InputConnection inputConnection, short keyCode) {

        // A null translation means the engine produced nothing for the current input.
        String result=CallaLibrary.getInputTrans(pinyinAttr);

        if(result==null){
            // The raw key is appended only for real keys, so 8 and 0xff add nothing; for example,
            // code 97 appends 'a'.
            if (keyCode!=8 && keyCode != (short)0xff)
                CallaData.spannable.append((char)keyCode);
            CallaData.spannable.setSpan(CallaData.underlineSpan, 0, CallaData.spannable.length(), Spanned.SPAN_INTERMEDIATE);
            CallaData.spannable.setSpan(CallaData.highlightSpan, 0, CallaData.spannable.length(), Spanned.SPAN_INTERMEDIATE);
            inputConnection.setComposingText(CallaData.spannable, 1);
            return -1;
        }else{
            try{
                // The translation replaces the builder object itself, so callers must set the
                // spans and composing text again, as every caller does after a 0 result.
                CallaData.spannable=new SpannableStringBuilder(result);
            }catch (Exception ex){
                CallaData.spannable = new SpannableStringBuilder();
            }
            return 0;
        }
    }

    public static String convertToMarsWord(String key) {
        // The initial value is never returned; each path returns either the engine result or the
        // key.
        String result = "";
        if (!Recognition.ensureMarsLoaded()) {
            return key;
        }
        // Falls back to the key when the engine returns null.
        result = CallaLibrary.convertToMarsWord(key, Recognition.marsDict);
        return result != null ? result : key;
    }

    public static void loadRecognizer() {

        Recognition.englishMode = (CallaData.ImeDataInfo.getLanguageIndex() == 4) ? true : false;

        // Buffers are allocated again only when their length differs from the size needed, so
        // switching into or out of English resizes them.
        int dwordCount = 4096;
        int bufferSize = 22;

        if (Recognition.englishMode) {
            dwordCount = 25600;
            bufferSize = 2048;
        }
        if ((recognizeRam == null) || (recognizeRam.length != dwordCount)) {
            recognizeRam = new long[dwordCount];
        }
        if ((recogBuffer == null) || (recogBuffer.length != bufferSize)) {
            recogBuffer = new byte[bufferSize];
        }

        // The English-only buffers are created once and kept after leaving English mode.
        if (Recognition.englishMode) {
            if (enRam == null) {
                enRam = new long[5120];
            }
            if (predictBuffer == null) {
                predictBuffer = new byte[2048];
            }
        }

        if (recogScores == null) {
            recogScores = new short[1024];
        }
        if (strokePoints == null) {
            strokePoints = new short[4096];
        }

        // English recognition does not use the pinyin engine, so its buffers are dropped and the
        // change detector is reset. Other languages load the pinyin engine for languageCodes[0] in
        // recognition mode, which skips the view-mode check and uses input mode 1.
        if (Recognition.englishMode) {
            libraryState.reset();
            clearLibraryBuffers();
        } else {
            loadPinyinLibrary(CallaData.ImeDataInfo.languageCodes[0], true);
        }
        // The recognizer library is named by the settingKeys[3] setting. If it fails to load,
        // initialized stays false, recognize rejects every input, and conversion and range setup
        // below are skipped.
        CallaLibrary.initialized = CallaLibrary.loadLibrary(CallaData.readExtrasValue(CallaData.getSetting(CallaData.settingKeys[3]),CallaData.xmlTags[2]));
        if (!CallaLibrary.initialized) {
            Log.e("Recognition", "Load library failed.");
            return;
        }

        try{
            // The conversion mode is read the same way convert reads it.
            String value=CallaData.getSetting(CallaData.getSetting(CallaData.settingKeys[3])+"_convert");
            convertMode=(short)Integer.parseInt(value,16);
        }catch(Exception ex){
            convertMode=0;
        }
        if(convertMode > 0){
            CallaLibrary.convertLibraryLoaded=CallaLibrary.loadLibrary(CallaData.readExtrasValue(CallaData.xmlTags[18],CallaData.xmlTags[2]));
        }

        // The default type is 1. MagicGrid with a positive size uses type 5 and a rectangle
        // covering the whole width and height, and the full-screen English view uses type 4.
        int type = 1;
        short[] rect = null;
        if (CallaData.ImeDataInfo.isMagicGrid() && (CallaData.ImeDataInfo.width > 0) && (CallaData.ImeDataInfo.height > 0)) {
            type = 5;
            rect = new short[4];
            rect[0] = 0;
            rect[1] = 0;
            rect[2] = CallaData.ImeDataInfo.width;
            rect[3] = CallaData.ImeDataInfo.height;
        } else if ((CallaData.ImeDataInfo.mode == CallaData.ImeDataInfo.ViewMode.FULL_SCREEN) && (CallaData.ImeDataInfo.getLanguageIndex() == 4)) {
            type = 4;
        }
        // Example: a charSet setting of "0" with a class of 4098 gives 0 | 7 | 33554432 =
        // 33554439.
        long charSet = Long.parseLong(CallaData.getSetting(CallaData.settingKeys[14]), 16);
        int chineseClass = Short.parseShort(CallaData.getSetting(CallaData.settingKeys[13]), 16);
        if (chineseClass == 4097) {
            charSet |= 3;
        } else if (chineseClass == 4098) {
            charSet |= 7;
        } else if (chineseClass == 4099) {
            charSet |= 15;
        }
        charSet |= 33554432;

        String fileAttr = CallaData.xmlTags[2];
        if (CallaData.ImeDataInfo.getLanguageIndex() == 4) {
            learnDictPath = CallaData.readExtrasValue("usrLearnDictEn", fileAttr);
        } else {
            learnDictPath = CallaData.readExtrasValue("usrLearnDictCn", fileAttr);
        }
        // On a failed load the method returns before range setup and the first-call parameter
        // step, and loadedLearnDictPath goes back to null so the next call tries again.
        if ((loadedLearnDictPath == null) || (!loadedLearnDictPath.equals(learnDictPath))) {
            loadedLearnDictPath = learnDictPath;
            try {
                if (CallaData.ImeDataInfo.getLanguageIndex() == 4) {
                    learnDict = CallaLibrary.loadUsrLearnDictEN(learnDictPath.getBytes("UTF-8"));
                } else {
                    learnDict = CallaLibrary.loadUsrLearnDictCN(learnDictPath.getBytes("UTF-8"));
                }
                if (learnDict == null) {
                    Log.e("Recognition", "loadLearnDict: Failed loadUsrLearnDict.");
                    loadedLearnDictPath = null;
                    return;
                }
            } catch (Exception err) {
                Log.e("Recognition", "load libCallaSC: Failed loadUsrLearnDict: " + err.getMessage());
                loadedLearnDictPath = null;
                return;
            }
        }

        int languageType = CallaData.ImeDataInfo.getLanguageIndex();
        try {
            // Each language reads its own hex range setting. English ignores chineseClass and
            // charSet and uses the settingKeys[25] character set instead. Exceptions are ignored,
            // so a bad setting leaves the range as it was.
            switch (languageType) {
                case 0:

                    CallaLibrary.initSCRange((short) type, Short.parseShort(CallaData.getSetting(CallaData.settingKeys[13]), 16), charSet, learnDict, rect);

                    break;
                case 1:
                    CallaLibrary.initSTRange((short) type, Short.parseShort(CallaData.getSetting(CallaData.settingKeys[16]), 16), charSet, learnDict, rect);

                    break;
                case 2:

                    CallaLibrary.initJPRange((short) type, Short.parseShort(CallaData.getSetting(CallaData.settingKeys[19]), 16), charSet, learnDict, rect);

                    break;
                case 3:
                    CallaLibrary.initKORange((short) type, Short.parseShort(CallaData.getSetting(CallaData.settingKeys[22]), 16), charSet, learnDict, rect);

                    break;
                case 4:
                    long enCharSet = Long.parseLong(CallaData.getSetting(CallaData.settingKeys[25]),16);
                    CallaLibrary.initENRange((short) type, enCharSet, learnDict, rect);

                    break;
                default:
                    Log.e("Recognition", "No defined language.");
                    break;
            }
        } catch (Exception ex) {
        }
        if (languageType != lastLanguageType) {
            // The index is recorded before the call, so a failing call is not repeated for the
            // same language.
            lastLanguageType = languageType;
            // initial recognition call with a fixed parameter set after a language change
            short[] useKeys = new short[12];
            useKeys[0] = 1;
            useKeys[1] = 100;
            useKeys[2] = 50;
            useKeys[3] = 100;
            useKeys[4] = 100;
            useKeys[5] = 100;
            useKeys[6] = 150;
            useKeys[7] = 100;
            useKeys[8] = -1;
            useKeys[10] = -1;
            useKeys[11] = -1;

            try {
                switch (lastLanguageType) {
                    case 0:
                        CallaLibrary.recognizeSC(useKeys, recogBuffer, recognizeRam, recogScores);
                        break;
                    case 1:
                        CallaLibrary.recognizeST(useKeys, recogBuffer, recognizeRam, recogScores);
                        break;
                    case 2:
                        CallaLibrary.recognizeJP(useKeys, recogBuffer, recognizeRam, recogScores);
                        break;
                    case 3:
                        CallaLibrary.recognizeKO(useKeys, recogBuffer, recognizeRam, recogScores);
                        break;
                    case 4:
                        CallaLibrary.recognizeEN(useKeys, recogBuffer, recognizeRam, enRam, recogScores);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }

    public static void deleteMarsWord(String key) {
        if (!Recognition.ensureMarsLoaded()) {
            return;
        }
        // The dictionary is saved after the delete whatever the engine did, and a failed save is
        // ignored.
        CallaLibrary.deleteMarsWord(key, Recognition.marsDict);
        String path = CallaData.readExtrasValue("marsdict", CallaData.xmlTags[2]);
        try {
            CallaLibrary.saveMarsDict(path.getBytes("UTF-8"), Recognition.marsDict);
        } catch (Exception ex) {
        }
    }

    public static boolean ensureMarsLoaded() {
        // Success needs three things: the Martian library, the pinyin library and a loaded
        // dictionary. A failed dictionary load leaves marsDict null, so the next call reads it
        // again.
        boolean isSuccess = true;

        // The assignment inside the condition records the load result in marsLibraryLoaded.
        if ((!CallaLibrary.marsLibraryLoaded) && !(CallaLibrary.marsLibraryLoaded = CallaLibrary.loadLibrary(CallaData.readExtrasValue("libmars", CallaData.xmlTags[2])))) {
            isSuccess = false;
        } else if ((CallaLibrary.pinyinLibraryLoaded) || (CallaLibrary.loadLibrary(CallaData.readExtrasValue("libpinyin", CallaData.xmlTags[2])))) {
            CallaLibrary.pinyinLibraryLoaded = true;
            if (Recognition.marsDict == null) {
                String path = CallaData.readExtrasValue("marsdict", CallaData.xmlTags[2]);
                try {
                    Recognition.marsDict = CallaLibrary.loadMarsDict(path.getBytes("UTF-8"));
                } catch (Exception ex) {
                    Recognition.marsDict = null;
                }
            }
            if (Recognition.marsDict == null)
                isSuccess = false;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    public static void recognize()
    {
        // Cleared first, so every early return leaves it null.
        recognizedText = null;
        if (pointCount == 0){
            return;
        }

        boolean recognize;
        // The input is rejected if it is too short in total distance, as a tap is, or if there is
        // no room for the end marker.
        if ((pointCount <= 4086) && (strokeLength > 15.0F))
            recognize = true;
        else {
            recognize = false;
        }
        // A rejected input resets the points and sends messages 20 and 37. English in MagicGrid is
        // always rejected.
        if ((!recognize) || (!CallaLibrary.initialized) || ((Recognition.englishMode) && (CallaData.ImeDataInfo.isMagicGrid())))
        {
            resetStrokes();
            CallaMsgHandler.broadcastEmptyMessage(20);

            CallaMsgHandler.broadcastEmptyMessage(37);
            return;
        }

        // Adds the end marker; the x value of -1 also keeps the pen-lift pair out.
        addStrokePoint(-1.0F, -1.0F);

        try
        {
            switch (CallaData.ImeDataInfo.getLanguageIndex())
            {
                case 0:
                    resultCount = CallaLibrary.recognizeSC(strokePoints, recogBuffer, recognizeRam, recogScores);
                    break;
                case 1:
                    resultCount = CallaLibrary.recognizeST(strokePoints, recogBuffer, recognizeRam, recogScores);
                    break;
                case 2:
                    resultCount = CallaLibrary.recognizeJP(strokePoints, recogBuffer, recognizeRam, recogScores);
                    break;
                case 3:
                    resultCount = CallaLibrary.recognizeKO(strokePoints, recogBuffer, recognizeRam, recogScores);
                    break;
                case 4:
                    resultCount = CallaLibrary.recognizeEN(strokePoints, recogBuffer, recognizeRam, enRam, recogScores);
                    break;
                default:
                    return;
            }
        }
        catch (Exception ex)
        {
            // The points of the failed recognition are dropped; only the unknown-language path
            // keeps them.
            resetStrokes();
            return;
        }

        // The points are cleared after every finished native call, whatever the result count.
        resetStrokes();

        // Zero or negative counts send no message.
        if (resultCount <= 0)
            return;
        if (resultCount == 1)
        {
            // a single result is a gesture: either a key event or a menu action
            boolean isKeyEvent = false;
            int keyCode = 0;
            // Byte 2 of the result buffer holds the gesture code. The ASCII codes for space,
            // backspace, carriage return and tab become key events; 27, 29, 28 and 30 become the
            // Android copy, cut, paste and select-all ids, sent as message 12. Any other code
            // returns without messages 20 and 37.
            switch (recogBuffer[2])
            {
                case 32:
                    keyCode = KeyEvent.KEYCODE_SPACE;
                    isKeyEvent = true;
                    break;
                case 8:
                    keyCode = KeyEvent.KEYCODE_DEL;
                    isKeyEvent = true;
                    break;
                case 13:
                    keyCode = KeyEvent.KEYCODE_ENTER;
                    isKeyEvent = true;
                    break;
                case 9:
                    keyCode = KeyEvent.KEYCODE_TAB;
                    isKeyEvent = true;
                    break;
                case 27:
                    keyCode = android.R.id.copy;
                    isKeyEvent = false;
                    break;
                case 29:
                    keyCode = android.R.id.cut;
                    isKeyEvent = false;
                    break;
                case 28:
                    keyCode = android.R.id.paste;
                    isKeyEvent = false;
                    break;
                case 30:
                    keyCode = android.R.id.selectAll;
                    isKeyEvent = false;
                    break;
                default:
                    return;
            }
            if(isKeyEvent)
                CallaMsgHandler.broadcastMessage(11, keyCode, 1, null);
            else
                CallaMsgHandler.broadcastArgs(12, keyCode);

            CallaMsgHandler.broadcastEmptyMessage(20);
            CallaMsgHandler.broadcastEmptyMessage(37);
        }
        else
        {
            try{
                // The whole buffer is decoded, unused tail included; outside English mode, trim
                // removes leading and trailing characters up to U+0020, which covers NUL padding.
                recognizedText = new String(recogBuffer, "utf-16");
                if (!Recognition.englishMode)
                    recognizedText = recognizedText.trim();
            }catch(Exception ex){
                return ;
            }
            CallaMsgHandler.broadcastEmptyMessage(20);
        }
    }

    public static void predict() {
        candidates.clear();

        // English prediction starts from predictText and runs only when its first character is an
        // ASCII letter.
        if (Recognition.englishMode) {
            predictInput = null;
            String str = predictText;
            byte[] buffer=null;
            try {
                buffer=str.getBytes("utf-16");
            } catch (Exception ex) {
                CallaMsgHandler.broadcastEmptyMessage(33);
                return;
            }
            // "utf-16" writes the byte-order mark FE FF, then each character high byte first, so an
            // ASCII first letter is a zero byte 2 and the letter in byte 3.
            if ((buffer != null) && buffer[2] == 0 && (((buffer[3] >= 'A') && (buffer[3] <= 'Z')) || ((buffer[3] >= 'a') && (buffer[3] <= 'z')))) {
                // The returned count caps how many lines of the decoded buffer become candidates.
                int count = CallaLibrary.predictionEN(buffer, predictBuffer, recognizeRam, enRam, recogScores);
                if (count > 0) {
                    predictInput = str;

                    String predicts=null;
                    try{
                        predicts=new String(predictBuffer,"utf-16");
                    }catch (Exception ex){
                        CallaMsgHandler.broadcastEmptyMessage(33);
                        return;
                    }
                    addLines(candidates,predicts, count);
                }
            }
        }
        else {
            int size = recentText.length();

            if(size <= 0){
                CallaMsgHandler.broadcastEmptyMessage(33);
                return;
            }

            char ch = recentText.charAt(size - 1);
            // No prediction is made after an ASCII letter.
            if (((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z'))){
                CallaMsgHandler.broadcastEmptyMessage(33);
                return;
            }
            // Suffixes are tried from longest to shortest until one is accepted; for "你好吗" that is
            // "你好吗", then "好吗", then "吗". With association off, predictFrom returns true at once,
            // so the loop ends after one pass with no candidates.
            for (int i = 0; i < size; i++)
                if (predictFrom(recentText.substring(i)))
                    break;
        }
        if (candidates.size() > 0){
            CallaMsgHandler.broadcastEmptyMessage(30);
        }
        else {
            CallaMsgHandler.broadcastEmptyMessage(33);
        }
    }

    private static boolean predictFrom(String text)
    {
        String result = null;
        boolean bret = true;

        // Returns true without changing anything when association is off or the text is null.
        if(associateEnabled && text != null){
            // Setting predictionMode here makes commitCandidate commit the next chosen candidate
            // directly.
            predictionMode = true;
            candidates.clear();

            byte[] data;
            try {
                data = text.getBytes("utf-16");
            }catch (Exception e){
                candidates.clear();
                CallaMsgHandler.broadcastEmptyMessage(33);
                return true;
            }

            //处理预测
            result = CallaLibrary.getPredicts(pinyinAttr,data);
            if (result != null) {
                addLines(candidates, result, -1);
                predictInput = text;//剪切后的字符串
                bret = true;
            }
            else
                bret = false;
        }
        return bret;
    }

    /**
     * Returns -1 for null text or when no user dictionary path was set, which only
     * loadPinyinLibrary does, for languageCodes[0] and [1]; otherwise it saves after every update.
     */
    private static int updateUserDict(String targetString)
    {
        int ret=0;
        if (targetString == null || userDictPath==null)
            return -1;

        // The text goes in the third argument with the second left null, and the dictionary is
        // saved after every update.
        ret = CallaLibrary.UpdateUserDict(pinyinAttr,null, targetString);
        CallaLibrary.saveDict();
        return ret;

    }

    public static void registerHandler(){
        CallaMsgHandler.register(handler);
    }

    /**
     * Only the counters are reset; the next stroke overwrites the buffer from index 0.
     */
    private static void resetStrokes(){
        pointCount = 0;
        strokeLength = 0.0F;
    }

}
