/*
 * Pulls the image references out of a note's content and resolves each one through NoteImageDao.
 * Call setContentText first. getNoteImages then scans the text from start to end and returns one
 * NoteImage per tag, with duplicates kept.
 */
package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.note.dao.NoteImageDao;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a note's content. An image stands in the content as {@code <img code="CODE"/>};
 * CODE names the image's record in NoteImageDao.
 */
public class ContentItems {

    /**
     * Matches only the exact form with a code attribute and an optional space before the slash;
     * tags with other attributes or a separate closing tag are not found. Group 1 is the code.
     */
    private static final Pattern IMAGE = Pattern.compile("<img code=\"([^\"]+)\"\\s*/>");

    private final NoteImageDao noteImageDao;
    private String contentText;

    public ContentItems(Context context) {
        noteImageDao = NoteImageDao.getInstance(context);
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /**
     * The images the content refers to, in their order, as NoteImageDao records them (an image
     * it has no record of comes with its code alone).
     */
    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        // Null content gives an empty list rather than an exception.
        if (contentText == null) return images;
        Matcher matcher = IMAGE.matcher(contentText);
        while (matcher.find()) {
            NoteImage image = noteImageDao.getByCode(matcher.group(1));
            // An unknown code still gets an entry, so the list length always equals the number of
            // tags. Such an entry has only its code, with no URL or local path.
            if (image == null) {
                image = new NoteImage();
                image.code = matcher.group(1);
            }
            images.add(image);
        }
        return images;
    }
}
