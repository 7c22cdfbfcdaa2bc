/*
 * Holds one learning card's id, title, subtitle, section and footnote plus display flags. It loads
 * the card's database record and HTML body on demand and caches each after the first successful
 * load. Both loads reach the context through a weak reference. JavascriptBridge reads the top
 * instance of its stack as the card being shown.
 */
package de.selbevia.amboss.android.webview;

import android.content.Context;
import android.util.Log;

import de.selbevia.amboss.android.data.LearningCard;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.util.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class LearningCardData {

    private static final String TAG = LearningCardData.class.getSimpleName();

    private WeakReference<Context> contextRef;
    private String cardId;
    private String subtitle;
    private String title;
    private String section;
    private String footnote;
    private String htmlContent = null;
    private LearningCard learningCard;
    /**
     * Static, so it is read from AppConfig once per process and shared: setHighlightingEnabled on
     * any instance changes it for all.
     */
    private static boolean highlightingEnabled = AppConfig.getInstance().getBoolean("learning.card.default.highlighting.enabled");
    /**
     * Set for each instance from AppConfig in the constructor.
     */
    private boolean sectionsCollapsed;

    public LearningCardData(Context context) {
        contextRef = new WeakReference<Context>(context);
        this.sectionsCollapsed = AppConfig.getInstance().getBoolean("learning.card.default.sections.collapsed");
    }

    /**
     * Fills fields by position, and a null or empty array changes nothing. Example: three parts
     * set id, title and subtitle and leave section and footnote as they were; the footnote is
     * taken only when there are exactly five.
     */
    public void setParts(String[] parts) {
        if (parts != null && parts.length > 0) {
            setCardId(parts[0]);
            if (parts.length >= 2) {
                setTitle(parts[1]);
            }
            if (parts.length >= 3) {
                setSubtitle(parts[2]);
            }
            if (parts.length >= 4) {
                setSection(parts[3]);
            }
            if (parts.length == 5) {
                setFootnote(parts[4]);
            }

        }
    }

    public boolean isHighlightingEnabled() {
        return LearningCardData.highlightingEnabled;
    }

    public void setHighlightingEnabled(boolean highlightingEnabled) {
        LearningCardData.highlightingEnabled = highlightingEnabled;
    }

    public boolean isSectionsCollapsed() {
        return sectionsCollapsed;
    }

    public void setSectionsCollapsed(boolean sectionsCollapsed) {
        this.sectionsCollapsed = sectionsCollapsed;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSection(String section) {
        this.section = section;
    }


    public String getFootnote() {
        return footnote;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

    public LearningCard getLearningCard() {
        // A lookup that returns null is tried again on the next call; a null or empty cardId never
        // queries.
        if (learningCard == null && cardId != null && cardId.length() > 0) {
            learningCard = new LearningCardsTable(contextRef.get()).getCardByXid(cardId);

        }
        return learningCard;
    }

    public String getHtmlContent() {
        if (htmlContent == null && cardId != null && cardId.length() > 0) {
            BufferedReader in = null;
            try {
                String line;
                StringBuilder buf = new StringBuilder();
                // getDir creates the private directory when it is missing; the card file is
                // cards/<cardId>.html below it.
                File data = contextRef.get().getDir("amboss_data", Context.MODE_PRIVATE);
                File file = new File(data, "cards" + File.separator + cardId + ".html");
                Log.i(TAG, "Read LearningCard from device");
                in = new BufferedReader(new FileReader(file));
                line = in.readLine();
                while (line != null) {
                    // readLine drops line endings, so each line gets a single newline back, the
                    // last one included; CRLF endings come back as plain newlines.
                    buf.append(line).append('\n');
                    line = in.readLine();
                }
                in.close();
                htmlContent = buf.toString();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage().toString());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage().toString());
            }

        }
        return htmlContent;
    }
}
