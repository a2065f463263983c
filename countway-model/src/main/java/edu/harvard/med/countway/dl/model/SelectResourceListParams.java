/*
 * Holds the field and sort names accepted for resource searches. Each enum maps a request string
 * to a constant through getByValue, which returns null when the string is not a constant name, so
 * the caller has to check for null.
 */
package edu.harvard.med.countway.dl.model;

import java.util.EnumSet;

public class SelectResourceListParams extends AbstractPager {

    public static enum Field {
        title, subject, description;

        /**
         * Matches the constant's name exactly; null when nothing matches.
         */
        public static Field getByValue(String value) {
            // The loop does not stop at a match, but constant names are distinct, so at most one
            // matches. The match is case-sensitive: "Title" gives null, and a null value matches
            // nothing.
            Field rv = null;
            for (Field field : EnumSet.allOf(Field.class)) {
                if (field.toString().equals(value)) {
                    rv = field;
                }
            }
            return rv;
        }
    }

    public static enum Sort {
        title, relevance;

        /**
         * Matches the constant's name exactly; null when nothing matches.
         */
        public static Sort getByValue(String value) {
            // The rules are the same as for Field.getByValue: case-sensitive, at most one match,
            // and null when the value is not a constant name.
            Sort rv = null;
            for (Sort sort : EnumSet.allOf(Sort.class)) {
                if (sort.toString().equals(value)) {
                    rv = sort;
                }
            }
            return rv;
        }
    }
}
