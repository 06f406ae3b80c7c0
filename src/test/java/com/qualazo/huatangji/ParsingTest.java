/*
 * Tests reply parsing in ResponseMessage subclasses and two utility functions, with no backend.
 * Each parsing test feeds a JSON reply string and reads resultCode, message and the parsed
 * results. Toasts are checked with ShadowToast: showError controls whether an error status shows a
 * toast and throws, while failures to fill results set a fixed message and show nothing.
 */
package com.qualazo.huatangji;

import com.qualazo.huatangji.activity.setting.AboutActivity;
import com.qualazo.huatangji.json.simple.parse.BaseJson;
import com.qualazo.huatangji.json.simple.parse.ParseException;
import com.qualazo.huatangji.protocol.ResponseMessage;
import com.qualazo.huatangji.protocol.SpecialViewFlowResponseMessage;
import com.qualazo.huatangji.protocol.UserInfoResponseMessage;
import com.qualazo.huatangji.util.DateUtil;
import com.qualazo.huatangji.util.lable.CalculateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import static org.junit.Assert.*;

/** Jobs 21 and 22: reply parsing; DateUtil.getLastDay and CalculateUtils.setScaleValue. */
@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    /**
     * Message set when the status is 0 or unreadable but the results can't be filled.
     */
    private static final String FAILED = "数据解析异常，请重试";

    @Before
    public void openScreen() {
        Robolectric.buildActivity(AboutActivity.class).setup();
    }

    /**
     * Calls the two-argument parse and returns the same object, so its fields can be read inline.
     */
    private static ResponseMessage parse(ResponseMessage m, String reply, boolean showError) throws ParseException {
        m.parseResponse(reply, showError);
        return m;
    }

    @Test
    public void statusZeroFillsTheSubclasses() throws Exception {
        SpecialViewFlowResponseMessage m = new SpecialViewFlowResponseMessage();
        String list = "[{\"id\":\"1\",\"title\":\"t\",\"image\":\"u\"}]";
        parse(m, "{\"status\":0,\"res\":{\"list\":" + list + "}}", true);
        assertEquals(list, BaseJson.toJson(m.getResults()));
        // A single object under "list" becomes getResult; getResults still has one element and no
        // message is set.
        m.parseResponse("{\"status\":0,\"res\":{\"list\":{\"id\":\"2\"}}}");
        assertEquals("{\"id\":\"2\"}", BaseJson.toJson(m.getResult()));
        assertEquals(1, m.getResults().size());
        assertNull(m.message);
        // Status 0 with no "res" keeps code 0 but sets FAILED, with no toast.
        parse(m, "{\"status\":0}", true);
        assertEquals(0, m.resultCode);
        assertEquals(FAILED, m.message);
        UserInfoResponseMessage u = new UserInfoResponseMessage();
        parse(u, "{\"status\":0,\"res\":{}}", true);
        assertEquals(0, u.resultCode);
        assertNull(u.message);
        // UserInfoResponseMessage also accepts the fields at the top level of the reply.
        parse(u, "{\"status\":0,\"id\":\"7\",\"title\":\"t\",\"image\":\"u\"}", true);
        assertEquals("{\"id\":\"7\",\"title\":\"t\",\"image\":\"u\"}", BaseJson.toJson(u.getResult()));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void errorStatusShowsToastAndThrowsOnlyWhenAsked() throws Exception {
        // For an error map, the message is the first string of the first array.
        String reply = "{\"status\":3,\"error\":{\"mobile\":[\"已注册\",\"x\"]}}";
        ResponseMessage m = parse(new UserInfoResponseMessage(), reply, false);
        assertEquals(3, m.resultCode);
        assertEquals("已注册", m.message);
        assertNull(ShadowToast.getLatestToast());
        // Only with showError true does the same reply throw (error type 3) and show one toast.
        ParseException e = assertThrows(ParseException.class, () -> parse(new SpecialViewFlowResponseMessage(), reply, true));
        assertEquals(3, e.getErrorType());
        assertEquals("已注册", e.getMessage());
        assertEquals("已注册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void errorShapes() throws Exception {
        // Error values without such a string come back as their JSON text, and a plain string as
        // itself.
        assertEquals("[]", parse(new SpecialViewFlowResponseMessage(), "{\"status\":1,\"error\":{\"k\":[]}}", false).message);
        assertEquals("{}", parse(new SpecialViewFlowResponseMessage(), "{\"status\":1,\"error\":{}}", false).message);
        assertEquals("plain", parse(new SpecialViewFlowResponseMessage(), "{\"status\":1,\"error\":\"plain\"}", false).message);
        // A reply with no status gives code 1.
        ResponseMessage m = parse(new SpecialViewFlowResponseMessage(), "{\"error\":\"x\"}", false);
        assertEquals(1, m.resultCode);
        assertEquals("x", m.message);
        // An empty reply leaves the earlier code and message in place.
        parse(m, "", true);
        assertEquals(1, m.resultCode);
        assertEquals("x", m.message);
        // A non-numeric status gives code 0 and FAILED with no toast, even with showError true.
        m = parse(new SpecialViewFlowResponseMessage(), "{\"status\":\"ok\",\"error\":\"y\"}", true);
        assertEquals(0, m.resultCode);
        assertEquals(FAILED, m.message);
        assertNull(ShadowToast.getLatestToast());
        // Malformed JSON throws even with showError false.
        assertThrows(ParseException.class, () -> parse(new SpecialViewFlowResponseMessage(), "{oops", false));
    }

    @Test
    public void lastDayAndScale() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is forced to UTC and restored in finally, so day counts match the UTC
        // date built below.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
            // Dates are passed as yyyyMMdd; today and past days count as ended, and later days
            // give the days left.
            assertEquals("活动已经结束", DateUtil.getLastDay(today.format(f)));
            assertEquals("活动已经结束", DateUtil.getLastDay(today.minusDays(3).format(f)));
            assertEquals("距离结束还有：1天", DateUtil.getLastDay(today.plusDays(1).format(f)));
            assertEquals("距离结束还有：40天", DateUtil.getLastDay(today.plusDays(40).format(f)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The result is the quotient rounded to 3 places: 2/3 gives 0.667, 1/16 = 0.0625 goes up
        // to 0.063, and 3/2 gives 1.5. A zero divisor must throw NumberFormatException.
        assertEquals(0.667f, CalculateUtils.setScaleValue(3, 2, 3), 0f);
        assertEquals(0.063f, CalculateUtils.setScaleValue(3, 1, 16), 0f);
        assertEquals(1.5f, CalculateUtils.setScaleValue(3, 3, 2), 0f);
        assertThrows(NumberFormatException.class, () -> CalculateUtils.setScaleValue(3, 1, 0));
    }
}
