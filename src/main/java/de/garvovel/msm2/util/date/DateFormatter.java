package de.garvovel.msm2.util.date;

/**
 * Liest Datenstrings aus der Services-Schicht und formt sie
 * SimpleDateFormat-konform um.
 */
public final class DateFormatter {
    /**
     * Expected input: date in characters 0-9, a separator at 10, time in 11-18, then an optional
     * zone. read always produces 24 characters, yyyy-MM-ddTHH:mm:ss+zzzz, unless the zone part has
     * more than four digits.
     */
    private static final int DATE_START = 0;
    private static final int DATE_END = 10; //Exklusiv (d.h. es wird nicht mehr hinein ge-appended)
    private static final int TIME_START = 11;
    private static final int TIME_END = 19; //Exklusiv (d.h. es wird nicht mehr hinein ge-appended)
    private static final int MIN_LENGTH = 19;
    private static final int FINAL_LENGTH = 24;

    //Schnell-Zugriff d.h. prüfen, ob das Format noch so ist, wie erwartet
    private static final int FAST_INDEX_1 = 10;
    private static final int FAST_INDEX_2 = 19;
    private static final int COLON_INDEX = FINAL_LENGTH-2;

    /**
     * Liest das Datum aus der Services-Schicht aus und reformatiert es
     * anschließend so, dass es mit SimpleDateFormat gelesen werden kann
     * (yyyy-MM-ddTHH:mm:ss+zzzz).
     * @param jsonDateValue Zu reformatierendes Datum
     * @return Reformatiertes Datum
     */
    public static String read(final String jsonDateValue) {
        String result = jsonDateValue;

        // Null or inputs shorter than 19 characters are returned unchanged.
        if (jsonDateValue != null && jsonDateValue.length() >= MIN_LENGTH) {

            // Values already in the target form are returned as is, so read can be applied twice
            // safely.
            if (jsonDateValue.length() == FINAL_LENGTH
                    && jsonDateValue.charAt(FAST_INDEX_1) == 'T'
                    && ((jsonDateValue.charAt(FAST_INDEX_2) == '+') || (jsonDateValue.charAt(FAST_INDEX_2) == '-'))
                    ) {
                // Optimierung für "Bereits gelesene" Werte
                return result;
            } else {

                StringBuilder sb = new StringBuilder(32);
                for (int i=DATE_START; i < DATE_END; i++) {
                    sb.append(jsonDateValue.charAt(i));
                }
                // Whatever separator sat at index 10, a space or 'T', becomes 'T'.
                sb.append('T');
                for (int i=TIME_START; i < TIME_END; i++) {
                    sb.append(jsonDateValue.charAt(i));
                }

                if (jsonDateValue.length() > MIN_LENGTH) {
                    //Hat weitere Zeichen, ggf. mit Zeitzonenunterschied
                    int zoneDiffStart = MIN_LENGTH;
                    // Scans from index 19 for the first sign, skipping fractional seconds or a
                    // 'Z'. Without a sign the loop ends at the length and the zone becomes +0000.
                    while (zoneDiffStart < jsonDateValue.length()) {
                        final char c = jsonDateValue.charAt(zoneDiffStart);
                        if (c == '+' || c == '-') {
                            //Vorzeichen gefunden
                            break;
                        }
                        zoneDiffStart++;
                    }
                    if (zoneDiffStart > 0 && zoneDiffStart < jsonDateValue.length()) {
                        sb.append(jsonDateValue.charAt(zoneDiffStart));
                        zoneDiffStart++;

                        int zoneDiffCount = 0;
                        // Copies everything after the sign except colons, so "+01:00" becomes
                        // "+0100"; any other trailing characters are kept and lengthen the result.
                        while (zoneDiffStart < jsonDateValue.length()) {
                            final char c = jsonDateValue.charAt(zoneDiffStart);
                            switch (c) {
                                case ':':
                                    //Nichts tun
                                    break;

                                default:
                                    sb.append(c);
                                    zoneDiffCount++;
                                    break;
                            }
                            zoneDiffStart++;
                        }
                        //Zonendifferenz auf 4 Stellen auffüllen (+zzzz)
                        if (zoneDiffCount<4){
                            // Pads short offsets on the right: "+01" becomes "+0100".
                            for (int i=0;i<4-zoneDiffCount;i++){
                                sb.append('0');
                            }
                        }
                    } else {
                        sb.append("+0000");
                    }
                } else {
                    //Genau 19 Zeichen d.h. keine Zonendifferenz
                    sb.append("+0000");
                }
                result = sb.toString();
            }
        }

        return result;
    }

    /**
     * Fügt in ein Datum der Länge 24 den Doppelpunkt in die
     * Zonendifferenz ein (+0000 -> +00:00).
     * @param dbValue zu konvertierendes Datum
     * @return Datum als String für die Weiterverarbeitung
     */
    public static String write(String dbValue){
        String result = dbValue;
        if (dbValue != null){
            // Only exact 24-character values are changed; the colon goes before index 22, turning
            // "+0100" into "+01:00" and the length into 25.
            if (dbValue.length() == FINAL_LENGTH){
                StringBuilder sb = new StringBuilder(32);
                for (int i = 0; i < FINAL_LENGTH; i++){
                    if (i == COLON_INDEX){
                        sb.append(':');
                    }
                    sb.append(dbValue.charAt(i));
                }
                result = sb.toString();
            }
        }
        return result;
    }
}
