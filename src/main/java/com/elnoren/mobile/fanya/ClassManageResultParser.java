/*
 * Provides one shared, lazily created parser that fills a loader Result from the reply's status
 * through DataParser.parseResultStatus, passing no context.
 */
package com.elnoren.mobile.fanya;

import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

/**
 * Reads the class-management replies that carry only a status (deleting a student).
 */
public class ClassManageResultParser {

    private static ClassManageResultParser instance;

    public static synchronized ClassManageResultParser getInstance() {
        if (instance == null) {
            instance = new ClassManageResultParser();
        }
        return instance;
    }

    public void parseResult(Result result) {
        DataParser.parseResultStatus(null, result);
    }
}
