package com.lenovo.leos.cloud.lcp.sync.modules.contact;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.sync.modules.common.Protocol;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Base of the contact protocol bodies: a JSON object whose "result" is the server's answer, sent
 * as its UTF-8 text.
 */
public class ContactProtocol implements Protocol {
	protected JSONObject root = new JSONObject();

	/**
	 * Receives one entry of a reply at a time; returning false stops the traversal.
	 */
	public interface Visitor {
		boolean onVisit(Bundle bundle);
	}

	public int getResult() {
		return root != null && root.has("result") ? root.optInt("result") : -1;
	}

	public String getError() {
		return root == null ? null : root.optString("error");
	}

	@Override
	public String toString() {
		return root.toString();
	}

	@Override
	public byte[] toBytes() {
		return toString().getBytes(Charset.forName("UTF-8"));
	}
}
