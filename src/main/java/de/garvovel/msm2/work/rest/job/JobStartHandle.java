/*
 * Stores job-start notices, each a job id and a time, in a string property and sends them in
 * batches. The property holds a flat comma list of pairs, like "5,100,8,200,". insert adds a pair
 * only if its id is absent and then requests a send; onRun takes the whole list out, posts it, and
 * reinserts every pair if the post fails. Every read-modify-write of the property is synchronized
 * on PROPERTY.
 */
package de.garvovel.msm2.work.rest.job;

import de.garvovel.base.sys.rest.NetworkUtil;
import de.garvovel.base.sys.rest.RestTask;
import de.garvovel.msm2.db.dao.PropertyKey;
import de.garvovel.msm2.db.dao.property.StringProperty;
import de.garvovel.msm2.util.date.DateFormat;
import de.garvovel.msm2.work.rest.MSMEndpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobStartHandle extends RestTask {

  private static final StringProperty PROPERTY = new StringProperty(PropertyKey.JOB_START);

  public static void reset() {
    JobStartHandle.PROPERTY.unload();
  }

  public static void insert(long job_id) {
    // A send is requested only when a new id was added; a duplicate id keeps its first time.
    if (JobStartHandle.insert(job_id, System.currentTimeMillis())) {
      JobStartHandle.request();
    }
  }

  /* ------------------------------------------------------------------------------ SEND METHOD */

  public static void request() {
    if (JobStartHandle.PROPERTY.valid()
        && NetworkUtil.isNetworkAvailable()
        && available(JobStartHandle.class)) {
      enqueue(new JobStartHandle());
    }
  }

  @Override
  protected void onRun() {
    // Taking the list out before sending lets inserts during the send start a fresh list; on
    // failure the reinsert skips ids already added again.
    long[] array = JobStartHandle.remove();
    if (array != null) {
      this.send(MSMEndpoint.JOB_START, JobStartHandle.export(array));
      if (!this.ok()) {
        JobStartHandle.insert(array);
      }
    }
  }

  /* ------------------------------------------------------------------------------ PROPERTY OPS */

  private static long[] remove() {
    long[] array;
    // Parse and delete share one lock so an insert cannot land between them and be lost.
    synchronized (PROPERTY) {
      array = JobStartHandle.parse();
      if (array != null) {
        PROPERTY.delete();
      }
    }
    return array;
  }

  private static JSONObject export(long[] array) {
    if (array != null) {
      try {
        JSONObject json = new JSONObject();
        JSONArray json_array = new JSONArray();
        json.put("auftraege", json_array);
        // Even indexes hold job ids and odd indexes times; each time is formatted with its time
        // zone, then adjusted by fixTimezoneForAPI.
        for (int i = 0; i < array.length; i += 2) {
          String text = DateFormat.DEFAULT_WITH_TIME_ZONE.format(array[i + 1]);
          text = DateFormat.fixTimezoneForAPI(text);
          JSONObject entry = new JSONObject()
              .put("auftragId", array[i])
              .put("zeitpunkt", text);
          json_array.put(entry);
        }
        return json;
      } catch (JSONException e) {
        return null;
      }
    }
    return null;
  }

  private static void insert(long[] array) {
    if (array == null) {
      return;
    }
    for (int i = 0; i < array.length; i += 2) {
      JobStartHandle.insert(array[i], array[i + 1]);
    }
  }

  private static boolean insert(long job_id, long timestamp) {
    synchronized (PROPERTY) {
      long[] array = JobStartHandle.parse();
      if (array != null) {
        for (int i = 0; i < array.length; i += 2) {
          if (array[i] == job_id) {
            return false;
          }
        }
      }
      array = JobStartHandle.append(array, job_id, timestamp);
      PROPERTY.set(JobStartHandle.toString(array));
      return true;
    }
  }

  private static long[] parse() {
    String text = PROPERTY.get();
    if (text == null) {
      return null;
    }
    // String.split drops trailing empty strings, so "5,100," yields ["5", "100"] and one pair.
    return JobStartHandle.parse(text.split(","));
  }

  private static long[] parse(String[] array) {
    // An odd count or an unparsable number gives null; remove() then leaves the property as it is,
    // and the next insert overwrites it with a single pair.
    if (array == null || array.length % 2 != 0) {
      return null;
    }
    try {
      long[] values = new long[array.length];
      for (int i = 0; i < array.length; i++) {
        values[i] = Long.parseLong(array[i]);
      }
      return values;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Copies the old pairs into an array two longer and puts the new pair at the end; null input
   * gives a single pair.
   */
  private static long[] append(long[] array, long job_id, long timestamp) {
    long[] result;
    if (array != null) {
      result = new long[array.length + 2];
      System.arraycopy(array, 0, result, 0, array.length);
    } else {
      result = new long[2];
    }
    result[result.length - 2] = job_id;
    result[result.length - 1] = timestamp;
    return result;
  }

  /**
   * Every value, including the last, is followed by a comma.
   */
  private static String toString(long[] array) {
    if (array == null) {
      return null;
    }
    StringBuilder data = new StringBuilder();
    for (long value : array) {
      data.append(value);
      data.append(',');
    }
    return data.toString();
  }
}
