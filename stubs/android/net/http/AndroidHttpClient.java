package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Stand-in for the platform's AndroidHttpClient (gone from the SDK since API 23), with the one
 * member the code calls: an entity's content, unzipped when it came gzip-encoded.
 */
public final class AndroidHttpClient {

	private AndroidHttpClient() {
	}

	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (in != null && encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		return in;
	}
}
