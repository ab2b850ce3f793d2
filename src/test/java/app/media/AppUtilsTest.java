/*
 * Robolectric tests that pin AppUtils, PayParams and MediaFile behaviour with worked values:
 * region levels for several locales, byte hashing, bitmap sample sizes, file extensions,
 * durations, timestamp ids, XML parsing, both signing schemes and media file keys. The signing
 * tests set RootScanActivity.videoMode to false first, because the signing key depends on it.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evvivik.v2015.RootScanActivity;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * Builds a context whose configuration carries only the given locale, so getRegionLevel sees
     * exactly that language and country.
     */
    private static int levelFor(Locale locale) {
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        Context context = RuntimeEnvironment.getApplication().createConfigurationContext(configuration);
        return AppUtils.getRegionLevel(context);
    }

    @Test
    public void regionLevelFollowsTheCountryList() {
        // zh-CN gives 2, the same pendingLevel that OrderActivityTest expects under its zh-rCN
        // qualifier.
        assertEquals(2, levelFor(new Locale("zh", "CN")));
        assertEquals(8, levelFor(new Locale("en", "US")));
        assertEquals(1, levelFor(new Locale("ar", "EG")));
        assertEquals(6, levelFor(new Locale("en", "ZA")));
        // es-US gives 1 while en-US gives 8, so the level depends on the language as well as the
        // country.
        assertEquals(1, levelFor(new Locale("es", "US")));
    }

    @Test
    public void numberAndTextRules() {
        // hashBytes reads len bytes starting at offset; the second call reads only the -1 at index
        // 1.
        assertEquals(900435757, AppUtils.hashBytes(new byte[] {1}, 0, 1));
        assertEquals(900435755, AppUtils.hashBytes(new byte[] {7, -1}, 1, 1));
        // The results step through powers of two: 1000 gives 2, 4000 gives 4, and 4001 already
        // moves up to 8.
        assertEquals(4, AppUtils.sampleSizeFor(4000, 1000));
        assertEquals(2, AppUtils.sampleSizeFor(1000, 1000));
        assertEquals(8, AppUtils.sampleSizeFor(4001, 1000));
        // The extension is the text after the last dot. A leading dot still counts, but a trailing
        // dot or no dot at all gives null.
        assertEquals("gz", AppUtils.getFileExtension("a.tar.gz"));
        assertEquals("profile", AppUtils.getFileExtension(".profile"));
        assertNull(AppUtils.getFileExtension("name."));
        assertNull(AppUtils.getFileExtension("name"));
        // 3725000 ms is 1 h 2 min 5 s. Under an hour, the hours field is dropped, so 65000 ms is
        // 1:05.
        assertEquals("1:02:05", AppUtils.formatDuration(3725000));
        assertEquals("1:05", AppUtils.formatDuration(65000));
        for (int parity = 0; parity < 2; parity++) {
            // The id must be exactly 15 digits, and the parity of its last digit must match the
            // argument.
            String id = AppUtils.generateTimestampId(parity);
            assertTrue(id, id.matches("\\d{15}"));
            assertEquals(parity, (id.charAt(14) - '0') % 2);
        }
    }

    @Test
    public void xmlMapAndSignedQuery() throws Exception {
        // A repeated tag keeps its last value, and the root element is not an entry.
        Map<String, String> map = AppUtils.parseXmlMap("<xml><a>1</a><b>x</b><a>2</a></xml>");
        assertEquals(2, map.size());
        assertEquals("2", map.get("a"));
        assertEquals("x", map.get("b"));

        RootScanActivity.videoMode = false;
        // buildSignedQuery hashes the pairs in the map's insertion order and returns upper-case
        // hex, unlike PayParams.sign, which sorts and returns lower case.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // MD5 of "b=2&a=1&key=SIGN_KEY_PLACEHOLDER_2"
        assertEquals("54A89141D27E6F97EB98B3F261D67077", AppUtils.buildSignedQuery(params));
    }

    @Test
    public void alipayOrderStringIsEncodedAndSignedOverSortedPairs() {
        RootScanActivity.videoMode = false;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        // The same map gives b first in the query and a first in the signed text, because only
        // sign sorts.
        assertEquals("b=x+y&a=1", PayParams.toQueryString(params));
        // MD5 of "a=1&b=x y&key=ALIPAY_KEY_PLACEHOLDER_2"
        assertEquals("sign=479a49bb161bb2205fb7dd8dd8a8e640", PayParams.sign(params));
        // build is checked for its method name and for how tradeNo and amount appear in
        // biz_content.
        Map<String, String> order = PayParams.build("T1", "9.5");
        assertEquals("alipay.trade.app.pay", order.get("method"));
        assertTrue(order.get("biz_content").contains("\"out_trade_no\":\"T1\",\"total_amount\":\"9.5\""));
    }

    @Test
    public void mediaFileKeyAndSupportedTypes() {
        // The key is hex text, and even the empty name gives one.
        assertEquals("70", new MediaFile("x", 0, 0, -1L, 0).getKey());
        assertEquals("fffffff8", new MediaFile("", 0, 0, -1L, 0).getKey());
        // The result depends on the constructor used and on the size argument as well as the name:
        // a.doc passes with the four-argument form but fails with -1, and a.jpg fails with 1000.
        // Upper-case .JPG and a name with no extension pass with -1.
        assertFalse(new MediaFile("a.doc", 0, 0, 3).isUnsupportedType());
        assertTrue(new MediaFile("a.jpg", 0, 0, 1000L, 0).isUnsupportedType());
        assertTrue(new MediaFile("a.doc", 0, 0, -1L, 0).isUnsupportedType());
        assertFalse(new MediaFile("a.JPG", 0, 0, -1L, 0).isUnsupportedType());
        assertFalse(new MediaFile("noext", 0, 0, -1L, 0).isUnsupportedType());
    }
}
