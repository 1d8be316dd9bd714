/*
 * Defines the synthetic action buttons appended to detail scenarios: review, finalize, confirm,
 * return, and two start buttons tagged with a source. Each constant lazily builds a CID with its
 * label, then button JSON, which it wraps in an MSMSection and, for the five constants without a
 * source, in an MSMGroup. The static group and section factories wrap these in UI objects for a
 * scenario, get picks the constant that fits a job's stack item, and getFromUUID and getFromSource
 * map back to a constant. The cached data sits on the enum constants, so every scenario in the
 * process shares it.
 */
package de.garvovel.detail.ui;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.MSMFactory;
import de.garvovel.detail.context.CGroup;
import de.garvovel.detail.context.CID;
import de.garvovel.detail.context.CScenario;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.context.CStack;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.detail.test.groups.TGroup;
import de.garvovel.msm2.work.data.MSMGroup;
import de.garvovel.msm2.work.data.MSMSection;

import org.json.JSONException;
import org.json.JSONObject;

public enum UIFeature
{
    SUMMARY_MAIN     (R.string.option_show_review),
    SUMMARY_SUB      (R.string.option_show_review),
    FINISH_MAIN      (R.string.option_finalize_job),
    FINISH_SUB       (R.string.option_confirm),
    CLOSE_INNER_SUMMARY (R.string.option_return),
    START_METERING   (R.string.option_start_metering,  "metering"),
    START_BELVOFEN  (R.string.option_start_belvofen, "belvofen");


    private final int resID;
    private final String source;

    /**
     * These are cached per constant and never reset here, so the label string is fixed at its
     * first use.
     */
    private CID buttonCID;
    private MSMGroup group;
    private MSMSection section;

    UIFeature(int rID)
    {
        this(rID, null);
    }

    UIFeature(int rID, String src)
    {
        resID = rID;
        source = src;
    }

    /**
     * This is true for the five constants built without a source and false for START_METERING and
     * START_BELVOFEN.
     */
    public boolean enabledSummary()
    {
        return source == null;
    }

    public CID buttonCID()
    {
        if(buttonCID == null)
            buttonCID = new CID(TGroup.uuid(getClass(), name()), Util.string(resID));

        return buttonCID;
    }

    public static UIGroup group(UIScenario scenario, UIFeature f)
    {
        if(scenario != null && f != null)
        {
            // This is null for the two source-tagged constants and after a JSON error, so no group
            // is created then.
            MSMGroup data = f.group();

            if(data != null)
                return new UIGroup(scenario, new CGroup(scenario.context, data, f));
        }

        return null;
    }

    public static UISection section(UIGroup group, UIFeature f)
    {
        if(group != null && f != null)
        {
            MSMSection data = f.section();

            if(data != null)
                return new UISection(group, new CSection(group.context, data, f));
        }

        return null;
    }

    /**
     * Constants are checked in declaration order and the first match wins; the first call builds
     * each constant's CID.
     */
    public static UIFeature getFromUUID(String uuid)
    {
        for(UIFeature f : values())
        {
            if(f.buttonCID().is(uuid))
                return f;
        }

        return null;
    }

    /**
     * Only the exact strings "metering" and "belvofen" match; null, invalid or other values give
     * null.
     */
    public static UIFeature getFromSource(String source)
    {
        if(Util.valid(source))
        {
            switch(source)
            {
                case "metering":
                    return START_METERING;
                case "belvofen":
                    return START_BELVOFEN;
            }
        }

        return null;
    }

    /**
     * c must not be null. For a job, a summary item gives FINISH_MAIN in the main scenario,
     * CLOSE_INNER_SUMMARY under a parent summary, and FINISH_SUB otherwise. Outside a summary,
     * main gives FINISH_MAIN if the summary was skipped and SUMMARY_MAIN if not, while a
     * sub-scenario gives SUMMARY_SUB only when it requires a summary. A context that is not a job
     * gives null.
     */
    public static UIFeature get(CStack.Item c)
    {
        CScenario scenario = c.context;

        if(scenario.isJob())
        {
            if(c.summary)
            {
                if(scenario.isMain())
                    return FINISH_MAIN;

                if(c.isParentSummary())
                    return CLOSE_INNER_SUMMARY;

                return FINISH_SUB;
            }

            if(scenario.isMain())
            {
                if(scenario.summarySkipped())
                    return FINISH_MAIN;

                return SUMMARY_MAIN;
            }

            return scenario.requiresSummary() ? SUMMARY_SUB : FINISH_SUB;
        }

        return null;
    }

    private JSONObject button() throws JSONException
    {
        JSONObject button = MSMFactory.button(buttonCID());

        // Only the two start constants carry a "source" key, which lets getFromSource map the
        // button back.
        if(Util.valid(source))
            button.put("source", source);

        return button;
    }

    private MSMSection section()
    {
        if(section == null)
        {
            try
            {
                JSONObject section = MSMFactory.section(null, button());

                this.section = new MSMSection(section);
            }
            catch (JSONException e)
            {
                Logger.error(UIFeature.class, e.getMessage());
            }
        }

        return section;
    }

    private MSMGroup group()
    {
        // The source check keeps the start buttons out of groups; they only ever appear as
        // sections.
        if(group == null && source == null)
        {
            try
            {
                JSONObject group = MSMFactory.group(groupTitle(), MSMFactory.section(null, button()));

                this.group = new MSMGroup(group);
            }
            catch (JSONException e)
            {
                Logger.error(UIFeature.class, e.getMessage());
            }
        }

        return group;
    }

    private String groupTitle()
    {
        switch(this)
        {
            case SUMMARY_MAIN:
            case SUMMARY_SUB:
                return Util.string(R.string.option_review);
            case FINISH_MAIN:
            case FINISH_SUB:
            case CLOSE_INNER_SUMMARY:
                return Util.string(R.string.option_finalize);
        }

        // START_METERING and START_BELVOFEN have no title; group() never asks for one for them.
        return null;
    }
}
