/*
 * Preference screen for the input method: onCreate prepares the shared CallaData state, onPause
 * saves it and onResume copies it back into preference summaries and four checkboxes. Dialogs are
 * picked by the integer id passed to showDialog and built in onCreateDialog, and choosing the
 * "dictionary_update" preference opens dialog 10, the start of the dictionary import flow. The
 * import file browser (dialog 13) lists subdirectories and .xml files through showDirectory.
 * Dictionary XML files, local or fetched over http, are parsed into the shared values, words and
 * pinyins lists, and dialog 16 shows the word count. Package-level static helpers give the
 * listener classes access to the private loaders and the browser state.
 */
package com.syririx.nine.shouxie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.ListView;

import com.syririx.nine.shouxie.data.CallaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tom.ebook.uxbook.GetSdk;

public class CallaSetting extends PreferenceActivity {
	/**
	 * Kept in a field so disconnect() can close the connection that loadRemoteXml opened.
	 */
	private HttpURLConnection connection;

	ProgressDialog progressDialog;
	AlertDialog fileDialog;
	ListView fileList;
	AlertDialog confirmDialog;
	AlertDialog wordsDialog;
	AlertDialog statusDialog;
	/**
	 * Parallel to rootNames and filled together with it when dialog 13 is first built.
	 */
	int[] rootTitleIds;

	String[] rootNames;

	/**
	 * 0 means the browser shows the root list. Each step up through goToParentDirectory decrements
	 * it.
	 */
	int depth;
	File currentDir;

	int dirCount;
	/**
	 * Index into xmlFiles. Dialog 14 reads it for its message, so it must be valid when that
	 * dialog is first built.
	 */
	int selectedIndex;

	int savedIndex;
	int fileCount;

	/**
	 * Checked before each child element in collectXmlValues, so setting it ends a parse at the
	 * next child rather than at once.
	 */
	boolean parseStopped;

	/**
	 * Parses append to these three lists and nothing in this class clears them, so the results of
	 * earlier parses stay in place.
	 */
	List<String> values = new ArrayList<String>();
	List<String> words = new ArrayList<String>();
	List<String> pinyins = new ArrayList<String>();
	List<Integer> rejectedIndices = new ArrayList<Integer>();
	List<File> subDirs = new ArrayList<File>();
	List<File> xmlFiles = new ArrayList<File>();
	boolean updateFailed;

	/**
	 * Selects which message dialog 17 shows. setLocalFileMode sets it.
	 */
	boolean localFileMode;

	Resources resources;

	Handler handler = new SettingHandler(this);

	/**
	 * Refills subDirs and xmlFiles from root. fileDialog and fileList must already exist, so
	 * dialog 13 has to be built before this runs.
	 */
	private void showDirectory(File root) {
		subDirs.clear();
		xmlFiles.clear();
		fileDialog.setTitle(root.getAbsolutePath());
		File[] files = root.listFiles();

		// Unreadable directories list as null
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					subDirs.add(file);
				} else if (!file.getName().toLowerCase().endsWith(".xml")) {
				} else {
					xmlFiles.add(file);
				}
			}
		}

		fileList.setAdapter(new FileListAdapter(this, this, 0));
	}

	/**
	 * Walks the tree depth first, handling an element's children before its own attributes, so
	 * values from nested elements land before their parent's. Type 0 takes every non-empty
	 * attribute value. Type 1 takes only attributes named word or pinyin. For <e word="ni"
	 * pinyin="n"/>, type 1 adds "ni" to words and "n" to pinyins, while type 0 adds both to values
	 * in attribute order.
	 */
	private void collectXmlValues(Element element, int type) {
		if (element != null) {
			NodeList nodes = element.getChildNodes();
			final int LEN = nodes.getLength();

			for (int i = 0; i < LEN; i++) {
				if (parseStopped) {
					break;
				}

				Node node = nodes.item(i);

				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				Element childElement = (Element) node;
				if (childElement.hasChildNodes())
					collectXmlValues(childElement, type);
				if (!childElement.hasAttributes())
					continue;

				NamedNodeMap attrib = childElement.getAttributes();
				int len = attrib.getLength();
				String name = null;
				String value = null;

				for (int j = 0; j < len; j++) {
					name = attrib.item(j).getNodeName();
					value = attrib.item(j).getNodeValue();

					if (name == null || value == null) {
						continue;
					}

					name = name.trim();
					value = value.trim();

					if (name == null || value == null) {
						continue;
					}

					if (type == 0) {
						// Whitespace-only values are dropped because the check runs after
						// trimming.
						if (value.length() <= 0) {
							continue;
						}

						values.add(value);
					} else if (type == 1) {
						// Names match case-insensitively. Words and pinyins fill independently, so
						// their lengths differ when an element carries only one of the two.
						if (name.equalsIgnoreCase("word") && value.length() > 0) {
							words.add(value);
						} else if (name.equalsIgnoreCase("pinyin")
								&& value.length() > 0) {
							pinyins.add(value);
						}
					} else {
						// Any other type exits only this call, at the first attribute it meets.
						// Callers higher in the recursion keep looping.
						return;
					}
				}
			}
		} else
			return;
	}

	/**
	 * Returns false if building or parsing throws, including an Error, or if the list for the type
	 * is empty afterwards. Any other type returns true once the parse succeeds. The lists
	 * accumulate, so entries left from an earlier parse also give true.
	 */
	private boolean parseXml(InputStream stream, int type) {
		boolean result = false;
		Document document;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities in dictionary files
			try {
				// Parsers that do not support a feature throw here. That is ignored and parsing
				// goes ahead.
				documentBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			document = documentBuilder.parse(stream);

			if (document == null) {
				return false;
			}
		} catch (Exception e) {
			return result;
		} catch (Error e) {
			return result;
		}

		Element rootElement = document.getDocumentElement();
		collectXmlValues(rootElement, type);

		if (type == 0) {
			if (values.size() <= 0) {
				return false;
			}
		} else if (type == 1 && words.size() <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Local files are always parsed as type 1. The stream is closed whatever the parse returns,
	 * and close errors are ignored.
	 */
	private boolean loadLocalXml(String name) {
		boolean result = false;
		InputStream stream = null;

		try {
			stream = new FileInputStream(name);
		} catch (Exception e) {
			return result;
		}

		result = parseXml(stream, 1);

		try {
			stream.close();
		} catch (Exception e) {
		}

		return result;
	}

	// Returns true once the download went through, whatever the parse found
	private boolean loadRemoteXml(String name, int type) {
		boolean result = false;
		InputStream stream = null;

		try {
			URL url = new URL(name);

			if (url.getHost() == null) {
				return false;
			}

			String protocol = url.getProtocol();

			if (!protocol.equals("http") || url.getHost().length() <= 0) {
				return false;
			}

			connection = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			return result;
		}

		if (connection == null) {
			result = false;
		} else {
			try {
				connection.connect();
				stream = connection.getInputStream();

				// The parse result is ignored here. What the parse finds is left in the shared
				// lists for the caller to inspect.
				parseXml(stream, type);

				stream.close();
			} catch (Exception e) {
				// On any failure the connection is dropped and the method returns false.
				disconnect();
				return result;
			}

			disconnect();
			result = true;
		}

		return result;
	}

	/**
	 * This and the next three helpers let other classes in the package reach private members.
	 */
	static boolean callLoadLocalXml(CallaSetting setting, String name) {
		return setting.loadLocalXml(name);
	}

	static boolean callLoadRemoteXml(CallaSetting setting, String name, int type) {
		return setting.loadRemoteXml(name, type);
	}

	static void callShowDirectory(CallaSetting setting, File root) {
		setting.showDirectory(root);
	}

	static void setLocalFileMode(CallaSetting setting) {
		setting.localFileMode = true;
	}

	// Empties the file browser and puts it back at the root list
	static void resetFileBrowser(CallaSetting setting) {
		setting.depth = 0;
		setting.subDirs.clear();
		setting.xmlFiles.clear();
		// The title is reset only when the browser dialog already exists, because it may not have
		// been built yet.
		if (setting.fileDialog != null) {
			setting.fileDialog.setTitle(R.string.select_dict_file);
		}
	}

	// Steps the file browser up one directory, back to the root list at depth 0
	static void goToParentDirectory(CallaSetting setting) {
		// Needs depth > 0 and a non-null currentDir. For example, depth 2 at /sdcard/a/b becomes
		// depth 1 at /sdcard/a, which is listed again. At depth 0 the root list adapter is
		// restored instead.
		setting.depth--;
		setting.currentDir = setting.currentDir.getParentFile();
		if (setting.depth == 0) {
			setting.fileDialog.setTitle(R.string.select_dict_file);
			setting.fileList.setAdapter(new FileListAdapter(setting, setting, 0));
		} else {
			setting.showDirectory(setting.currentDir);
		}
	}

	/**
	 * Can be called repeatedly: clearing the field makes later calls do nothing, and errors from
	 * disconnect are swallowed.
	 */
	public final void disconnect() {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
			}

			connection = null;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is static, so assets are copied at most once per process. On failure dialog 0
		// is shown and onCreate returns before the preferences and resources are set up.
		if (!CallaData.initialized) {
			CallaData.initialized = CallaData.copyAssets(getApplication());

			if (!CallaData.initialized) {
				showDialog(0);
				return;
			}
		}

		// If init throws, dialog 1 is shown and the preferences are never added.
		try {
			CallaData.init(this);
		} catch (Exception e) {
			showDialog(1);

			Log.e("CallaSetting", "onCreate: Load Ime settings failed!");
			return;
		}

		addPreferencesFromResource(R.xml.settings_main);
		resources = getResources();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo2_32).setTitle(R.string.com_syririx_app)
					.setMessage(R.string.data_init_failed)
					.setNegativeButton(R.string.quit, new FinishActivityClickListener(this))
					.create();
			break;

		case 1:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo2_32).setTitle(R.string.com_syririx_app)
					.setMessage(R.string.settings_load_failed)
					.setNegativeButton(R.string.quit, new FinishActivityClickListener(this))
					.create();
			break;

		case 16:
			// The title joins prefix, count and suffix. With 120 words it reads prefix + "120" +
			// suffix.
			wordsDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo2_32)
					.setTitle(
							resources
									.getString(R.string.words_count_prefix)
									+ words.size()
									+ resources
											.getString(R.string.words_count_suffix))
					.setAdapter(new FileListAdapter(this, this, 1), null)
					.setNegativeButton(R.string.quit, null).create();
			wordsDialog.getListView().setFastScrollEnabled(true);
			dialog = wordsDialog;
			break;

		case 13:
			if (rootNames == null || rootTitleIds == null) {
				rootNames = new String[] { "/data/data/" + getPackageName(),
						"sdcard" };
				rootTitleIds = new int[] { R.string.dict_source_phone, R.string.dict_source_sdcard };
			}

			fileDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo2_32)
					.setTitle(R.string.select_dict_file)
					.setAdapter(new FileListAdapter(this, this, 0),
							null)
					.setPositiveButton(R.string.start,
							new ShowUpdateMethodsListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			// Stored so showDirectory and goToParentDirectory can swap the list's adapter.
			fileList = fileDialog.getListView();
			fileList.setFastScrollEnabled(true);
			fileDialog.setOnKeyListener(new BackKeyListener(this));
			fileList.setOnItemClickListener(new FileBrowseClickListener(this));
			dialog = fileDialog;
			break;

		case 14:
			// Throws if selectedIndex is not a valid index into xmlFiles.
			confirmDialog = (new AlertDialog.Builder(this))
					.setIcon(R.drawable.logo2_32)
					.setTitle(R.string.settings_update_dict)
					.setMessage(
							resources.getString(R.string.dict_source_selected)
									+ xmlFiles.get(selectedIndex)
											.getName())
					.setPositiveButton(R.string.import_dict, new StartScanListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			dialog = confirmDialog;
			break;

		case 10:
			dialog = (new AlertDialog.Builder(this))
					.setIcon(R.drawable.logo2_32)
					.setTitle(R.string.update_dict_setting)
					.setItems(R.array.update_dict_setting_methods_list,
							new ConfirmActionListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			break;

		case 11:
			// Any failure reading this setting falls back to 0.
			try {
				savedIndex = CallaData.settings.getAsInteger(CallaData.settingKeys[31]);
			} catch (Exception e) {
				savedIndex = 0;
			}

			dialog = (new AlertDialog.Builder(this))
					.setIcon(R.drawable.logo2_32)
					.setTitle(R.string.settings_update_dict)
					.setMessage(R.string.settings_update_dict_msg)
					.setPositiveButton(R.string.start, new ShowUpdateMethodsListener(this))
					.setNeutralButton(R.string.import_dict, new RescanListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			break;

		case 12:
			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(R.drawable.logo2_32);
			progressDialog.setTitle(R.string.settings_update_dict);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(resources
					.getString(R.string.dict_scan_warning));
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel), new CancelListener(this));
			dialog = progressDialog;
			break;

		case 17:
			statusDialog = (new AlertDialog.Builder(this))
					.setIcon(R.drawable.logo2_32)
					.setTitle(R.string.dict_import_complete)
					.setNegativeButton(R.string.quit, null).create();
			// Only the remote path also sets updateFailed.
			if (localFileMode) {
				statusDialog.setMessage(resources
						.getString(R.string.invalid_dict_file));
			} else {
				updateFailed = true;
				statusDialog.setMessage(resources
						.getString(R.string.update_failed));
			}
			dialog = statusDialog;
			break;

		case 18:
			dialog = (new AlertDialog.Builder(this))
					.setIcon(R.drawable.logo2_32)
					.setTitle(R.string.dict_import_complete)
					.setMessage(R.string.dict_import_complete_reset)
					.setNegativeButton(R.string.quit, null).create();
			break;

		case 19:
			dialog = (new AlertDialog.Builder(this))
					.setIcon(R.drawable.logo2_32)
					.setTitle(R.string.settings_update_dict)
					.setMessage(R.string.dict_flash_broken)
					.setNegativeButton(R.string.quit, null).create();
			break;
		}

		return dialog;
	}

	protected void onPause() {
		// Settings are saved on every pause, before the superclass call.
		CallaData.saveSettings();
		super.onPause();
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The dialog-10 check and the checkbox copy are separate, so a preference can match both.
		if (preference.getKey().equalsIgnoreCase("dictionary_update")) {
			showDialog(10);
		}

		if (preference instanceof CheckBoxPreference) {
			String key = preference.getKey();
			String value = Boolean
					.toString(((CheckBoxPreference) preference).isChecked());

			// Only these four checkbox keys are copied into settings, stored as "true" or "false".
			// Returns false so the default handling still runs.
			if (key.equals(CallaData.settingKeys[9])
					|| key.equals(CallaData.settingKeys[10])
					|| key.equals(CallaData.settingKeys[30])
					|| key.equals(CallaData.settingKeys[33])) {
				CallaData.settings.put(key, value);
			}
		}
		return false;
	}

	protected void onResume() {
		// When CallaData never initialized, nothing is loaded into the preferences.
		if (!CallaData.initialized) {
			super.onResume();
			return;
		}
		CallaData.loadSettings();
		CallaData.getDisplayValues();

		Set<Map.Entry<String, Object>> set = CallaData.displayValues.valueSet();
		// Each display value becomes the summary of the preference with the same key. A missing
		// preference or a value that is not a String is skipped by the catch.
		for (Map.Entry<String, Object> entry : set) {
			try {
				Preference p = findPreference(entry.getKey());
				p.setSummary((String) entry.getValue());
			} catch (Exception e) {
				
			}
		}

		// When dataStatus is 0, the "register" entry is removed from the "about_setting" category.
		if (CallaData.dataStatus == 0) {
			try {
				((PreferenceCategory) this.findPreference("about_setting")).removePreference(findPreference("register"));
			} catch (Exception e) {
			}
		}

		
		// Each checkbox is synced in its own try, so one failure does not skip the others.
		try {
			((CheckBoxPreference) findPreference(CallaData.settingKeys[9])).setChecked(CallaData.settings.getAsBoolean(CallaData.settingKeys[9]));
		} catch (Exception e) {
		}

		try {
			((CheckBoxPreference) findPreference(CallaData.settingKeys[10])).setChecked(CallaData.settings.getAsBoolean(CallaData.settingKeys[10]));
		} catch (Exception e) {
		}

		try {
			((CheckBoxPreference) findPreference(CallaData.settingKeys[30])).setChecked(CallaData.settings.getAsBoolean(CallaData.settingKeys[30]));
		} catch (Exception e) {
		}

		try {
			((CheckBoxPreference) findPreference(CallaData.settingKeys[33])).setChecked(CallaData.settings.getAsBoolean(CallaData.settingKeys[33]));
		} catch (Exception e) {
		}

		super.onResume();
		GetSdk.getSdk(this);
	}
}
