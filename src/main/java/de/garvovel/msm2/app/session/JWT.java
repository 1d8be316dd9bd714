/*
 * Wraps a token of three dot-separated segments whose middle segment decodes to JSON with a
 * positive numeric "exp" claim in epoch seconds. parse returns null for anything else. Callers
 * compare the remaining lifetime against a five-minute window to decide when to renew.
 */
package de.garvovel.msm2.app.session;

import android.util.Base64;

import de.garvovel.base.sys.util.Util;

import org.json.JSONObject;

public class JWT {

	public final long REFRESH_ADVANCE_SECONDS = 5 * 60;

	public final String raw;
	public final long exp;

	private JWT(String raw, long exp) {
		this.raw = raw;
		this.exp = exp;
	}

	public static JWT parse(String token) {
		if (!Util.valid(token)) {
			return null;
		}
		String[] parts = token.split("\\.");
		if (parts.length != 3) {
			return null;
		}
		try {
			// The URL-safe characters '-' and '_' are mapped to the standard Base64 alphabet
			// before decoding. Any decode or JSON failure is caught and ends in the null return.
			byte[] decoded = Base64.decode(parts[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT);
			JSONObject payload = Util.parseJSON(decoded);
			if (payload != null) {
				long exp = payload.optLong("exp");
				if (exp > 0) {
					return new JWT(token, exp);
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}

	public long getRemainingLifetimeSeconds() {
		long now = System.currentTimeMillis() / 1000L;
		if (exp > now) {
			return exp - now;
		}
		return 0L;
	}

	/**
	 * For example, exp 240 seconds away gives true, and 301 seconds away gives false.
	 */
	public boolean shouldRefreshBeforeExpiration() {
		return getRemainingLifetimeSeconds() <= REFRESH_ADVANCE_SECONDS;
	}
}
