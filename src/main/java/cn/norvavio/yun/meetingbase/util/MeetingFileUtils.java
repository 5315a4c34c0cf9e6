/*
 * Sorts a file into one of the TYPE_ kinds by the extension after the last dot in its name.
 */
package cn.norvavio.yun.meetingbase.util;

import java.util.Locale;

/**
 * Kinds of files, told by their names.
 */
public class MeetingFileUtils {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_WORD = 1;
    public static final int TYPE_SHEET = 2;
    public static final int TYPE_SLIDES = 3;
    public static final int TYPE_PDF = 4;
    public static final int TYPE_IMAGE = 5;

    private MeetingFileUtils() {
    }

    /** The kind of a file by its name's extension, e.g. "plan.docx" is TYPE_WORD. */
    public static int getFileTypeByName(String name) {
        // A null name or one without a dot is TYPE_OTHER.
        if (name == null || name.lastIndexOf('.') < 0) {
            return TYPE_OTHER;
        }
        // Lower-cased with Locale.ROOT so the match does not depend on the device language; e.g.
        // "Report.PDF" gives "pdf", "a.tar.gz" gives "gz" and "x." gives "", the last two
        // TYPE_OTHER.
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
            case "wps":
            case "txt":
                return TYPE_WORD;
            case "xls":
            case "xlsx":
            case "et":
            case "csv":
                return TYPE_SHEET;
            case "ppt":
            case "pptx":
            case "dps":
                return TYPE_SLIDES;
            case "pdf":
                return TYPE_PDF;
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
                return TYPE_IMAGE;
            default:
                return TYPE_OTHER;
        }
    }
}
