/*
 * Returns a per-device identifier stored in a fixed-name file at the root of external storage. The
 * first call, when the file is missing, generates the identifier as the lowercase hex SHA-384 of a
 * random UUID string and writes it to the file. Later calls read the file back as UTF-8 text. Any
 * I/O failure is swallowed and null is returned.
 */
package com.galnenia.avabel;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class UUIDLib {
	private static String hash384(byte[] data) {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("SHA-384");
    } catch (Exception e) {
    }
    byte[] byteHash = md.digest(data);

    String returnVal = "";
    for(int i=0;i<byteHash.length;i++) {
      // Lowercase two-digit hex per byte, so the 48-byte SHA-384 digest becomes 96 characters.
      String s = String.format("%02x", byteHash[i]);
      returnVal += s;
    }
    return returnVal;
  }
	public static String readUUID() {
		String returnVal = null;
		try {
			File extDir = Environment.getExternalStorageDirectory();
			File file = new File(extDir.getAbsolutePath() + "/Z65LEPR9U5.DAT");

			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// The buffer is sized from the file length, so the whole file is taken as the
				// identifier.
				byte[] byteData = new byte[(int) file.length()];
				fis.read(byteData);
				returnVal = new String(byteData, "UTF-8");
				fis.close();
			} else {
				String uuid = UUID.randomUUID().toString();
				// The hex text, not the raw digest, is what gets written, so the file holds 96
				// ASCII characters and reading it back returns the same string.
				byte[] hashBytes = UUIDLib.hash384(uuid.getBytes()).getBytes();
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(hashBytes);
				bos.close();
				returnVal = new String(hashBytes, "UTF-8");
			}
		} catch (Exception e) {
		}
		return returnVal;
	}
}
