/*
 * Represents one article stored in a stash box, identified by project and route and optionally
 * linked to an order and a meter value. The three-argument constructor creates a pending kit added
 * locally, and the five-argument constructor creates a settled kit. Both assign a random uuid, and
 * onSynced() replaces it with a new one. getText() caches a two-part styled label (article, then
 * status), which is cleared whenever the status or error changes.
 */
package de.garvovel.feature.stash.data;

import android.text.SpannableString;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.stash.list.StashItem;
import de.garvovel.msm2.R;

import java.util.Comparator;

public class StashKit implements StashItem {

    /**
     * Orders settled kits first, then pending kits without an error, then pending kits with an
     * error, and sorts each group by article. For example, settled "B", pending "A" and erroring
     * pending "C" come out as B, A, C. If either article is null the pair compares as equal.
     */
    public static final Comparator<StashKit> COMPARATOR = (first, second) -> {
        if (first.isPending()) {
            if (second.isPending()) {
                if (first.hasError()) {
                    if (!second.hasError()) {
                        return 1;
                    }
                } else if (second.hasError()) {
                    return -1;
                }
            } else {
                return 1;
            }
        } else if (second.isPending()) {
            return -1;
        }
        if (first.article != null && second.article != null) {
            return first.article.compareTo(second.article);
        }
        return 0;
    };

    private String uuid;
    private String article;
    private long project;
    private long order;
    private long route;
    private long meter;
    private String error;

    private int status;
    private transient CharSequence text;

    public StashKit() {

    }

    public StashKit(long proj, long route, String info) {
        status = 1;
        project = proj;
        article = info;
        this.route = route;
        uuid = Util.randomUUID();
    }

    public StashKit(long p, long r, long o, long m, String a) {
        status = 0;
        project = p;
        article = a;
        route = r;
        order = o;
        meter = m;
        uuid = Util.randomUUID();
    }

    public String article() {
        return article;
    }

    public long project() {
        return project;
    }

    public long order() {
        return order;
    }

    public long route() {
        return route;
    }

    public String location() {
        return StashStorage.get(route);
    }

    public boolean is(String info) {
        return article != null && article.equals(info);
    }

    /**
     * Only positive order numbers count as an order.
     */
    public boolean hasOrder() {
        return order > 0;
    }

    public void onSynced() {
        status = 0;
        error = null;
        text = null;
        // Unlike a synced StashBox, a synced kit gets a new uuid instead of losing it.
        uuid = Util.randomUUID();
    }

    public void onError(String error) {
        this.error = error;
        text = null;
    }

    @Override
    public Type getType() {
        return Type.KIT;
    }

    @Override
    public String uuid() {
        return uuid == null ? "" : uuid;
    }

    @Override
    public CharSequence getText() {
        if (text == null) {
            BUILDER.setLength(0);
            // A null article would be appended as the text "null".
            BUILDER.append(article);
            // desc marks the end of the article and order marks the start of the status text, with
            // the blank lines between them. For article "AB", desc=2 and order=4.
            int desc = BUILDER.length();
            BUILDER.append("\n\n");
            int order = BUILDER.length();
            if (hasError()) {
                BUILDER.append(error());
            } else if (isPending()) {
                BUILDER.append(Util.string(R.string.stash_pending));
            } else {
                // An order of zero or less shows the no-job text. The meter line is added only for
                // positive meter values.
                if (this.order > 0) {
                    BUILDER.append(Util.string(R.string.job_prefix, this.order));
                } else {
                    BUILDER.append(Util.string(R.string.stash_no_job));
                }
                if (meter > 0) {
                    BUILDER.append("\n");
                    BUILDER.append(Util.string(R.string.meter_prefix, meter));
                }
            }
            int end = BUILDER.length();

            SpannableString spannable = new SpannableString(BUILDER);

            spannable.setSpan(LINE_BREAK, desc, order, 0);
            // An error takes precedence over the pending state, so an erroring pending kit is
            // shown in red, not blue.
            if (hasError()) {
                spannable.setSpan(SPAN_RED, order, end, 0);
            } else if (isPending()) {
                spannable.setSpan(SPAN_BLUE, order, end, 0);
            } else {
                spannable.setSpan(SPAN_GREEN, order, end, 0);
            }
            text = spannable;
        }
        return text;
    }

    @Override
    public boolean isPending() {
        return status != 0;
    }

    @Override
    public boolean hasError() {
        return error != null && !error.isEmpty();
    }

    @Override
    public String error() {
        return error;
    }

}
