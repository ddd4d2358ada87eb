/*
 * Creates, finds and unlocks the password safe boxes. createSafe makes the folder with a .nomedia
 * marker, writes the key file of SHA-256 digests, creates the database and records the safe as
 * current in the preferences. getSafeItem finds safes again by scanning each volume. checkPassword
 * and checkAnswer hash what was typed and compare it with the key file. The dialog handlers open
 * the safe's screen either to browse it or to set a new password, which resetPassword writes back
 * into the same key file.
 */
package com.obdarel.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.widget.Toast;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.FileSafeActivity;
import com.obdarel.filemanager.manager.SafeBoxManager;
import com.obdarel.filemanager.manager.SafeDatabaseHelper;
import com.obdarel.filemanager.manager.StorageManager2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * The password safe boxes: each volume may hold a ".File_SafeBox" folder whose sub-folders with a
 * 32-character name and an msb.db are the safes; the current safe is kept in the preferences as
 * root and name. A safe's key file holds digests of its password and of the answer to its
 * security question, and the question itself. The password and security-question dialogs of the
 * home screen hand what was typed to forgetOkClick and questionOkClick.
 */
public class SafeUtils {

	public static final String SAFE_FOLDER = ".File_SafeBox";
	public static final String SAFE_DB = "msb.db";
	public static final String SAFE_KEY = "safe.key";
	/** Where a safe keeps its files. */
	public static final String FILES_FOLDER = "files";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_QUESTION = "question";
	public static final String KEY_ANSWER = "answer";

	/**
	 * Makes a safe on the volume at root with its password and security question and makes it the
	 * current safe; returns its folder (null when it cannot be written).
	 */
	public static String createSafe(Context context, String root, String password, String question, String answer) {
		// A UUID without its four dashes is 32 hexadecimal characters, the length addSafes
		// requires of a safe's folder name.
		File safe = new File(new File(root, SAFE_FOLDER), UUID.randomUUID().toString().replace("-", ""));
		Properties key = new Properties();
		key.setProperty(KEY_PASSWORD, digest(password));
		key.setProperty(KEY_QUESTION, question);
		// The answer is trimmed before hashing, here and in checkAnswer, so " Paris " and "Paris"
		// match; the password is hashed exactly as typed.
		key.setProperty(KEY_ANSWER, digest(answer.trim()));
		try {
			// mkdirs fails when the folder already exists or cannot be made, and then nothing is
			// written and null is returned. The .nomedia file tells media scanners not to index
			// the safe's contents.
			if (!safe.mkdirs() || !new File(safe, ".nomedia").createNewFile()) {
				return null;
			}
			writeKey(safe.getPath(), key);
		} catch (IOException e) {
			return null;
		}
		// Opening a writable database and closing it creates msb.db, which addSafes needs before
		// it lists the safe. The path is passed with a trailing separator.
		new SafeDatabaseHelper(context, safe.getPath() + File.separator).getWritableDatabase().close();
		// The root stored is the .File_SafeBox folder and the name is the 32-character folder;
		// getCurrentSafePath joins them back.
		SharedPreferenceUtils.setCurrentSafeRoot(context, safe.getParent());
		SharedPreferenceUtils.setCurrentSafeName(context, safe.getName());
		return safe.getPath();
	}

	/** The key of the safe at safePath (empty when it has none). */
	public static Properties readKey(String safePath) {
		// When the key file is missing or unreadable the Properties stay empty, so getProperty
		// returns null and no digest equals it.
		Properties key = new Properties();
		try {
			InputStream in = new FileInputStream(new File(safePath, SAFE_KEY));
			try {
				key.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no key: no password matches
		}
		return key;
	}

	private static void writeKey(String safePath, Properties key) throws IOException {
		OutputStream out = new FileOutputStream(new File(safePath, SAFE_KEY));
		try {
			key.store(out, null);
		} finally {
			out.close();
		}
	}

	private static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			// Signum 1 reads the hash as a positive number, and %064x pads it to 64 hex digits, so
			// a hash that starts with zero bytes keeps its full length.
			return String.format("%064x", new BigInteger(1, hash));
		} catch (Exception e) {
			// The Java platform requires SHA-256 and UTF-8, so reaching this means the runtime is
			// unusable, not that the input was bad.
			throw new IllegalStateException(e);
		}
	}

	public static boolean checkPassword(String safePath, String password) {
		// A null password is refused before hashing, because digest would throw on it.
		return password != null && digest(password).equals(readKey(safePath).getProperty(KEY_PASSWORD));
	}

	/** The answer is compared without surrounding spaces. */
	public static boolean checkAnswer(String safePath, String answer) {
		return answer != null && digest(answer.trim()).equals(readKey(safePath).getProperty(KEY_ANSWER));
	}

	public static boolean resetPassword(String safePath, String password) {
		Properties key = readKey(safePath);
		// The question and answer stay as they were read. If the key file could not be read, the
		// new file holds only the password.
		key.setProperty(KEY_PASSWORD, digest(password));
		try {
			writeKey(safePath, key);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Opens the safe at safePath: its screen shows the safe's files by type. */
	public static void openSafe(Activity activity, String safePath) {
		SafeBoxManager.safeBoxState = 1;
		Intent intent = new Intent(activity, FileSafeActivity.class);
		intent.putExtra(FileSafeActivity.EXTRA_SAFE_PATH, safePath);
		intent.putExtra(FileSafeActivity.EXTRA_OPEN, true);
		activity.startActivity(intent);
	}

	/** The password dialog's OK: the right password opens the safe, a wrong one is refused. */
	public static void forgetOkClick(Activity activity, String safePath, String password) {
		if (checkPassword(safePath, password)) {
			openSafe(activity, safePath);
		} else {
			Toast.makeText(activity, R.string.safe_wrong_password, Toast.LENGTH_SHORT).show();
		}
	}

	/** The security question's OK: the right answer leads to setting a new password. */
	public static void questionOkClick(Activity activity, String safePath, String answer) {
		if (checkAnswer(safePath, answer)) {
			Intent intent = new Intent(activity, FileSafeActivity.class);
			intent.putExtra(FileSafeActivity.EXTRA_SAFE_PATH, safePath);
			intent.putExtra(FileSafeActivity.EXTRA_RESET, true);
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, R.string.safe_wrong_answer, Toast.LENGTH_SHORT).show();
		}
	}

	/** Whether the safe may be opened by fingerprint: a reader with a fingerprint enrolled. */
	public static boolean isRelateFingerPrint(Activity activity, FingerprintManagerCompat fingerprint) {
		// Needs both a reader and an enrolled finger; a null manager gives false.
		return fingerprint != null && fingerprint.isHardwareDetected() && fingerprint.hasEnrolledFingerprints();
	}

	/** The safes on the phone, SD card and OTG drive, in that order. */
	public static List<SafeInfo> getSafeItem(StorageManager2 storageManager, Context context) {
		List<SafeInfo> safes = new ArrayList<SafeInfo>();
		addSafes(safes, storageManager.getPhonePath(), context.getString(R.string.phone_storage));
		addSafes(safes, storageManager.getSdPath(), context.getString(R.string.sd_card));
		addSafes(safes, storageManager.getOtgPath(), context.getString(R.string.usbotg_n));
		return safes;
	}

	private static void addSafes(List<SafeInfo> safes, String root, String storageName) {
		if (root == null) {
			return;
		}
		// listFiles gives null when the folder does not exist or cannot be read, and then this
		// volume adds nothing.
		File[] boxes = new File(root, SAFE_FOLDER).listFiles();
		if (boxes == null) {
			return;
		}
		for (File box : boxes) {
			File db = new File(box, SAFE_DB);
			// A folder counts only with a 32-character name and a database inside, and the
			// database's modification time stands in as the creation time.
			if (box.getName().length() == 32 && db.exists()) {
				safes.add(new SafeInfo(box.getAbsolutePath(), storageName, db.lastModified(), null, storageName));
			}
		}
	}

	/** The folder of the current safe, from the preferences; "" when none is set. */
	public static String getCurrentSafePath(Context context) {
		String root = SharedPreferenceUtils.getCurrentSafeRoot(context);
		String name = SharedPreferenceUtils.getCurrentSafeName(context);
		// If either preference is missing there is no current safe, and callers get "" rather than
		// null.
		if (root == null || name == null) {
			return "";
		}
		return root + File.separator + name;
	}

	/** When a safe was made, in the system's date format. */
	public static String getSafeCreateTime(Context context, long createTime) {
		return CommonUtils.getSystemDateFormat(context).format(new Date(createTime));
	}
}
