/*
 * Checks DataParser.parseList on raw server text held in a Result, with a null first argument.
 * parseList writes status, message and data back into the same Result. A reply with result 1
 * yields ListData with the paging counts and the parsed students, and a result of 0 passes
 * errorMsg through as the message. Missing or malformed text becomes status 0 with no data.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;

import org.junit.Test;

public class ClassManageParserTest {

    /**
     * Wraps raw reply text as the Result that parseList reads from and writes into.
     */
    private static Result reply(String raw) {
        Result result = new Result();
        result.setRawData(raw);
        return result;
    }

    @Test
    public void listReplyBecomesListData() {
        Result result = reply("{\"result\":1,\"data\":{\"allCount\":23,\"page\":2,\"pageCount\":2,"
                + "\"list\":[{\"personId\":\"p21\",\"uid\":\"2021\",\"name\":\"王桂\",\"integral\":1}]}}");
        // Only the single listed item is parsed, yet allCount keeps the reply's 23 instead of the
        // list size.
        DataParser.parseList(null, result, ClassManageStudent.class);
        assertEquals(1, result.getStatus());
        ListData<ClassManageStudent> data = (ListData<ClassManageStudent>) result.getData();
        assertEquals(23, data.getAllCount());
        assertEquals(2, data.getPage());
        assertEquals(2, data.getPageCount());
        assertEquals("王桂", data.getList().get(0).getName());
        assertEquals(1, data.getList().get(0).getIntegral());
    }

    @Test
    public void errorStatusCarriesTheServerMessage() {
        // A result of 0 is a refusal: its errorMsg becomes the message and no data is set.
        Result result = reply("{\"result\":0,\"errorMsg\":\"分组不存在\"}");
        DataParser.parseList(null, result, ClassManageStudent.class);
        assertEquals(0, result.getStatus());
        assertEquals("分组不存在", result.getMessage());
        assertNull(result.getData());
    }

    @Test
    public void missingOrMalformedReplyIsAFailure() {
        // The cases are null raw data, non-JSON text, a JSON array, an object without a result
        // field, and result 1 whose list is a number.
        for (String raw : new String[]{null, "<html>not found</html>", "[1]", "{\"errorMsg\":\"x\"}",
                "{\"result\":1,\"data\":{\"allCount\":1,\"page\":1,\"pageCount\":1,\"list\":3}}"}) {
            Result result = reply(raw);
            DataParser.parseList(null, result, ClassManageStudent.class);
            // The raw string is the assertion label, so a failing case names itself.
            assertEquals(raw, 0, result.getStatus());
            // Null raw data gets its own message; every other case shares a single parse-failure
            // message.
            assertEquals(raw, raw == null ? "网络请求失败" : "数据解析失败", result.getMessage());
            assertNull(raw, result.getData());
        }
    }
}
