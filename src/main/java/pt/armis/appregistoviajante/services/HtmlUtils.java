package pt.armis.appregistoviajante.services;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

public class HtmlUtils {

    // HTML Vars
    private static class LinkSpec {
        final URLSpan span;
        final int start;
        final int end;

        public LinkSpec(URLSpan s, int st, int en) {
            span = s;
            start = st;
            end = en;
        }
    }

    // HTML Methods
    public static Spannable linkifyHTML(CharSequence text) {

        // Record the HTML anchors and their bounds before Linkify runs, because addLinks changes
        // the URLSpans in the text.
        Spannable html = new SpannableString(text);
        final URLSpan[] urlSpanArray = html.getSpans(0, html.length(), URLSpan.class);
        LinkSpec[] linkSpecs = new LinkSpec[urlSpanArray.length];
        for (int i = 0; i < linkSpecs.length; i++) {
            linkSpecs[i] = new LinkSpec(urlSpanArray[i], html.getSpanStart(urlSpanArray[i]), html.getSpanEnd(urlSpanArray[i]));
        }
        // Drop the anchors' URLSpans; Linkify then links the plain addresses and phone numbers,
        // and the recorded anchors are re-applied below.
        for (URLSpan span : urlSpanArray) {
            html.removeSpan(span);
        }
        Linkify.addLinks(html, Linkify.ALL);

        for (LinkSpec linkSpec : linkSpecs) {
            // Links starting with "pt/" are kept only when their text is a web address
            if (linkSpec.span.getURL().toLowerCase().startsWith("pt/")){
                // For a pt/ link the visible text becomes the URL. If that text starts with
                // neither http nor www, the range is left with no link.
                String url = html.subSequence(linkSpec.start, linkSpec.end).toString();
                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("www")) {
                    html.setSpan(new URLSpan(url), linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                html.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return html;
    }
}
