/*
 * Holds the ConsulateItem value type, a consulate entry with final fields. It carries a numeric
 * distance used for ordering, a separate text label for display, and its Features record.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.contacts;

import pt.armis.appregistoviajante.services.inout.Features;

public class ConsulateContent {

    /**
     * A consulate entry, ordered by its distance.
     */
    public static class ConsulateItem implements Comparable {
        public final int id;
        public final String consulateTitle;
        public final String consulateDistanceLabel;
        /**
         * Used for ordering. The label is a separate string and is not derived from this value
         * here.
         */
        public final double consulateDistance;
        public final Features feature;

        public ConsulateItem(int id, double consulateDistance, String consulateTitle, String consulateDistanceLabel, Features feature) {
            this.consulateDistance = consulateDistance;
            this.id = id;
            this.consulateTitle = consulateTitle;
            this.consulateDistanceLabel = consulateDistanceLabel;
            this.feature = feature;
        }

        /**
         * Orders by distance ascending through Double.compare, so sorting puts the nearest first:
         * comparing 1.2 with 3.5 gives a negative result. With the raw Comparable, any other type
         * passed in throws ClassCastException at the cast, and a NaN distance sorts after all
         * others.
         */
        @Override
        public int compareTo(Object o) {
            return Double.compare(this.consulateDistance,((ConsulateItem) o).getConsulateDistance());
        }

        public double getConsulateDistance() {
            return consulateDistance;
        }

        public String getConsulateDistanceLabel() {
            return consulateDistanceLabel;
        }

        public String getConsulateTitle() {
            return consulateTitle;
        }

        public Features getFeature() {
            return feature;
        }

        public int getId() {
            return id;
        }
    }
}
