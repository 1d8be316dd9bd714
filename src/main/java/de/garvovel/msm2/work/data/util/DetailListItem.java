/*
 * Single lookup contract: an implementer returns the value it holds for a given detail key.
 */
package de.garvovel.msm2.work.data.util;

public interface DetailListItem
{
    String getDetailValue(String key);
}
