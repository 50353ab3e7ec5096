/*
 * Mutable bean of six independent String properties, with a no-argument constructor, plain getters
 * and setters, and a toString that lists all six. Nothing in the class parses, validates or links
 * the values, so any of them may be null or hold any text the caller sets.
 */
package pt.armis.appregistoviajante.services.inout;

public class Marker {

    private String w;
    private String icon;
    private String p;
    private String ah;
    private String aw;
    private String h;

    public Marker() {

    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getAh() {
        return ah;
    }

    public void setAh(String ah) {
        this.ah = ah;
    }

    public String getAw() {
        return aw;
    }

    public void setAw(String aw) {
        this.aw = aw;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }


    @Override
    public String toString() {
        // Values print unquoted in declaration order, so a null property shows as the word null.
        return "Marker [w = " + w + ", icon = " + icon + ", p = " + p + ", ah = " + ah + ", aw = " + aw + ", h = " + h + "]";
    }
}
