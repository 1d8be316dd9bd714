/*
 * Holds the per-user settings received as JSON: the account, its projects, a global list of
 * reasons for a wasted trip, two password-expiry flags and a creation timestamp. The constructor
 * reads the German JSON keys and toJSON writes the same keys back, so a serialized instance can be
 * parsed again. Lookups by project id go through getProject. getReachReasons prefers a project's
 * own reasons and falls back to the global list, and findReachReson searches whichever list that
 * returns.
 */
package de.garvovel.msm2.work.data.settings;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.JSONUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job_detail.reach.ReachReason;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMSettings extends ODMObject
{
    public final MSMSettingsAccount account;
    public final MSMSettingsProject[] projects;
    public final ReachReason[] reachReasons;

    /**
     * These are not final so that resetPasswordExpiration can clear them, and optBoolean reads a
     * missing key as false.
     */
    private boolean passwordAlmostExpired;
    private boolean passwordExpired;

    public final long createdAt;

    public MSMSettings(JSONObject json)
    {
        this.account = parseObject(json, "konto", MSMSettingsAccount.class);
        this.projects = parseArray(json, "projekte", MSMSettingsProject.class);
        this.reachReasons = parseArray(json, "vergeblicheAnfahrtGruende", ReachReason.class);
        this.passwordAlmostExpired = json.optBoolean("passwortFastAbgelaufen");
        this.passwordExpired = json.optBoolean("passwortAbgelaufen");

        // optLong yields 0 when "createdAt" is absent, so freshly fetched settings get the current
        // time while reparsed ones keep their stored stamp: a stored 1000 stays 1000, and a
        // missing key becomes now.
        long lastUpdate = json.optLong("createdAt");
        this.createdAt = (lastUpdate == 0) ? System.currentTimeMillis() : lastUpdate;
    }

    @Override
    public JSONObject toJSON(Config config) throws JSONException
    {
        // createdAt is written out so that parsing this output keeps the original time instead of
        // taking the current one.
        JSONObject json = new JSONObject()
            .put("passwortFastAbgelaufen", this.passwordAlmostExpired)
            .put("passwortAbgelaufen", this.passwordExpired)
            .put("createdAt", this.createdAt);

        put(json, "konto", this.account, config);
        put(json, "projekte", this.projects, config);
        put(json, "vergeblicheAnfahrtGruende", this.reachReasons, config);

        return json;
    }

    public static MSMSettings parse(String json)
    {
        return parse(JSONUtil.toJSON(json));
    }

    public static MSMSettings parse(JSONObject json)
    {
        // A null JSON object gives null instead of an instance, so callers of either parse must
        // check the result.
        if (json != null) return new MSMSettings(json);
        else return null;
    }

    /**
     * Joins the first and last name with one space, or returns whichever single name passes
     * Util.valid. The result is null when there is no account or neither name is valid. For
     * example, "Anna" with an invalid last name gives "Anna".
     */
    public String getUsername()
    {
        MSMSettingsAccount account = this.account;

        if (account != null)
        {
            String firstName = account.firstName;
            String lastName = account.lastName;

            if (Util.valid(firstName))
            {
                if (Util.valid(lastName))
                {
                    return (firstName + " " + lastName);
                }
                else return firstName;
            }
            else if (Util.valid(lastName))
            {
                return lastName;
            }
        }

        return null;
    }

    public boolean hasDeviceManual(long project_id)
    {
        MSMSettingsProject project = getProject(project_id);
        return (project != null && project.deviceManual);
    }

    /**
     * A project's own reasons win only when the array is non-empty. An unknown project, a missing
     * reach block or an empty array all fall back to the global reachReasons, which may itself be
     * null.
     */
    public ReachReason[] getReachReasons(long project_id)
    {
        MSMSettingsProject project = getProject(project_id);

        if (project != null
                && project.reach != null
                && project.reach.reasons != null
                && project.reach.reasons.length > 0)
        {
            return project.reach.reasons;
        }

        return this.reachReasons;
    }

    public String findReachReson(long project_id, long reason_id)
    {
        ReachReason[] reasons = getReachReasons(project_id);

        if (reasons != null)
        {
            for (ReachReason reason : reasons)
            {
                // The first reason with a matching id wins, and later duplicates are never
                // reached.
                if (reason.id == reason_id) return reason.name;
            }
        }

        return null;
    }

    /**
     * Scans linearly and skips null entries, returning the first project whose id matches, or
     * null.
     */
    public MSMSettingsProject getProject(long project_id)
    {
        if (this.projects != null)
        {
            for (MSMSettingsProject project : this.projects)
            {
                if (project != null && project.id == project_id)
                {
                    return project;
                }
            }
        }

        return null;
    }

    /**
     * Returns the value of passwordAlmostExpired.
     *
     * @return boolean
     */
    public boolean isPasswordAlmostExpire()
    {
        return this.passwordAlmostExpired;
    }

    /**
     * Returns the value of passwordExpired.
     *
     * @return boolean
     */
    public boolean isPasswordExpired()
    {
        return this.passwordExpired;
    }


    /**
     * Updates the password_almost_expire- and password_expire-flags to <code>false</code>.
     */
    public void resetPasswordExpiration()
    {
        this.passwordAlmostExpired = this.passwordExpired = false;
    }
}
