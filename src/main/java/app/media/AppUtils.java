/*
 * Static helpers for an Android app: density-based scaling, file and byte hashing, image sample
 * sizes, alert dialogs, flat XML parsing, random and timestamp ids, a signed query hash, a
 * locale-based level, and JSON posting over HTTP. loadDensity stores the display density in a
 * shared static field that scaleByDensity reads, so it must run first. postJson builds a fresh
 * client through createHttpClient on each call and shuts its connection manager down before
 * returning.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.evvivik.v2015.R;
import com.evvivik.v2015.RootScanActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtils {
	/**
	 * Shared by every caller; only loadDensity writes it.
	 */
	static float density;

	/**
	 * density stays 0 until loadDensity has run, so every result is 0 before that.
	 */
	public static float scaleByDensity(float dp) {
		return dp * density;
	}

	public static int fileHash(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			// The buffer size comes from available(), and the hash covers that many bytes.
			int len = fis.available();
			byte[] bytes = new byte[len];
			fis.read(bytes, 0, bytes.length);
			return hashBytes(bytes, 0, len);
		} finally {
			// Closed in finally so the stream is released even when read or hashing throws.
			fis.close();
		}
	}

	public static int hashBytes (byte[] bytes, int offset, int length) {
	     // Starts from a fixed seed and folds in each byte as seed = 33 * seed + byte, wrapping on
	     // int overflow; bytes are signed, so values above 127 subtract. An empty range returns
	     // the seed itself.
	     int seed = 27285932;
	     for (int j = offset; j < offset + length; j++) {
	         seed = 33 * seed + bytes[j];
	     }
	     return seed;
	 }

	public static int sampleSizeFor(int width, int to) {
		// Returns the smallest power of two that reaches width/to, starting at 2, so the result is
		// never below 2; e.g. 1000 and 300 give 3.33, 2 is too small and 4 is returned.
		double samplePower = width / (double)to;

		for (int i = 1; i < 4096; ++i) {
			if (Math.pow(2, i) >= samplePower) {
				return (int)Math.pow(2, i);
			}
		}

		return 4096;
	}

	public static void loadDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;
    }

	public static void showAlertRes(Activity activity, int resource) {
        String message = activity.getString(resource);
        showAlert(activity, message);
    }

	public static void showAlert(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		// A null listener leaves the button's default behaviour, which dismisses the dialog.
		builder.setNeutralButton(R.string.ok, null);

		AlertDialog alert = builder.create();

		// The dialog is built either way but only shown while the activity is not finishing.
		if (!activity.isFinishing()) {
			alert.show();
		}
	}

	public static void showAlertWithTitle(Activity activity, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setNeutralButton(R.string.ok, null);

		AlertDialog alert = builder.create();

		if (!activity.isFinishing()) {
			alert.show();
		}
	}

	/**
	 * Each start tag other than "xml" maps to its text via nextText, and a repeated tag overwrites
	 * the earlier value; e.g. <xml><a>1</a><b>2</b></xml> gives {a=1, b=2}. nextText throws if an
	 * element holds child tags.
	 */
	public static Map<String,String> parseXmlMap(String xml) throws IOException, XmlPullParserException {
		Map<String,String> map = new HashMap<String,String>();
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(new StringReader(xml));
		int eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
		     String name = xpp.getName();

		     if (eventType == XmlPullParser.START_TAG && !"xml".equals(name)) {
		    	 map.put(name, xpp.nextText());
		     }

		     eventType = xpp.next();
		}

		return map;
	}
	
	public static String randomHex() {
		SecureRandom generator = new SecureRandom();
		// The bound is 0x1000000, so the value lies in 0..0xFFFFFF and prints as 1 to 6 hex digits
		// without leading zeros.
		return Integer.toHexString(generator.nextInt(Integer.parseInt("1000000", 16)));
	}
	
	public static String buildSignedQuery(Map<String,String> params) {
		StringBuilder builder = new StringBuilder();
		
		// Pairs are joined in the map's iteration order, each followed by '&', so the same pairs
		// in another order hash differently; e.g. {a=1} becomes "a=1&key=" plus the selected
		// constant.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}

		String key = RootScanActivity.videoMode ? "SIGN_KEY_PLACEHOLDER_1" : "SIGN_KEY_PLACEHOLDER_2";
		 
		// Uses the platform default charset for the bytes, then uppercases the hex digest.
		return HashUtil.hashHex(builder.append("key=").append(key).toString().getBytes()).toUpperCase();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int getRegionLevel(Context context) {
		Locale locale = null;

		// API 24 and later take the first entry of the locale list; older versions read the single
		// locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = context.getResources().getConfiguration().getLocales().get(0);
		}
		else {
			locale = context.getResources().getConfiguration().locale;
		}

		String iso = locale.getCountry().toUpperCase();
		String[] regions = new String[]{"MC", "LI", "BM", "NO", "QA", "CH", "IM", "LU", "MO", "AU", "DK", "SE", "US", "SG", "KY", "IS", "NL", "FO", "SM", "CA", "AT", "IE", "FI", "DE", "BE", "AD", "GB", "AE", "HK", "KW", "FR", "NZ", "BN", "JP", "IL", "IT", "CW", "ES", "GU", "KR", "GL", "CY", "SA", "AW", "SI", "MT", "BS", "PT", "BH", "GR", "SX", "TW", "PR", "TT", "EE", "CZ", "SK", "OM", "MF", "PF", "UY", "LT", "LV", "BB", "SC", "CL", "AG", "KN", "NC", "PL", "VI", "HU", "MP", "HR", "AR", "PW", "PA", "KZ", "RU", "MY", "CR", "TR", "BR", "MX", "MU", "RO", "SR", "GA", "GD", "LB", "CN", "GQ", "AS", "TM", "LC", "ME", "BG", "CO", "DM", "MV", "VC", "AZ", "BW", "BY", "IR", "PE", "DO", "ZA"};

		// A country absent from the table gets the last index, 107, the lowest band.
		int index = regions.length - 1;

		for (int i = 0; i < regions.length; ++i) {
			if (iso.equals(regions[i])) {
				index = i;
				break;
			}
		}

		// For English locales, these countries are moved to fixed table positions; a non-English
		// US locale drops to the last index.
		if (locale.getLanguage().toUpperCase().equals("EN")) {
			// English locales in these countries get a fixed position
			if (iso.equals("ZA")) {
				index = 28;
			}

			if (iso.equals("BR")) {
				index = 41;
			}

			if (iso.equals("MX")) {
				index = 42;
			}

			if (iso.equals("IN")) {
				index = 50;
			}
		} else if (iso.equals("US")) {
			index = regions.length - 1;
		}

		// Every 13 table positions lower the level by one, clamped to 1..8: index 12 (US) gives 8,
		// 13 gives 7, English ZA at 28 gives 6, English BR, MX and IN at 41, 42 and 50 give 5, and
		// 107 gives 0, raised to 1.
		return Math.min(8, Math.max(1, 8 - index/13));
	}

	public static String getFileExtension(String name) {
		String suffix = null;
		int pos = name.lastIndexOf('.');

		// Returns null when there is no dot or the dot is last; "a.tar.gz" gives "gz" and
		// ".bashrc" gives "bashrc".
		if (pos > -1 && pos < name.length() - 1) {
			suffix = name.substring(pos + 1);
		}

		return suffix;
	}
	
	/**
	 * Registers http on port 80 and https on 443 with the default SSL factory, HTTP/1.1 and UTF-8
	 * content under a thread-safe connection manager; any exception falls back to a plain
	 * DefaultHttpClient.
	 */
	private static HttpClient createHttpClient() {
        HttpClient client = null;

        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }

        return client;
    }
	
	public static String generateTimestampId(int parity) {
		// Eight digits of month, day, hour and minute in the default locale, followed by seven
		// random digits.
		SimpleDateFormat df = new SimpleDateFormat("MMddHHmm", Locale.getDefault());
		String dateString = df.format(new Date());

		SecureRandom rand = new SecureRandom();
		int seven = 0;

		do {
			seven = rand.nextInt();
		} while (seven % 2 != parity || seven < 10000000);

		// E.g. "03141530" and 123456789 give "031415303456789".
		String strTimestampId = dateString + ("" + seven).substring(("" + seven).length() - 7, ("" + seven).length());

		return strTimestampId;
	}

	public static String formatDuration(int duration) {
		// Milliseconds are truncated to whole seconds: 3725000 gives "1:02:05" and 65000 gives
		// "1:05", with unpadded minutes in the short form.
		int dur = duration / 1000;
		int hours = dur / 60 / 60;
		int minutes = (dur % 3600) / 60;
		int seconds = dur % 60;

		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		else {
			return String.format("%d:%02d", minutes, seconds);	
		}
	}

	public static byte[] postJson(String url, String json) {
		// Returns null for an empty url, a non-200 status or any exception, otherwise the response
		// body.
		if (url == null || url.length() == 0) {
			return null;
		}

	    HttpClient client = createHttpClient();
	    HttpPost post = new HttpPost(url);

	    try {
	        StringEntity se = new StringEntity(json, "UTF-8");
	        post.setEntity(se);
	        post.setHeader("Accept", "application/json");
	        post.setHeader("Content-type", "application/json");

	        HttpResponse response = client.execute(post);
	        
	        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
	            return null;
	        }
	        
	        // The body is read before the finally block shuts the connection manager down.
	        return EntityUtils.toByteArray(response.getEntity());
	    }
	    catch (Exception e) {
	        // any failure yields null
	    }
	    finally {
	        client.getConnectionManager().shutdown();
	    }
	    
	    return null;
	}
}
