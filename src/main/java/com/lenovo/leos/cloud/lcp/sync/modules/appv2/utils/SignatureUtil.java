package com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class SignatureUtil {

	private SignatureUtil() {
	}

	/**
	 * Null when the package is not installed.
	 */
	@SuppressWarnings("deprecation")
	public static Signature[] getSignatures(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The public key of the package's first signing certificate, in hex.
	 */
	public static String getAPKPublicKey(Context context, String packageName) throws CertificateException {
		Signature[] signs = getSignatures(context, packageName);
		if (signs == null || signs.length == 0) {
			throw new CertificateException("no signature: " + packageName);
		}
		return ByteArrayUtil.base16(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(signs[0].toByteArray())).getPublicKey().getEncoded());
	}
}
