/*
 * Maps one feature of the contacts response. Geometry carries the point's coordinates, and
 * Properties carries the post's title, image path and description. Both are nested static classes
 * with plain accessors.
 */
package pt.armis.appregistoviajante.services.inout;

/**
 * One consular post of the contacts API.
 */
public class Features {

    private Geometry geometry;
    private Properties properties;

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * GeoJSON point: coordinates are longitude then latitude.
     */
    public static class Geometry {

        /**
         * Index 0 is longitude and index 1 latitude; both are strings, so callers parse them, and
         * code wanting latitude first reads index 1.
         */
        private String[] coordinates;

        public String[] getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(String[] coordinates) {
            this.coordinates = coordinates;
        }
    }

    /**
     * Name, image path and HTML description of a consular post.
     */
    public static class Properties {

        /**
         * Title, image path and description stay as strings exactly as they arrive from the
         * service.
         */
        private String title;
        private String image;
        private String description;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
