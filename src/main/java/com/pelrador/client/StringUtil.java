package com.pelrador.client;

/**
 * Helper for the toString() of the Gson models.
 */
public class StringUtil {

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    public static String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // For example, "a\nb" becomes "a\n    b", so one model nests inside another's output.
        return o.toString().replace("\n", "\n    ");
    }
}
