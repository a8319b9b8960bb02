package com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PublicKeyUtil {

	private PublicKeyUtil() {
	}

	/**
	 * The public key of the certificate that signs the APK's manifest, in hex; null when the file
	 * is not a signed APK.
	 */
	public static String getPublickKey(String apkPath) {
		JarFile jar = null;
		try {
			jar = new JarFile(apkPath);
			JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
			if (entry == null) {
				return null;
			}
			InputStream in = jar.getInputStream(entry);
			IOUtil.readBytes(in); // certificates are known only once the entry is read through
			IOUtil.close(in);
			Certificate[] certs = entry.getCertificates();
			return certs == null || certs.length == 0 ? null : ByteArrayUtil.base16(certs[0].getPublicKey().getEncoded());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
