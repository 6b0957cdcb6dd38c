/*
 * Pins down, on the plain JVM, the results that screens take from the parsing and validation
 * helpers. The output of JsonParser is read through MethodUtils getters, as the app reads server
 * replies. The other tests cover input checks, number parsing and formatting, and date conversion
 * and counting.
 */
package com.utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** JsonParser, MethodUtils and DateUtils: the rules that the app's screens lean on. */
public class ParsingRulesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void singleQuotedNestedJsonBecomesMapsAndLists() {
        Map<String, Object> map = JsonParser.getMapFromJson(
                "{'errcode': -400,'errmsg': 'timeout', 'data': {'rows': [{'id': 7, 'price': 12.5, 'logo': null}]},'ret': false}");
        HashMap<String, Object> data = (HashMap<String, Object>) map.get("data");
        HashMap<String, Object> row = ((ArrayList<HashMap<String, Object>>) data.get("rows")).get(0);
        // Numbers are returned as their text ("7", "12.5"). A null value gives the default
        // ("def"), and so does a null map.
        assertEquals("7", MethodUtils.getValueFormMap(row, "id", ""));
        assertEquals("12.5", MethodUtils.getValueFormMap(row, "price", ""));
        assertEquals("def", MethodUtils.getValueFormMap(row, "logo", "def"));
        // Argument order here is key, default, map, unlike getValueFormMap's map first; a missing
        // key gives the default -1.
        assertEquals(-400, MethodUtils.getIntValueFormMap("errcode", -1, map));
        assertEquals(-1, MethodUtils.getIntValueFormMap("code", -1, map));
        assertEquals("", MethodUtils.getValueFormMap(null, "id", ""));
    }

    @Test
    public void inputRules() {
        // Eleven digits starting with 1 pass, while ten digits or a leading 2 fail.
        assertTrue(MethodUtils.isPhone("13800000001"));
        assertFalse(MethodUtils.isPhone("1380000000"));
        assertFalse(MethodUtils.isPhone("23800000001"));
        assertTrue(MethodUtils.isEmail("xiao.man@example.com"));
        assertFalse(MethodUtils.isEmail("xiao.man@"));
        // Six characters are enough and five are not, and a space is rejected; the code check
        // wants digits only.
        assertTrue(MethodUtils.isFitPassword("abc123"));
        assertFalse(MethodUtils.isFitPassword("abc12"));
        assertFalse(MethodUtils.isFitPassword("abc 123"));
        assertTrue(MethodUtils.isFitNote("482913"));
        assertFalse(MethodUtils.isFitNote("48a913"));
    }

    @Test
    public void distanceFormatting() {
        // "1.534" parses to 1.534 and "#0.00" gives "1.53"; text that is not a number yields the
        // fallback 0.
        assertEquals("1.53", MethodUtils.formatDouble(MethodUtils.transformNum("1.534", 0).doubleValue(), "#0.00"));
        assertEquals(0.0, MethodUtils.transformNum("未知", 0).doubleValue(), 0);
    }

    @Test
    public void datesRoundTripAndCount() {
        Date date = DateUtils.string2Data("2026-03-05 18:30", "yyyy-MM-dd HH:mm");
        assertEquals("03月05日", DateUtils.date2String(date, "MM月dd日"));
        // Three days plus 1000 ms counts as 3, so a partial day is not counted.
        assertEquals(3, DateUtils.getDay(date.getTime(), date.getTime() + 3 * 86400000L + 1000));
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        // The thirtieth birthday falls tomorrow, so only 29 whole years have passed.
        assertEquals(29, DateUtils.getAge(birthday.getTime()));
    }
}
