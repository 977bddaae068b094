/*
 * Holds app-wide values: purchase identifiers, a text color shared with list rows, view-type
 * numbers, and HTML fragments for light or dark pages. htmlhead builds the start of a page;
 * callers append content and finish with htmltail, which closes the div and body that htmlhead
 * opened.
 */
package com.mivelix.user.gbd;

public class Globals {
    final static String DONATION8 = "donation8";
    final static String DONATION20 = "donation20";
    final static String DONATION50 = "donation50";
    final static String SOUNDS_BOESMAN = "soundsBoesman";

    /**
     * Mutable and read by GenreViewHolder when binding titles; -1 as an ARGB int is opaque white
     * (0xFFFFFFFF).
     */
    public static Integer GlobalTextColor = -1;

    /**
     * Instance fields, not static, so reading them needs a Globals object.
     */
    public final int FAVORITE_VIEW_TYPE = 3;
    public final int ARTIST_VIEW_TYPE = 4;
    public final int MAP_VIEW_TYPE = 5;
    public final int LOC_VIEW_TYPE = 6;

    final static String darkcolors = "<body  style='margin:0;padding:0;' text='#ffffff' bgcolor='#000000' link='#add8e6' alink='#add8e6' vlink='#add8e6' >";
    final static String lightcolors = "<body style='margin:3;padding:3;' text='#000000' bgcolor='#ffffff' link='#0000FF' alink='#0000FF' vlink='#0000FF' >";
    final static String htmltail = "</div></body></html>";
    final static String fontsizediv = "";

    /**
     * For light=true, class bc gets background #ccccff with black text and bc2 white with black;
     * otherwise bc is #222200 with white and bc2 black with white. The body tag comes from
     * lightcolors or darkcolors.
     */
    static String htmlhead(Boolean light) {
        final String bg = light ? "#ccccff" : "#222200";
        final String tc = light ? "#000000" : "#ffffff";
        // replace binds before +, so it runs only on the second literal; the first has no
        // placeholder, so the result is unchanged.
        final String style =
                "<style>.bc { " +
                        " background: BG ; color: TC ; } </style>"
                        .replace("BG", bg).replace("TC", tc);
        final String bodystyle = light ? lightcolors : darkcolors;

        final String bgcontent = light ? "#ffffff" : "#000000";
        final String tccontent = light ? "#000000" : "#ffffff";
        final String stylecontent =
                "<style>.bc2 { " +
                        " background: XG ; color: TC ; } </style>"
                        .replace("XG", bgcontent).replace("TC", tccontent);

        String head = "<html><head><meta charset='utf-8'>" + style + stylecontent + "</head>" + bodystyle;
        head += "<div class=bc2>";

        return head;

    }

}
