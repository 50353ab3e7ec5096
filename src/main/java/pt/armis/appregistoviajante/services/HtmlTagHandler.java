/*
 * Html.TagHandler hook that, on each img tag event, opening or closing alike, takes the first
 * ImageSpan in the whole output and deletes the text that span covers.
 */
package pt.armis.appregistoviajante.services;

import android.text.Editable;
import android.text.Html;
import android.text.style.ImageSpan;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        if ("img".equalsIgnoreCase(tag)) {
            final ImageSpan firstMatch = output.getSpans(0, output.length(),
                    ImageSpan.class)[0];
            output.delete(output.getSpanStart(firstMatch),
                    output.getSpanEnd(firstMatch));
        }
    }
}
