/*
 * Holds one content entry (title, alias, two HTML texts, created and modified dates) as plain
 * mutable fields with getters and setters, typed as a GenericOut result of the REST layer.
 */
package pt.armis.appregistoviajante.services.inout;

import java.util.Date;
import pt.armis.appregistoviajante.services.rest.GenericOut;

/**
 * Content item (alert, advice or country information) with HTML texts.
 */
public class Conteudo implements GenericOut {

    private String title;
    private String alias;
    /**
     * The alert rows show introtext when it is non-empty and fall back to fulltext otherwise.
     */
    private String introtext;
    private String fulltext;
    private Date created;
    /**
     * May be null. When set, it takes precedence over created as the date shown in the alert rows.
     */
    private Date modified;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIntrotext() {
        return introtext;
    }

    public void setIntrotext(String introtext) {
        this.introtext = introtext;
    }

    public String getFulltext() {
        return fulltext;
    }

    public void setFulltext(String fulltext) {
        this.fulltext = fulltext;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
