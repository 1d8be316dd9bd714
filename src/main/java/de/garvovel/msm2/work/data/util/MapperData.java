package de.garvovel.msm2.work.data.util;

public interface MapperData
{
    final String PARENT_PREFIX = "parent.";

    final String REF_PREFIX = "ref.";

    final String ROOT_PREFIX = "auftrag.";
    /**
     * The dot is escaped because this is a regex for String.split; a bare "." would match every
     * character.
     */
    final String SEPARATOR = "\\.";

    /**
     * Get data for mapper.
     *
     * @param id id
     * @return data for mapper
     */
    String[] getMapperValue(final String id);

}
