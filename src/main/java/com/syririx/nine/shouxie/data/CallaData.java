/*
 * Keeps the input method's settings, XML-driven resources, licensing state and keyboard mode in
 * static fields shared across the process. Settings come first from the content provider at
 * SETTINGS_URI, or else from settings.xml in the app's data directory. saveSettings writes back
 * only the values that differ from savedValues. The interface, recognition and extras XML files,
 * which copyAssets extracts there from the APK's assets entries, are parsed into ContentValues
 * maps and name lists that are cached and reloaded when the language settings they were read for
 * change. Device identifiers and registration or trial codes are hashed and checked through
 * CallaLibrary, and the trial is measured from a stored first-run timestamp. init or copyAssets
 * must supply the context before any method that reads ctxt is called.
 */
package com.syririx.nine.shouxie.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.syririx.nine.shouxie.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every field and method here is static, so all callers share a single copy of the settings,
 * caches and flags.
 */
public class CallaData
{
    /**
     * Holds the hash from computeDeviceHash, which checkRegistration reads. Each computeDeviceHash
     * call resets it to null first, so a failed call leaves null rather than an older hash.
     */
    private static String deviceId;
    /**
     * Holds the hash made by getSecondId, which checkRegistration reads. clearDeviceKey resets it
     * to null.
     */
    private static String deviceKey;
    
    /**
     * Hashes the concatenation of registrationKey and deviceId. Returns null if the library cannot
     * be loaded, if CallaLibrary.getDeviceID reports failure, or if anything throws. The parameter
     * deviceId shadows the static field, and this method never reads or writes that field.
     */
    public static String computeCode(String registrationKey, String deviceId) {
        String ret = null;
        byte[] outbuf;
       
        // Loads the library lazily, using the path that extras.xml gives under tag xmlTags[19] in
        // its "file" attribute. Within this class only this method sets learnEnabled, so a
        // successful load here also enables computeDeviceHash, getSecondId and checkRegistration.
        if (!CallaLibrary.learnEnabled) {
            CallaLibrary.learnEnabled = CallaLibrary.loadLibrary(
                readExtrasValue(CallaData.xmlTags[19], CallaData.xmlTags[2])
            );
        }
        if (CallaLibrary.learnEnabled) {
            // Java string concatenation turns a null argument into the text "null". So the
            // emptiness test below is true only when both arguments are empty strings.
            String inbuf = registrationKey + deviceId;
            
            if (!TextUtils.isEmpty(inbuf))
            try {                
                // utf-16 encoding:
                // 0xfeff is byte-order-mark
                // 0xfeff xxxx xxxx xxxx .........
                byte[] data = inbuf.getBytes("utf-16");
                // The UTF-16 bytes start with a 2-byte byte-order mark followed by 2 bytes per
                // character. Keeping 256 bytes therefore hashes the mark plus at most the first
                // 127 characters of the concatenation.
                if (data.length > 256) {
                    byte[] tmpbuf = new byte[256];
                    System.arraycopy(data, 0, tmpbuf, 0, 256);
                    data = tmpbuf;
                }
                // The output is read only when CallaLibrary.getDeviceID returns true. Its 32 bytes
                // are then decoded as UTF-16, which gives a string of at most 16 characters.
                outbuf = new byte[32];
                if (CallaLibrary.getDeviceID(data, outbuf)) {
                    ret = new String(outbuf, "utf-16");
                }
            }
            catch (Exception e) {}
        }
        return ret;
    }
    
    /**
     * Returns the raw telephony device id without hashing it. Unlike computeDeviceHash, it does
     * not test ctxt for null, so init or copyAssets must have run first.
     */
    public static String readDeviceId() {
        TelephonyManager tm = (TelephonyManager)
                                    CallaData.ctxt.getSystemService(Context.TELEPHONY_SERVICE);
        return (tm != null) ? tm.getDeviceId() : null;
    }

    /**
     * Hashes the telephony device id into deviceId, using the same 32-byte UTF-16 scheme as
     * computeCode. It does not try to load the library itself, so it returns null until
     * computeCode has set learnEnabled.
     */
    public static String computeDeviceHash() {
        deviceId = null;
        if (CallaData.ctxt != null && CallaLibrary.learnEnabled) {
            // get the device id and hash it, return the hash
            TelephonyManager tm =
                (TelephonyManager)CallaData.ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String tid = tm.getDeviceId();
                
                if (tid != null) {
                    try {
                        // utf-16 encoding:
                        // 0xfeff is byte-order-mark
                        // 0xfeff xxxx xxxx xxxx .........
                        byte[] inbuf = tid.getBytes("utf-16");
                        byte[] outbuf = new byte[32];
                        if (CallaLibrary.getDeviceID(inbuf, outbuf)) {
                            deviceId = new String(outbuf, "utf-16");
                        }
                    }
                    catch (Exception e) {
                        deviceId = null;
                    }
                }
            }
            // Returns the field so that checkRegistration, which reads the field, and the caller
            // see the same value.
            return deviceId;
        }
        return null;
    }
    
    /**
     * The second registration id: the device's ANDROID_ID hashed the way computeDeviceHash hashes
     * the device id, kept in deviceKey for checkRegistration. Null unless the library is loaded.
     */
    public static String getSecondId() {
        // Cleared before any checks, so a missing context, library or ANDROID_ID leaves deviceKey
        // null for checkRegistration.
        deviceKey = null;
        if (CallaData.ctxt != null && CallaLibrary.learnEnabled) {
            String aid = Settings.Secure.getString(ctxt.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (aid != null) {
                try {
                    byte[] outbuf = new byte[32];
                    if (CallaLibrary.getDeviceID(aid.getBytes("utf-16"), outbuf))
                        deviceKey = new String(outbuf, "utf-16");
                }
                catch (Exception e) {
                    deviceKey = null;
                }
            }
        }
        return deviceKey;
    }

    /**
     * Always returns null. After this call, checkRegistration passes null for the second id,
     * because toUpperUtf16 maps null to null.
     */
    public static String clearDeviceKey() {
        deviceKey = null;
        return deviceKey;
    }

    /**
     * Returns the stored user_name setting. If that setting is absent or null, it falls back to
     * the JVM's user.name property. It also assigns the static userName field, which
     * checkRegistration reads, so call it before checkRegistration.
     */
    public static String getUserName() {
        if ((userName = settings.getAsString(settingKeys[12])) == null) {
            try {
                userName = System.getProperty("user.name");
            } catch (Exception e) {
                userName = null;
            }
        }
        return userName;
    }

    /**
     * Returns 0 when the registration checks out and the code file is written, -2 when it checks
     * out but the write fails, and -1 otherwise. It relies on deviceId, deviceKey, userName and
     * registrationCode having been set earlier by computeDeviceHash, getSecondId, getUserName and
     * the caller. Each of those values is uppercased in the default locale and encoded as UTF-16
     * before CallaLibrary.checkID sees it.
     */
    public static int checkRegistration() {
        int ret = -1;
        
        if (CallaLibrary.learnEnabled
            && CallaData.registrationCode != null
            && CallaData.registrationCode.length() == 15
            && CallaLibrary.checkID(
                toUpperUtf16(CallaData.deviceId),
                toUpperUtf16(CallaData.deviceKey),
                toUpperUtf16(userName),
                toUpperUtf16(CallaData.registrationCode)
            )
        ) {
            // The stored user_name is compared with the userName that was just verified.
            String name = CallaData.settings.getAsString(CallaData.settingKeys[12]);
            
            // dataStatus becomes 0 as soon as the check passes, and it stays 0 even if the file
            // write below turns the result into -2.
            CallaData.dataStatus = 0;
            ret = 0;
            // Saves only when the stored and current names differ, null included. For example,
            // stored null with current "x" saves, and stored "x" with current "x" does not.
            if (name == null && userName != null
                || name != null && (userName == null || !name.equals(userName))) {
                CallaData.settings.put(CallaData.settingKeys[12], userName);
                CallaData.saveSettings();
            }
            // Writes the registration code as UTF-16, byte-order mark included, to the path that
            // extras.xml gives under tag xmlTags[17].
            if (!writeUtf16(readExtrasValue(   CallaData.xmlTags[17],
                                               CallaData.xmlTags[2]),
                                            CallaData.registrationCode)
            ) {
                ret = -2;
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the stored ime_key, ime_id and ime_code are consistent. Otherwise it returns
     * the trial result from getRemainingTrialMillis, which may itself write a fresh timestamp to
     * the provider.
     */
    public static int checkTrialStatus() {
        boolean valid = false;
        
        if (CallaData.settings.containsKey(CallaData.settingKeys[35])
            && CallaData.settings.containsKey(CallaData.settingKeys[36])
            && CallaData.settings.containsKey(CallaData.settingKeys[37])) {
            String imeKey = CallaData.settings.getAsString(CallaData.settingKeys[35]);
            String imeId = CallaData.settings.getAsString(CallaData.settingKeys[36]);
            String imeCode = CallaData.settings.getAsString(CallaData.settingKeys[37]);
            // Recomputing the code may load the library as a side effect.
            String code = computeCode(imeKey, imeId);
            
            // saveImeKey stores the sentinel "EMPTY_CODE" when computeCode gave null. A null
            // recomputation therefore still counts as valid, provided the sentinel was saved.
            valid = (                (code == null && imeCode != null && imeCode.equals("EMPTY_CODE"))
                                  || (code != null && code.equals(imeCode)));
        }
        if (valid)
            return 0;
        // if time left, return 1 to indicate still running time
        // return -1 otherwise
        else
            return ((getRemainingTrialMillis() > 0) ? 1 : -1);
    }

    /**
     * Copies the three dictionary files named in extras.xml from the APK's assets entries into the
     * app's data directory, overwriting existing copies. Only the last path segment of each
     * configured path is used to match entry names. Failures are logged, not thrown.
     */
    public static void copyUserDictsFromApk() {
        String list[] =
            {   
                CallaData.readExtrasValue("scuserdict", CallaData.xmlTags[2]),
                CallaData.readExtrasValue("enuserdict", CallaData.xmlTags[2]),
                CallaData.readExtrasValue("marsdict", CallaData.xmlTags[2])

            };

        // Both flags are set before copying starts, so they stay true even when the copy below
        // fails.
        CallaData.dictsPrepared = true;
        CallaData.dictsCopied = true;
        try {
            // Keeps only the file name. lastIndexOf returns -1 when there is no slash, so adding 1
            // keeps the whole string. A null path from extras.xml throws here, which the catch
            // below logs, and then nothing is copied.
            for (int k = list.length - 1; k >= 0; --k)
                list[k] = list[k].substring(list[k].lastIndexOf("/") + 1);
            ZipFile zip = new ZipFile(ctxt.getPackageCodePath());
            Enumeration<? extends ZipEntry> iter;
            InputStream is;
            
            for (iter = zip.entries(); iter.hasMoreElements();) {
                ZipEntry entry = iter.nextElement();
                String entName = entry.getName();
                
                // substring(7) drops the "assets/" prefix, so an entry "assets/d/f.dat" is written
                // to d/f.dat under the data directory.
                if (entName.substring(0, 6).equals("assets")) {
                    for (int k = list.length - 1; k >= 0; --k) {
                        // Matching is by substring. The first configured name found in the entry
                        // name decides the copy, and break stops further comparisons for that
                        // entry.
                        if (entName.contains(list[k])) {
                            is = zip.getInputStream(entry);
                            CallaData.copyStream(is,
                                                 CallaData.joinPath(   "/data/data/com.syririx.nine.shouxie/",
                                                                    entName.substring(7)));
                            is.close();
                            break;
                        }
                    }
                }
            }
            zip.close();
        }
        catch (Exception e) {
            Log.e("CallaData", "createResources: " + e.getMessage());
        }
    }

    /**
     * Copies each dictionary from its configured path to the same path mirrored under the
     * storage_root resource string. Returns false at the first failure, leaving any files already
     * copied in place.
     */
    public static boolean restoreUserDicts() {
    	String list[] =
            {   
                CallaData.readExtrasValue("scuserdict", CallaData.xmlTags[2]),
                CallaData.readExtrasValue("enuserdict", CallaData.xmlTags[2]),
                CallaData.readExtrasValue("marsdict", CallaData.xmlTags[2])
            };

        String fsRoot = ctxt.getString(R.string.storage_root);
        try {
            for (int k = list.length - 1; k >= 0; --k) {
            	InputStream is = new FileInputStream(list[k]);
                // joinPath appends a name that starts with "/" unchanged. So a root "/mnt/s" and a
                // file "/d/f.dat" give "/mnt/s/d/f.dat", and copyStream creates the missing parent
                // directories.
                CallaData.copyStream(is,
                                     CallaData.joinPath(fsRoot, list[k]));
                is.close();
            }
        }
        catch (Exception e) {
        	return false;
        }
        return true;
    }

    /**
     * Copies in the opposite direction to restoreUserDicts: from the mirror under storage_root
     * back to each configured path. Returns true only when all three files were copied.
     */
    public static boolean copyDictsToStorage() {
        String list[] =
            {   
                CallaData.readExtrasValue("scuserdict", CallaData.xmlTags[2]),
                CallaData.readExtrasValue("enuserdict", CallaData.xmlTags[2]),
                CallaData.readExtrasValue("marsdict", CallaData.xmlTags[2])
            };

        String fsRoot = ctxt.getString(R.string.storage_root);

        // As in copyUserDictsFromApk, both flags are set before the copy and do not reflect
        // whether it succeeded.
        CallaData.dictsPrepared = true;
        CallaData.dictsCopied = true;
        try {
            for (int k = list.length - 1; k >= 0; --k) {
            	InputStream is = new FileInputStream(CallaData.joinPath(fsRoot, list[k]));
                CallaData.copyStream(is,
                                     list[k]);
                is.close();
            }
            return true;
        }
        catch (Exception e) {}
        return false;
    }
    
    /**
     * Set by getUserName and read by checkRegistration.
     */
    public static String userName;
    /**
     * Assigned by callers outside this class. checkRegistration accepts only codes exactly 15
     * characters long.
     */
    public static String registrationCode;
    
    /**
     * Returns null both for a key that is absent and for a key stored with a null value.
     */
    public static final String getSetting(String key) {
        return (!settings.containsKey(key)) ? null : settings.getAsString(key);
    }
    
    /**
     * Reparses extras.xml on every call, with no caching. Returns null when the file is missing,
     * cannot be parsed, or has no such tag. For a leaf element such as <t file="p"/>,
     * parseDocument falls back to the matched elements themselves, so the map holds t mapped to
     * "p" and that value is returned.
     */
    public static String readExtrasValue(String tag, String attr) {
        // Gives the data directory path plus "/extras.xml". Because the directory already ends in
        // a slash, the result contains "//", which the file system reads as a single separator.
        String path = joinPath(new String[] { "/data/data/com.syririx.nine.shouxie/", "extras.xml" } );
        ContentValues result = null;
        
        try { result = parseFile(path, tag, attr); }
        catch (Exception e) {}
        return (result == null) ? null : result.getAsString(tag);
    }
    
    /**
     * Builds the path data directory, then interface_directory, then ui_language, then
     * interface.xml. With ui_language set to english, for example, the file is read from the
     * english subdirectory. Returns null until both settings exist, and every loader then yields
     * null or an empty list.
     */
    private static final String interfacePath() {
        return (   settings.containsKey(settingKeys[0])
                && settings.containsKey(settingKeys[1]))
        	? joinPath(   "/data/data/com.syririx.nine.shouxie/",
                          settings.getAsString(settingKeys[0]),
                          settings.getAsString(settingKeys[1]),
                          "interface.xml")
        	: null;
    }
    
    /**
     * Builds the path of recognition.xml in the same way, from recognition_directory and
     * recognition_language.
     */
    private static final String recognitionPath() {
        return (   settings.containsKey(settingKeys[2])
                && settings.containsKey(settingKeys[3]))
        	? joinPath(   "/data/data/com.syririx.nine.shouxie/",
                          settings.getAsString(settingKeys[2]),
                          settings.getAsString(settingKeys[3]),
                          "recognition.xml")
        	: null;
    }
    
    /**
     * Loads the name/value rows from the settings provider. Returns false, and leaves init to
     * rebuild from settings.xml, when the context or cursor is missing, the cursor is empty or the
     * first row has a null column. It also returns false when computing englishSpaceEnabled
     * throws, after clearing both maps.
     */
    private static final boolean loadSavedSettings() {
        Cursor cur;
        
        if (ctxt == null)
            return false;
        // The name and value columns are the same ones saveSettings uses in its update selection
        // and values.
        cur = ctxt.getContentResolver().query(   SETTINGS_URI,
                                                 new String[] { xmlTags[3], xmlTags[4] },
                                                 null, null, null);
        if (cur == null) {
            Log.e("CallaData", "loadSaveData: getContentResolver().query() got NULL cursor");
            return false;
        }
        // Only the first row is checked for null columns. Later rows are copied as they are.
        if (cur.moveToFirst() && cur.getString(0) != null && cur.getString(1) != null) {
        	String name;
			String value;
            for (; !cur.isAfterLast(); cur.moveToNext()) {
                settings.put( name = cur.getString(0),
                                     value = cur.getString(1));
                // savedValues mirrors what the provider holds, so that saveSettings can skip
                // values that have not changed.
                savedValues.put(name, value);
            }
            cur.close();
            try {
            	// English auto-space is on only when english_append_space is true and bit 0x4000
            	// of english_range, read as hexadecimal, is set. For example, "4000" sets the bit
            	// and "3fff" does not. A missing or unparsable value throws and is handled by the
            	// catch.
            	CallaData.englishSpaceEnabled =    settings.getAsBoolean(settingKeys[27])
            		    						 && (Integer.parseInt(
            		    							    settings.getAsString(settingKeys[25]),
            		    							    16)
            		    						    & 0x00004000) != 0;
            	return true;
            }
            catch (Exception e) {
            	settings.clear();
            	savedValues.clear();
            	return false;
            }
        }
        cur.close();
        return false;
    }

    /**
     * Writes each setting whose value differs from savedValues, using provider update calls only
     * and never inserts. The guard skips saving until settings hold interface_directory or
     * ime_version, which keeps an empty, unloaded map from being written.
     */
    public static void saveSettings() {
        ContentResolver resolver;
        ContentValues values;
        String val, name;
        String savedVal;
        
        if (   ctxt != null
            && (settings.containsKey(settingKeys[0])
                || settings.containsKey(settingKeys[34]))
        ) {
            resolver = ctxt.getContentResolver();
            values = new ContentValues();
            for (Map.Entry<String, Object> entry : settings.valueSet()) {
            	name = entry.getKey();
            	// Within this class every value put into settings is a String, so this cast holds.
            	val = (String)entry.getValue();
            	if (     (savedVal = savedValues.getAsString(name)) != null
            		 && val.equals(savedVal)
            	) {
            		continue;
            	}
            	values.clear();
                values.put(xmlTags[4], val);
                // savedValues is updated before the provider call. The next saveSettings therefore
                // skips this value whatever the update returned.
                savedValues.put(name, val);
            	resolver.update(SETTINGS_URI, values, xmlTags[3] + "=?", new String[] { name });
            }
        }
    }
    
    /**
     * Keeps ime_version as the first-run time in milliseconds. It rewrites the value with the
     * current time only when it is missing, not positive, or later than now. For example, a stored
     * 1000 with now at 500 is reset to 500. It saves only when it rewrites.
     */
    private static void refreshTimestamp() {
        long curtime = Calendar.getInstance().getTimeInMillis();
            
		if (settings.containsKey(settingKeys[34])) {
		    long prevtime = settings.getAsLong(settingKeys[34]);
		    if (prevtime > 0 && prevtime <= curtime)
		        return;
		}
		settings.put(settingKeys[34], Long.toString(curtime));
		saveSettings();
    }
    
    /**
     * Returns the trial time left in milliseconds, rounded down to whole seconds. For example, a
     * first run three days (259200 s) ago gives (864000 − 259200) × 1000 = 604800000, which is
     * seven days. An unparsable timestamp leaves old at 0, which makes the result negative.
     */
    private static long getRemainingTrialMillis() {
        refreshTimestamp();
        long old = 0;
        try {
            old = Long.parseLong(settings.getAsString(settingKeys[34]));
        }
        catch (Exception e) {}
        long now = Calendar.getInstance().getTimeInMillis();
        // trial period of 864000 seconds (ten days)
        return (864000L
        			- (now - old) / 1000) * 1000;
    }
    
    /**
     * source 0 reads interface.xml and the "title" attribute; any other source reads
     * recognition.xml and the "code" attribute. stampMode 0 stamps only the UI language, 1 only the
     * recognition language, and 2 both. The stamps are stored in the returned map. Because reuse
     * requires a matching _ui_tag_, maps loaded with stampMode 1 are parsed again on every call.
     */
    private static final ContentValues loadValues( ContentValues values,
    									           String name,
    									           int source,
    									           int stampMode
    ) {
        ContentValues result;
        String path;
        boolean cached = false;

        if (values != null) {
            String uiTag = values.getAsString("_ui_tag_");
            String recoTag = values.getAsString("_reco_tag_");
            String uiLang = settings.getAsString(settingKeys[1]);
            String recoLang = settings.getAsString(settingKeys[3]);

            // cached values stay valid while the languages they were loaded for are unchanged
            cached =    uiTag != null && uiLang != null && uiTag.equals(uiLang)
                   && (recoTag == null || recoLang == null || recoTag.equals(recoLang));
        }

        try {
            if (!cached) {
                // Source 0 reads interface.xml by its "title" attribute. Any other source reads
                // recognition.xml by its "code" attribute.
                path = source == 0 ? interfacePath() : recognitionPath();
                result = (path == null)
                    ? null
                    : parseFile(path,
                                name,
                                source == 0 ? xmlTags[0] : xmlTags[1]);
                // A null result is returned and stored by the calling getter, so the next call
                // parses the file again instead of using a cache.
                if (result != null) {
                    if (stampMode != 1) {
                        result.put("_ui_tag_", settings.getAsString(settingKeys[1]));
                    }
                    if (stampMode != 0) {
                        result.put("_reco_tag_", settings.getAsString(settingKeys[3]));
                    }
                }
            }
            else {
                result = values;
            }
        }
        catch (Exception e) {
            // A read or parse failure is reported as null, just like a missing element.
            result = null;
        }
        return result;
    }
    
    /**
     * Parses the XML file at path and hands the document to parseDocument. The stream is closed in
     * every case, and I/O and parser exceptions propagate to the caller.
     */
    private static final ContentValues parseFile(   String path,
                                                    String nodeName,
                                                    String keyName)
                                                throws IOException,
                                                       ParserConfigurationException,
                                                       SAXException {
        FileInputStream stream = null;
        
        try {
            stream = new FileInputStream(path);
            return parseDocument(
                DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(stream),
                nodeName,
                keyName
            );
        }
        finally {
            if (stream != null)
                stream.close();
        }
    }
    
    /**
     * Returns a map from child element names to their keyName attribute, or null when no element
     * is named nodeName. It uses the children of the first nodeName element that has more than one
     * child node. If none has, it uses the nodeName elements themselves, so each maps its own name
     * to its attribute, and with duplicate names the last one wins.
     */
    private static final ContentValues parseDocument( Document doc,
                                                      String nodeName,
                                                      String keyName) {
    	NodeList children = doc.getElementsByTagName(nodeName);
        NodeList grandChildren = null;
        Node child;
        
        // Whitespace text counts as a child node. For example, <a>, newline, <b/>, newline, </a>
        // has three children and is chosen, while <a><b/></a> has one and is passed over.
        for (int k = 0, numA = children.getLength(); k < numA; ++k) {
        	child = children.item(k);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                grandChildren = child.getChildNodes();
                if (grandChildren != null && grandChildren.getLength() > 1) {
                    children = grandChildren;
                    break;
                }
            }
        }
        // grandChildren stays null only when getElementsByTagName found no elements, and that case
        // returns null.
        if (grandChildren != null) {
        	ContentValues values = new ContentValues();

            String value, key;
            for (int numB = children.getLength(), k = 0; k < numB; ++k) {
                child = children.item(k);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    key = ((Element)child).getNodeName();
                    // DOM getAttribute returns an empty string for a missing attribute, so such
                    // children are stored with "" rather than skipped.
                    value = ((Element)child).getAttribute(keyName);
                	if (key != null && value != null)
                		values.put(key, value);
                }
            }
            return values;
        }
        return null;
    }
    
    /**
     * Adds a "/" before each name that neither starts nor ends with one, and appends every other
     * name unchanged. For example, ("/a/", "b", "c.xml") gives "/a//b/c.xml", whose double slash
     * the file system treats as one.
     */
    private static final String joinPath(String... names) {
        StringBuilder builder = new StringBuilder();
        
        for (String name : names)
            if (name.substring(0, 1).equals("/") || name.substring(name.length() - 1).equals("/"))
                builder.append(name);
            else
                builder.append("/").append(name);
        return builder.toString();
    }
    
    /**
     * Returns a cached name list, reloading it from the given element of the XML file at path.
     * With settingKey null the list is loaded once and reused while it is non-empty. With settingKey
     * set, callers receive the setting's value as an extra trailing entry, so list sizes include it.
     * A null path, or a file without the element, yields an emptied list.
     */
    private static final List loadList(List list, String settingKey, String path, String name) {
    	// Returns a new list when list is null. When names are reloaded, it returns a different
    	// object from list, so callers must store the return value, as every getter here does.
    	List data = (list == null) ? new ArrayList() : list;
    	int size;
    	
        if (path == null) {
            data.clear();
            return data;
        }
        // the last entry holds the setting value the list was loaded for
        if (   (size = data.size()) <= 0
            || settingKey != null
               && (   !settings.containsKey(settingKey)
                   || !((String)data.get(size - 1)).equals(settings.getAsString(settingKey)))
        ) {
            data.clear();
            try {
                // readChildNames returns null when the element or its element children are
                // missing, and data then stays the cleared list.
                List names = readChildNames(path, name);
                if (names != null)
                    data = names;
                if (settingKey != null && settings.containsKey(settingKey))
                    data.add(settings.getAsString(settingKey));
            }
            catch (Exception e) {
                data.clear();
            }
        }
        return data;
    }
    
    /**
     * With nodeName null, it takes the document root. Otherwise it takes the first element of that
     * name with more than one child node, following the same rule as parseDocument. It returns the
     * names of that element's element children, or null when there is no such element or child.
     */
    private static List readChildNames(String path, String nodeName)
                                    throws IOException,
                                           ParserConfigurationException,
                                           SAXException {
        FileInputStream stream = null;
        
        try {
        	Document document = DocumentBuilderFactory.newInstance()
        					.newDocumentBuilder().parse(stream = new FileInputStream(path));
        	Element element = null;
        	
	        if (nodeName != null) {
	        	NodeList list = document.getElementsByTagName(nodeName);
	        	NodeList children;
		        Node child;
		        
		    	for (int k = 0, numA = list.getLength(); k < numA; ++k) {
		    		child =  list.item(k);
		    		if (    child.getNodeType() == Node.ELEMENT_NODE
		    				&& (children = child.getChildNodes()) != null
		    				&& children.getLength() > 1) {
		    			element = (Element)child;
		    			break;
		    		}
		    	}
	        }
	        else {
	        	element = document.getDocumentElement();
	        }
	        if (element == null)
	        	return null;
	        return childNodeNames(element.getChildNodes());
        }
        finally {
        	if (stream != null) { stream.close(); }
        }
    }
    
    /**
     * Keeps the element children in document order, duplicates included, and returns null instead
     * of an empty list.
     */
    private static final List childNodeNames(NodeList list) {
        List result = new ArrayList();
        for (int k = 0, size = list.getLength(); k < size; ++k) {
            Node node = list.item(k);
            if (node.getNodeType() == Node.ELEMENT_NODE)
                result.add(node.getNodeName());
        }
        return (result.size() > 0) ? result : null;
    }
    
    /**
     * Stores the context, then tries the provider. Only when that fails does it rebuild the
     * settings from settings.xml. Parse errors, and errors computing englishSpaceEnabled,
     * propagate and may leave the settings partly filled.
     */
    public static void init(ContextWrapper ctxt) throws IOException, ParserConfigurationException, SAXException {
    	
    	CallaData.ctxt = ctxt;
        if (!loadSavedSettings()) {
            settings.clear();
            savedValues.clear();
        }
        else {
            // The provider path returns here, so refreshTimestamp and saveSettings run only after
            // a rebuild from the XML file.
            return;
        }
        
        InputStream stream = null;
        try {
        	Document document = DocumentBuilderFactory
        							.newInstance()
        							.newDocumentBuilder()
        							.parse(stream = new FileInputStream(joinPath(
        	                            "/data/data/com.syririx.nine.shouxie/", "settings.xml")));
            
        	NodeList children =
        			document.getDocumentElement().getChildNodes();
        	NamedNodeMap attrs;
        	Node node;
        	
        	// Each attribute of each element directly under the root becomes a setting, whatever
        	// that element's name. For example, <s ui_language="english"/> stores ui_language as
        	// english, and a later duplicate attribute overwrites an earlier one.
        	for (int k = 0, size = children.getLength(); k < size; ++k) {
        		node = children.item(k);
        		if (node.getNodeType() == Node.ELEMENT_NODE) {
        		    Element elt = (Element)node;
        			if (elt.hasAttributes()) {
        				attrs = elt.getAttributes();
        				for (int j = 0, numA = attrs.getLength(); j < numA; ++j) {
        					settings.put( attrs.item(j).getNodeName(),
        								  attrs.item(j).getNodeValue());
        				}
        			}
        		}
        	}
            // This uses the same rule as loadSavedSettings, but here a missing or unparsable value
            // makes init throw.
            englishSpaceEnabled =   settings.getAsBoolean(settingKeys[27])
                                      && (Integer.parseInt(
                                     	     settings.getAsString(settingKeys[25]),
                                     	     16)
                                          & 0x00004000) != 0;
            // refreshTimestamp adds ime_version, which satisfies the guard in saveSettings. When
            // settings.xml already carried a valid timestamp, refreshTimestamp does not save, so
            // the saveSettings call on the next line is what writes the rebuilt settings to the
            // provider.
            refreshTimestamp();
            saveSettings();
        }
        finally {
            if (stream != null)
                stream.close();
        }
    }
    
    /**
     * Called first in a settings screen's onResume: when the settings map is empty (the process was
     * restarted on that screen) it is loaded again the way init loads it. Does nothing before init
     * or copyAssets has given a context.
     */
    public static void loadSettings() {
        // An empty map is taken as the sign that the settings were never loaded in this process.
        if (settings.size() == 0 && ctxt != null) {
            try {
                init(ctxt);
            }
            catch (Exception e) {
                Log.e("CallaData", "loadSettings: " + e.getMessage());
            }
        }
    }

    /**
     * Overwrites pathName with the rest of the stream. fileExists is called only for its side
     * effect of creating the parent directories. The caller still owns the input stream and must
     * close it.
     */
    private static void copyStream(InputStream in, String pathName) throws IOException {
        byte[] buf;
        int len;
        OutputStream out;
        
        fileExists(pathName);
        for (out = new FileOutputStream(pathName), buf = new byte[512]; (len = in.read(buf)) != -1;)
            out.write(buf, 0, len);
        out.close();
    }
    
    /**
     * Creates the storage_root directory if needed, then reports whether it can be written.
     * Requires ctxt to be set.
     */
    public static boolean isStorageWritable() {
        File dir = new File(ctxt.getString(R.string.storage_root));
        try {
            dir.mkdirs();
            return dir.canWrite();
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Returns the x and y shifts that center the bounding box of the points in a width by height
     * area. A pair whose x is -1 but whose y is not is skipped, and the first pair whose y is -1
     * ends the scan. For example, points (10,20) and (30,60) in 100 by 100 give ((100−20)/2−10,
     * (100−40)/2−20) = (30,10). A pattern with no points also gives (0,0).
     */
    public static int[] computeOffset(short[] pattern, int width, int height) {
    	if (pattern != null && width != -1 && height != -1) {
            int minX = width, minY = height;
            short maxX = 0, maxY = 0;
            
            for (int k = 0; pattern[k + 1] != -1; k += 2)
                if (pattern[k] != -1) {
                    if (minX > pattern[k])     { minX = pattern[k]; }
                    if (minY > pattern[k + 1]) { minY = pattern[k + 1]; }
                    if (maxX < pattern[k])     { maxX = pattern[k]; }
                    if (maxY < pattern[k + 1]) { maxY = pattern[k + 1]; }
                }
    		return new int[] {(width - (maxX - minX)) / 2 - minX, (height - (maxY - minY)) / 2 - minY};
    	}
    	return new int[] {0, 0};
    }
    
    /**
     * Reads the title attributes from interface.xml and stamps both languages. The map is
     * therefore reloaded when either the UI language or the recognition language changes.
     */
    public static final ContentValues getTagValues(String tag) {
        return tagValues = loadValues(tagValues, tag, 0, 2);
    }

    /**
     * Changes the setting in memory only. It is not saved until a later saveSettings call.
     */
    public static void setUiLanguageFromLocale() {
        if (Locale.getDefault().getLanguage().equals("zh"))
            settings.put(settingKeys[1], "simplified_chinese");
        else
            settings.put(settingKeys[1], "english");
    }

    /**
     * Leaves an existing file untouched, so files already in the data directory survive a later
     * extraction. Otherwise it creates the parent directories and copies the stream.
     */
    private static void copyStreamIfMissing(InputStream in, String pathName) throws IOException {

        if (!fileExists(pathName)) {
            byte[] buf;
            int len;
            OutputStream out;
        
            for (out = new FileOutputStream(pathName), buf = new byte[512]; (len = in.read(buf)) != -1; )
                out.write(buf, 0, len);
            out.close();
        }
    }
    
    /**
     * Stores the key, the id and their computed code, with "EMPTY_CODE" standing in for a null
     * code. checkTrialStatus later recomputes the code and compares it with this value.
     */
    public static void saveImeKey(String key, String id) {
        settings.put(settingKeys[35], key);
        settings.put(settingKeys[36], id);
        String code = computeCode(key, id);
        settings.put(settingKeys[37], (code == null) ? "EMPTY_CODE" : code);
        CallaData.saveSettings();
        CallaData.dataStatus = 0;
    }

    /**
     * Extracts every assets entry of the APK into the app's data directory, skipping files that
     * are already there. It sets the shared context only if none is set yet. Returns true when the
     * whole archive was processed, and false, after logging, on any failure.
     */
    public static boolean copyAssets(ContextWrapper ctxt) {
        if (ctxt == null)
            return false;
        if (CallaData.ctxt == null)
            CallaData.ctxt = ctxt;
        try (ZipFile zip = new ZipFile(ctxt.getPackageCodePath())) {
            Enumeration<? extends ZipEntry> iter;
            InputStream is;
            
            for (iter = zip.entries(); iter.hasMoreElements();) {
                ZipEntry entry = iter.nextElement();
                String entName = entry.getName();
                if (entName.substring(0, 6).equals("assets")) {
                    is = zip.getInputStream(entry);
                    copyStreamIfMissing(is,
                                        joinPath( "/data/data/com.syririx.nine.shouxie/",
                                                  entName.substring(7)));
                    is.close();
                }
            }
            return true;
        }
        catch (Exception e) {
            Log.e("CallaData", "createResources: " + e.getMessage());
        }
        return false;
    }
    
    /**
     * Returns null until ui_language is set. Otherwise it returns the title of the application
     * entry from interface.xml.
     */
    public static String getApplicationName() {
    	return (!settings.containsKey(settingKeys[1]))
    		   ? null
    		   : (applicationValues = loadValues(applicationValues, xmlTags[5], 0, 0))
    		       	.getAsString(xmlTags[5]);
    }
    
    /**
     * Reads the entry titles from interface.xml and reloads them only when ui_language changes.
     */
    public static final ContentValues getEntryValues() {
        return entryValues = loadValues(entryValues, xmlTags[6], 0, 0);
    }
    
    /**
     * Returns true only for an existing file that is not a directory. For anything else it creates
     * the parent directories and returns false. A null path throws inside the try and gives false,
     * which lets getRecognitionDirs drop languages whose extras.xml entry is missing.
     */
    private static final boolean fileExists(String pathName) {
        File file = new File(pathName);
        try {
            if (file.isDirectory() || !file.exists()) {
                new File(pathName.substring(0, pathName.lastIndexOf("/"))).mkdirs();
                return false;
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Uppercases in the default locale and encodes as UTF-16 with a byte-order mark. Null input,
     * or a failure, gives null.
     */
    private static byte[] toUpperUtf16(String s) {
    	try { return (s == null) ? null : s.toUpperCase().getBytes("utf-16"); }
    	catch (Exception e) { return null; }
    }
    
    /**
     * Returns true only when the file opens, the value encodes, and both the write and the close
     * succeed. Null name or value returns false without touching the file system.
     */
    private static boolean writeUtf16(String name, String value) {
        boolean result = false;
        if (name == null || value == null)
            return result;
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(name);
        }
        catch (Exception e) { return result; }
        byte[] buf = null;
        try {
            buf = value.getBytes("utf-16");
            result = true;
        }
        catch (Exception e) { buf = null; }
        if (buf != null)
            try {
                stream.write(buf, 0, buf.length);
            }
            catch (Exception e) { result = false; }
        try {
            stream.close();
        }
        catch (Exception e) { result = false; }
        return result;
    }
    
    public static final ContentValues getRegisterValues() {
        return registerValues = loadValues(registerValues, xmlTags[14], 0, 0);
    }

    public static final ContentValues getAboutValues() {
        return aboutValues = loadValues(aboutValues, xmlTags[15], 0, 0);
    }
    
    public static final ContentValues getMessagesValues() {
        return messagesValues = loadValues(messagesValues, xmlTags[16], 0, 0);
    }

    /**
     * Rebuilds the map of display titles for the current recognition language, UI language, input
     * mode and delay each time it is called. The map object itself is reused between calls.
     */
    public static final ContentValues getDisplayValues() {
        String display = null;
        
        if (displayValues == null)
        	displayValues = new ContentValues();
        displayValues.clear();
        if (getRecognitionLanguageValues() != null && getRecognitionDirs().size() > 0) {
        	// If the stored recognition language is not among the available directories, it is
        	// switched in memory to the first one, without saving.
        	if (!recognitionDirs.contains(settings.getAsString(settingKeys[3])))
        		settings.put(settingKeys[3], (String)recognitionDirs.get(0));
            displayValues.put(  settingKeys[3],
                                recognitionLanguageValues.getAsString(settings.getAsString(settingKeys[3])));
        }
        if (getUiLanguageValues() != null && getInterfaceList().size() > 0)
            displayValues.put(settingKeys[1],
                                             uiLanguageValues.getAsString(   CallaData.settings
                                                                 .getAsString(CallaData.settingKeys[1])));
        if (getInputModeValues() != null)
            displayValues.put(settingKeys[4],
                           inputModeValues.getAsString(CallaData.settings.getAsString(CallaData.settingKeys[4])));
        if (getDelayTimeValues() != null)
        	display = delayTimeValues.getAsString(CallaData.xmlTags[12]);
        // delay_time is stored in tenths of a second. For example, "15" shows as "1.5" followed by
        // the unit title for "second" from interface.xml, or " s" when there is no such title.
        displayValues.put(   settingKeys[11],
                             Double.toString(CallaData.settings
                                                 .getAsDouble(settingKeys[11]).doubleValue() / 10.)
                             + (display == null ? " s" : display));
        return displayValues;
    }
    
    /**
     * Maps recognition language directory names to the titles that interface.xml gives them.
     */
    public static final ContentValues getRecognitionLanguageValues() {
        return recognitionLanguageValues = loadValues( recognitionLanguageValues,
                                                       settingKeys[3],
                                                       0, 0);
    }

    /**
     * Lists the languages named by the root's children in recognition.xml, keeping only those that
     * have both their own recognition.xml and an existing extras.xml file entry. Pruning removes
     * entries from the cached list itself, so a dropped language does not return until the list
     * empties and is read again.
     */
    public static final List getRecognitionDirs() {
        if (settings.containsKey(settingKeys[2])) {
            String path = joinPath( "/data/data/com.syririx.nine.shouxie/",
                                    settings.getAsString(settingKeys[2]));
            recognitionDirs =
                loadList(   recognitionDirs,
                            null,
                            joinPath(path, "recognition.xml"),
                            null);
            for (Iterator<?> iter = recognitionDirs.iterator(); iter.hasNext();) {
                String name = (String)iter.next();
                if (   fileExists(joinPath(path, name, "recognition.xml"))
                    && fileExists(readExtrasValue(name, CallaData.xmlTags[2]))) {
                    continue;
                }
                iter.remove();
            }
            return recognitionDirs;
        }
        // Without recognition_directory, the cached list is emptied and returned.
        recognitionDirs.clear();
        return recognitionDirs;
    }
    
    public static final List getClassList() {
        // The class, range and output-convert lists come from recognition.xml and are read again
        // whenever recognition_language changes.
        return classList = loadList(classList, settingKeys[3], recognitionPath(), xmlTags[8]);
    }
    
    public static final List getRangeList() {
        return rangeList = loadList(rangeList, settingKeys[3], recognitionPath(), xmlTags[9]);
    }
    
    public static final List getOutputConvertList() {
        return outputConvertList = loadList(   outputConvertList,
                                                   settingKeys[3],
                                                   recognitionPath(),
                                                   xmlTags[10]);
    }
    
    /**
     * Reads the "code" attributes from recognition.xml, which differ from getRangeListValues only
     * in the element read.
     */
    public static final ContentValues getClassListValues() {
        return classListValues = loadValues(classListValues, xmlTags[8], 1, 1);
    }

    public static final ContentValues getRangeListValues() {
        return rangeListValues = loadValues(rangeListValues, xmlTags[9], 1, 1);
    }

    /**
     * Reads the output_convert titles from interface.xml. getOutputConvertAltValues reads the same
     * element's "code" attributes from recognition.xml.
     */
    public static final ContentValues getOutputConvertValues() {
        return outputConvertValues = loadValues(outputConvertValues, xmlTags[10], 0, 2);
    }

    public static final ContentValues getOutputConvertAltValues() {
        return outputConvertAltValues =
                loadValues(outputConvertAltValues, xmlTags[10], 1, 1);
    }

    /**
     * With no setting key, the list is loaded once and kept while it is non-empty, even after
     * ui_language changes.
     */
    public static final List getInputModeList() {
        return inputModeList = loadList(inputModeList, null, interfacePath(), settingKeys[4]);
    }

    public static final ContentValues getInputModeValues() {
        return inputModeValues = loadValues(inputModeValues, settingKeys[4], 0, 0);
    }

    public static final ContentValues getDelayTimeValues() {
        return delayTimeValues = loadValues(delayTimeValues, settingKeys[11], 0, 0);
    }

    /**
     * Lists the UI languages named in interface.xml, keeping only those whose own interface.xml
     * exists. Like getRecognitionDirs, it prunes the cached list in place.
     */
    public static final List getInterfaceList() {
        if (settings.containsKey(settingKeys[0])) {
            String path = joinPath( "/data/data/com.syririx.nine.shouxie/",
                                    settings.getAsString(settingKeys[0]));
            interfaceList =
                loadList(   interfaceList,
                            null,
                            joinPath(path, "interface.xml"),
                            null);
            for (Iterator<?> iter = interfaceList.iterator(); iter.hasNext();)
                if (!(fileExists(joinPath(path, (String)iter.next(), "interface.xml")))) {
                    iter.remove();
                }
            return interfaceList;
        }
        interfaceList.clear();
        return interfaceList;
    }

    public static final ContentValues getUiLanguageValues() {
        return uiLanguageValues = loadValues(uiLanguageValues, settingKeys[1], 0, 0);
    }

    public static final ContentValues getStrokeTagValues() {
        return strokeTagValues = loadValues(strokeTagValues, xmlTags[11], 0, 0);
    }

    /**
     * Each of stroke_style, stroke_width and stroke_color stores an index into its name list, and
     * that name selects a title from interface.xml. For example, stroke_width "2" picks the third
     * width name. stroke_rate is copied as it is, and a setting that is missing, unparsable or out
     * of range is left out of the map.
     */
    public static final ContentValues getStrokeValues() {
        // load values: stroke_style, stroke_width, stroke_color, stroke_rate
        if (strokeValues == null)
            strokeValues = new ContentValues();

        strokeValues.clear();
        int index = -1;

        try {
            // getAsInteger gives null for a missing or unparsable value. Unboxing that null throws
            // and is caught, so the index stays -1 and the style is skipped.
            index = settings.getAsInteger(settingKeys[5]);
        }
        catch (Exception e) {}
        if (    index >= 0
             && getStrokeStyleNames().size() > index
             && getStrokeStyleValues() != null
             && strokeStyleValues.containsKey((String)strokeStyleNames.get(index))
        ) {
            strokeValues.put(settingKeys[5],
                                       strokeStyleValues.getAsString((String)strokeStyleNames.get(index)));
        }
        index = -1;
        try {
            index = settings.getAsInteger(settingKeys[6]);
        }
        catch (Exception e) {}
        if (   index >= 0
	        && getStrokeWidthNames().size() > index
            && ((strokeWidthValues = loadValues(strokeWidthValues, settingKeys[6], 0, 0)) != null)
            && strokeWidthValues.containsKey((String)strokeWidthNames.get(index))
        ) {
            strokeValues.put(settingKeys[6],
                                         strokeWidthValues.getAsString((String)strokeWidthNames.get(index)));
        }
        index = -1;
        try {
            index = settings.getAsInteger(settingKeys[7]);
        }
        catch (Exception e) {}
        if (   index >= 0
	        && getStrokeColorNames().size() > index
            && ((strokeColorValues = loadValues(strokeColorValues, settingKeys[7], 0, 0)) != null)
            && strokeColorValues.containsKey((String)strokeColorNames.get(index))
        ) {
            strokeValues.put(settingKeys[7],
                            strokeColorValues.getAsString((String)strokeColorNames.get(index)));
        }
        if (settings.containsKey(settingKeys[8]))
            strokeValues.put(settingKeys[8], settings.getAsString(settingKeys[8]));
        return strokeValues;
    }

    public static final ContentValues getGestureShowerValues() {
        return gestureShowerValues = loadValues(gestureShowerValues, xmlTags[13], 0, 0);
    }

    public static final List getStrokeStyleNames() {
        return strokeStyleNames =
            loadList(strokeStyleNames, null, interfacePath(), settingKeys[5]);
    }

    public static final ContentValues getStrokeStyleValues() {
        return strokeStyleValues = loadValues(strokeStyleValues, settingKeys[5], 0, 0);
    }

    public static final List getStrokeWidthNames() {
        return strokeWidthNames = loadList(strokeWidthNames, null, interfacePath(), settingKeys[6]);
    }

    public static final List getStrokeColorNames() {
        return strokeColorNames = loadList(strokeColorNames, null, interfacePath(), settingKeys[7]);
    }
    
    /**
     * The settings provider that both loadSavedSettings and saveSettings use, one row per setting
     * name.
     */
    private static final Uri SETTINGS_URI = Uri.parse("content://com.syririx.nine.shouxie/calla.db");
    public static boolean englishSpaceEnabled;
    public static boolean active;
    public static boolean initialized;
    /**
     * Shared span objects. Setting the same span object on a Spannable again moves it instead of
     * adding a second copy.
     */
    public static SpannableStringBuilder spannable = new SpannableStringBuilder();
    public static CharacterStyle highlightSpan = new BackgroundColorSpan(0xffadd8e6);
    public static CharacterStyle underlineSpan = new UnderlineSpan();
    /**
     * Settings are referenced only by index throughout this class (0–12, 25, 27, 28 and 34–37), so
     * inserting or reordering entries changes which setting each call reads.
     */
    public static final String[] settingKeys =
                 {                "interface_directory",      // 0
                                  "ui_language",              // 1
                                  "recognition_directory",    // 2
                                  "recognition_language",     // 3
                                  "input_mode",               // input_mode
                                  "stroke_style",             // stroke_style
                                  "stroke_width",             // stroke_width
                                  "stroke_color",             // stroke_color
                                  "stroke_rate",              // stroke_rate
                                  "sound_prompt",             // sound_prompt
                                  "prediction",               // prediction
                                  "delay_time",               // delay_time
                                  "user_name",                // user_name
                                  "simplified_chinese_class", // simplified_chinese_class
                                  "simplified_chinese_range", // simplified_chinese_range
                                  "simplified_chinese_convert", // simplified_chinese_convert
                                  "traditional_chinese_class",  // traditional_chinese_class
                                  "traditional_chinese_range",  // traditional_chinese_range
                                  "traditional_chinese_convert",// traditional_chinese_convert
                                  "japanese_class",           // japanese_class
                                  "japanese_range",           // japanese_range
                                  "japanese_convert",         // japanese_convert
                                  "korean_class",             // korean_class
                                  "korean_range",             // korean_range
                                  "korean_convert",           // korean_convert
                                  "english_range",            // english_range
                                  "english_convert",          // english_convert
                                  "english_append_space",     // english_append_space
                                  "pinyin_class",             // pinyin class
                                  "pinyin_fuzzy",             // pinyin_fuzzy
                                  "vibrate",                  // vibrating
                                  "dict_date",                // dict_date
                                  "enable_pinyin_fuzzy",	  // enable_pinyin_fuzzy
                                  "martian_language",
                                  "ime_version",              // first-run timestamp, millis
                                  "ime_key",
                                  "ime_id",                   // ime_id
                                  "ime_code"                  // computed from ime_key and ime_id
                };
    /**
     * Like settingKeys, these are referenced by index, so the order must be kept.
     */
    public static final String[] xmlTags =
                 {                "title",                  // 0
                                  "code",                   // 1
                                  "file",                   // 2
                                  "name",                   // 3
                                  "value",                  // 4
                                  "application",            // 5
                                  "entry",                  // 6
                                  "directory",              // 7
                                  "class_list",             // 8
                                  "range_list",             // 9
                                  "output_convert",         // 10
                                  "stroke",                 // 11
                                  "second",                 // 12
                                  "gesture_shower",         // 13
                                  "register",               // 14
                                  "about",                  // 15
                                  "messages",               // 16
                                  "keydata",                // 17
                                  "libcc",                  // 18
                                  "libmm"                   // 19
                };
    /**
     * Every value is stored as a String. The map is mirrored to the provider by saveSettings.
     */
    public static ContentValues settings = new ContentValues();

    public static List recognitionDirs = new ArrayList(),
                       classList = new ArrayList(),
                       rangeList = new ArrayList(),
                       outputConvertList = new ArrayList(),
                       inputModeList = new ArrayList(),
                       interfaceList = new ArrayList(),
                       strokeStyleNames = new ArrayList(),
                       strokeWidthNames = new ArrayList(),
                       strokeColorNames = new ArrayList();
    
    /**
     * Starts at 1. In this class only a successful checkRegistration or saveImeKey sets it, and
     * both set it to 0.
     */
    public static int dataStatus = 1;
    public static boolean ready = false;
    /** Set by BACK while a custom input is open; finishing the input then keeps the composition once. */
    public static boolean keepComposition = false;
    /** Whether the start-up checks have run; the menu key is consumed only after them. */
    public static boolean startupChecked = false;
    /** While set, the full-screen panel keeps its layout instead of rebuilding it. */
    public static boolean layoutLocked = false;
    public static boolean viewClicked = false;
    public static boolean gestureShowing = false;
    public static boolean strokePreviewActive = false;
    
    /**
     * Each cache is filled and replaced by its getter. It is null before the first load and after
     * a failed load.
     */
    public static ContentValues classListValues, rangeListValues,
                                outputConvertValues, outputConvertAltValues,
                                displayValues, tagValues,
                                inputModeValues,
                                delayTimeValues, entryValues, strokeStyleValues,
                                gestureShowerValues, aboutValues, registerValues,
                                messagesValues, uiLanguageValues, strokeTagValues,
                                strokeValues;
    private static ContentValues applicationValues, recognitionLanguageValues,
                                 strokeWidthValues, strokeColorValues;
    /**
     * The last values known to be in the provider, used by saveSettings to skip writes.
     */
    private static ContentValues savedValues = new ContentValues();
    /**
     * Set by init, or by copyAssets when still unset. Methods that read it directly need one of
     * these to have run.
     */
    private static ContextWrapper ctxt;
    /**
     * Set to true by copyUserDictsFromApk and copyDictsToStorage before they start copying.
     */
    private static boolean dictsPrepared, dictsCopied;

    /**
     * Holds the current keyboard view mode and language state. setMode and getModeIndex share one
     * numbering of modes, and setMode records the layout family in the pinyin_class setting, which
     * resolveMode later turns back into a mode.
     */
    public static class ImeDataInfo {
    	public static short width = 0;
    	public static short height = 0;
    	public static View view = null;
    	public static ViewMode mode = ViewMode.FULL_SCREEN;
    	public static boolean nineEnglish = true;
    	/**
    	 * Index 0 corresponds to simplified_chinese and index 1 to english in setLanguageByCode
    	 * and getLanguageCode.
    	 */
    	public static short[] languageCodes = { 4096, 304 };
    	public static short language = 0;
    	/** When set, shift goes from off straight to locked in the English keyboards. */
    	public static boolean shiftLocksInEnglish = false;
    	
        /**
         * selection uses the same numbering that getModeIndex returns. Only 0 and 1 persist
         * input_mode, and 1 also sets the recognition language for languageCodes[0]. An unknown
         * selection leaves FULL_SCREEN without saving it.
         */
        public static void setMode(int selection) {
        	// Starting from FULL_SCREEN means an unknown selection ends in that mode.
        	mode = ViewMode.FULL_SCREEN;
        	switch (selection) {
        	case 0:
        		mode = ViewMode.FULL_SCREEN;
        		ImeDataInfo.setFullScreen();
        		break;
        	case 1:
        		mode = ViewMode.MAGIC_GRID;
        		// input_mode is saved first, and setLanguageByCode then saves again with the
        		// recognition language set.
        		settings.put(settingKeys[4], "magic_grid");
        		saveSettings();
        		ImeDataInfo.setLanguageByCode(languageCodes[0]);
        		break;
        	case 2:
        		mode = ViewMode.QWERTY_PINYIN;
        		break;
        	case 3:
        		mode = ViewMode.QWERTY_ENGLISH;
        		break;
        	case 4:
        		mode = ViewMode.NINE_PINYIN;
        		break;
        	case 5:
        		// Selection 5 opens the English nine-key layout only while nineEnglish is set.
        		if (ImeDataInfo.nineEnglish)
        			mode = ViewMode.NINE_ENGLISH;
        		else
        			mode = ViewMode.NINE_MULTI_CHAR;
        		break;
        	case 6:
        		mode = ViewMode.NINE_NUMBER;
        		break;
        	case 7:
        		mode = ViewMode.BIHUA;
        		break;
        	case 8:
        		mode = ViewMode.CANGJIE;
        		break;
        	case 9:
        		mode = ViewMode.ZHUYIN;
        		break;
        	case 10:
        		mode = ViewMode.PUNCT_CHS;
        		break;
        	case 11:
        		mode = ViewMode.PUNCT_ENG;
        		break;
        	case 12:
        		mode = ViewMode.PUNCT_WEB;
        		break;
        	case 13:
        		mode = ViewMode.PUNCT_FACE;
        		break;
        	case 14:
        		mode = ViewMode.CUSTOM_SYMBOL;
        		break;
        	default:
        		break;
        	}
        	String pinyinClass = null;
        	
        	// Stores the layout family as pinyin_class: "0" for QWERTY, "1" for nine-key, "2"
        	// BIHUA, "3" CANGJIE and "4" ZHUYIN. For example, selection 5 saves "1", and
        	// resolveMode with the english language later gives NINE_ENGLISH again. Other modes
        	// leave pinyin_class unchanged.
        	if (    mode == ViewMode.QWERTY_PINYIN
        		 || mode == ViewMode.QWERTY_ENGLISH) {
            	pinyinClass = "0";
        	}
        	else if (    mode == ViewMode.NINE_PINYIN
        	          || mode == ViewMode.NINE_ENGLISH
        	          || mode == ViewMode.NINE_NUMBER
        	          || mode == ViewMode.NINE_MULTI_CHAR) {
            	pinyinClass = "1";
        	}
        	else if (mode == ViewMode.BIHUA) {
            	pinyinClass = "2";
        	}
        	else if (mode == ViewMode.CANGJIE) {
            	pinyinClass = "3";
        	}
        	else if (mode == ViewMode.ZHUYIN) {
            	pinyinClass = "4";
        	}
        	if (pinyinClass != null) {
        		settings.put(settingKeys[28], pinyinClass);
        		saveSettings();
            }	
        }

        /**
         * A code matching neither entry leaves the language unchanged but still saves.
         */
        public static void setLanguageByCode(short code) {
    		// Each comparison promotes the short values to int before comparing.
    		if (code == languageCodes[0])
    			settings.put(settingKeys[3], "simplified_chinese");
    		else if (code == languageCodes[1])
        		settings.put(settingKeys[3], "english");
            saveSettings();
        }

        /**
         * Records in memory the language the pinyin engine was last loaded for (languageCodes[0] or
         * languageCodes[1]); the recognition_language setting is left as it is.
         */
        public static void setLanguage(short code) {
            language = code;
        }
        
        /**
         * Reads the saved input_mode setting, not the mode field, so it tells whether the magic
         * grid is the persisted choice.
         */
        public static boolean isMagicGrid() {
        	return (   settings == null
    			        || !settings.containsKey(settingKeys[4]))
        				? false
        			    : (settings.getAsString(settingKeys[4]).equals("magic_grid"));
        }

    	/**
    	 * QWERTY_ENGLISH counts only while nineEnglish is set, and NINE_MULTI_CHAR is never
    	 * alphabetic.
    	 */
    	public static boolean isAlphabetic() {
    		return    mode == ViewMode.NINE_ENGLISH
    			   || mode == ViewMode.NINE_PINYIN
    			   || ImeDataInfo.nineEnglish && mode == ViewMode.QWERTY_ENGLISH
    			   || mode == ViewMode.QWERTY_PINYIN
    			   || mode == ViewMode.BIHUA
    			   || mode == ViewMode.CANGJIE
    			   || mode == ViewMode.ZHUYIN;
    	}

        /**
         * Moves to the next available recognition language, wrapping around at the end, and saves
         * it. For example, with [simplified_chinese, english, japanese] and english current, it
         * moves to japanese. A current value that is not in the list gives indexOf −1, so the
         * first entry is chosen. Returns -1 when no language is available.
         */
        public static int cycleLanguage() {
            getRecognitionDirs();
            if (recognitionDirs.size() <= 0)
            	return -1;
            settings.put(   settingKeys[3],
            				(String)recognitionDirs.get((recognitionDirs.indexOf(settings.getAsString(settingKeys[3])) + 1)
                			                    %  recognitionDirs.size()));
            saveSettings();
            return getLanguageIndex();
        }

        /**
         * A missing or unrecognized language gives 0, the same as simplified_chinese.
         */
        public static int getLanguageIndex() {
            String language = (!settings.containsKey(settingKeys[3]))
            					? null
            				    : settings.getAsString(settingKeys[3]);
            if (language == null)
            	return 0;
            else if (language.equals("simplified_chinese"))
            	return 0;
            else if (language.equals("traditional_chinese"))
            	return 1;
            else if (language.equals("japanese"))
            	return 2;
            else if (language.equals("korean"))
            	return 3;
            else if (language.equals("english"))
            	return 4;
            return 0;
        }

        /**
         * Persists input_mode only. The mode field is left for the caller, and setMode sets it.
         */
        public static void setFullScreen() {
            settings.put(settingKeys[4], "full_screen");
            saveSettings();
    	}

    	/**
    	 * Extended punctuation modes and PHONE_PUNC share the index of their base mode, and NONE
    	 * falls back to 0.
    	 */
    	public static int getModeIndex() {
    		if (mode == ViewMode.FULL_SCREEN)
    			return 0;
    		else if (mode == ViewMode.MAGIC_GRID)
    			return 1;
    		else if (mode == ViewMode.QWERTY_PINYIN)
    			return 2;
    		else if (mode == ViewMode.QWERTY_ENGLISH)
    			return 3;
    		else if (mode == ViewMode.NINE_PINYIN)
    			return 4;
    		else if (mode == ViewMode.NINE_ENGLISH || mode == ViewMode.NINE_MULTI_CHAR)
    			return 5;
    		else if (mode == ViewMode.NINE_NUMBER || mode == ViewMode.PHONE_PUNC)
    			return 6;
    		else if (mode == ViewMode.BIHUA)
    			return 7;
    		else if (mode == ViewMode.CANGJIE)
    			return 8;
    		else if (mode == ViewMode.ZHUYIN)
    			return 9;
    		else if (mode == ViewMode.PUNCT_CHS || mode == ViewMode.PUNCT_CHS_EXT)
    			return 10;
    		else if (mode == ViewMode.PUNCT_ENG || mode == ViewMode.PUNCT_ENG_EXT)
    			return 11;
    		else if (mode == ViewMode.PUNCT_WEB || mode == ViewMode.PUNCT_WEB_EXT)
    			return 12;
    		else if (mode == ViewMode.PUNCT_FACE || mode == ViewMode.PUNCT_FACE_EXT)
    			return 13;
    		else if (mode == ViewMode.CUSTOM_SYMBOL)
    			return 14;
    		return 0;
    	}

    	/**
    	 * A missing or unparsable pinyin_class gives 0, the QWERTY family.
    	 */
    	public static int getPinyinClass() {
        	int value = 0;
        	try {
        		value = settings.getAsInteger(settingKeys[28]).intValue();
        	}
        	catch (Exception e) {}
        	return value;
        }

    	/**
    	 * Sets the mode field from the saved pinyin_class and the recognition language, where
    	 * language index 4 means english, and returns it. An unknown class falls back to
    	 * QWERTY_PINYIN.
    	 */
    	public static ViewMode resolveMode() {
    		switch (getPinyinClass()) {
    		case 0:
    		    if (    ImeDataInfo.getLanguageIndex() == 4)
    		        mode = ViewMode.QWERTY_ENGLISH;
    		    else
    		        mode = ViewMode.QWERTY_PINYIN;
    			break;
    		case 1:
    		    if (    ImeDataInfo.getLanguageIndex() == 4)
    		        if (ImeDataInfo.nineEnglish)
    		            mode = ViewMode.NINE_ENGLISH;
    		        else
    		            mode = ViewMode.NINE_MULTI_CHAR;
    		    else
    		        mode = ViewMode.NINE_PINYIN;
    			break;
    		case 2:
    			mode = ViewMode.BIHUA;
    			break;
    		case 3:
    			mode = ViewMode.CANGJIE;
    			break;
    		case 4:
    			mode = ViewMode.ZHUYIN;
    			break;
    		default:
    			mode = ViewMode.QWERTY_PINYIN;
    			break;
            }
    		return mode;
    	}

    	public static boolean isPunctuation() {
    		return    mode == ViewMode.PUNCT_CHS
    		       || mode == ViewMode.PUNCT_CHS_EXT
    		       || mode == ViewMode.PUNCT_ENG
    		       || mode == ViewMode.PUNCT_ENG_EXT
    		       || mode == ViewMode.PUNCT_FACE
    		       || mode == ViewMode.PUNCT_FACE_EXT
    		       || mode == ViewMode.PUNCT_WEB
    		       || mode == ViewMode.PUNCT_WEB_EXT
    		       || mode == ViewMode.CUSTOM_SYMBOL;
    	}

    	/**
    	 * Chinese input modes return languageCodes[0], English modes languageCodes[1], and every
    	 * other mode 0.
    	 */
    	public static short getLanguageCode() {
    		return (   mode == ViewMode.NINE_PINYIN
    					|| mode == ViewMode.QWERTY_PINYIN
    					|| mode == ViewMode.BIHUA
    					|| mode == ViewMode.CANGJIE
    					|| mode == ViewMode.ZHUYIN)
    					? languageCodes[0]
    					: (   mode == ViewMode.QWERTY_ENGLISH
    			           || mode == ViewMode.NINE_ENGLISH
    			           || mode == ViewMode.NINE_MULTI_CHAR)
    						? languageCodes[1]
    						: 0;
    	}

        /**
         * setMode and resolveMode never produce PHONE_PUNC, the _EXT values or NONE. getModeIndex
         * and the predicates still accept them.
         */
        public enum ViewMode {
        	MAGIC_GRID,
        	FULL_SCREEN,
        	QWERTY_PINYIN,
        	QWERTY_ENGLISH,
        	NINE_PINYIN,
        	NINE_ENGLISH,
        	NINE_NUMBER,
        	PHONE_PUNC,
        	PUNCT_CHS,
        	PUNCT_CHS_EXT,
        	PUNCT_ENG,
        	PUNCT_ENG_EXT,
        	BIHUA,
        	CANGJIE,
        	ZHUYIN,
        	PUNCT_WEB,
        	PUNCT_WEB_EXT,
        	PUNCT_FACE,
        	PUNCT_FACE_EXT,
        	NINE_MULTI_CHAR,
        	CUSTOM_SYMBOL,
        	NONE
        }
    }
}
