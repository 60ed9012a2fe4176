// Stand-in for RichText (com.zzhoujay.richtext.RichText): renders an HTML string into a TextView.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    /** Sets the rendered text at once (a null source gives empty text). */
    public RichText into(TextView textView) {
        textView.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        return this;
    }
}
