/*
 * Carries an edit to a user account: the same identity, contact, address, document, photo,
 * password and privacy fields as account creation, plus a String id and the date the privacy
 * policy was accepted. The accessors store and return values unchanged, with no validation or
 * copying, so any field may be null. toString masks the password and leaves out the
 * consent-related fields.
 */
package pt.armis.appregistoviajante.services.inout;

import java.util.Arrays;
import java.util.Date;

import pt.armis.appregistoviajante.services.rest.GenericIn;

public class UpdateUserIn implements GenericIn {

    /**
     * A String id; this class does not check that it is present or well formed.
     */
    private String id;
    private String username;
    private Long nacionalidade;
    private String email;
    private String telefone;
    private String numeroDocumento;
    private String name;
    private String tipoDocumento;
    /**
     * The photo array is kept by reference, so later changes to the caller's array show up here.
     */
    private byte[] foto;
    private String moradaCampo2;
    private String password;
    private String moradaCampo1;
    private Boolean cidadaoPortugues;
    /**
     * The Boolean flags can be null as well as true or false; unboxing a null one throws
     * NullPointerException.
     */
    private Boolean anonymous;
    private Boolean privacyPolicy;
    private Boolean readPrivacyPolicy;
    private Boolean myData;

    /**
     * Unlike the private fields above, this one is protected, so subclasses and classes in the
     * same package can set it without calling the setter. The Date is mutable and shared by
     * reference with whoever passed it in.
     */
    protected Date datePrivacyPolicy;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoradaCampo1() {
        return moradaCampo1;
    }

    public void setMoradaCampo1(String moradaCampo1) {
        this.moradaCampo1 = moradaCampo1;
    }

    public String getMoradaCampo2() {
        return moradaCampo2;
    }

    public void setMoradaCampo2(String moradaCampo2) {
        this.moradaCampo2 = moradaCampo2;
    }

    public Long getNacionalidade() {
        return nacionalidade;
    }

    public void setNacionalidade(Long nacionalidade) {
        this.nacionalidade = nacionalidade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Boolean getCidadaoPortugues() {
        return cidadaoPortugues;
    }

    public void setCidadaoPortugues(Boolean cidadaoPortugues) {
        this.cidadaoPortugues = cidadaoPortugues;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public Boolean getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(Boolean privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public Boolean getReadPrivacyPolicy() {
        return readPrivacyPolicy;
    }

    public void setReadPrivacyPolicy(Boolean readPrivacyPolicy) {
        this.readPrivacyPolicy = readPrivacyPolicy;
    }

    public Boolean getMyData() {
        return myData;
    }

    public void setMyData(Boolean myData) {
        this.myData = myData;
    }

    public Date getDatePrivacyPolicy() {
        return datePrivacyPolicy;
    }

    public void setDatePrivacyPolicy(Date datePrivacyPolicy) {
        this.datePrivacyPolicy = datePrivacyPolicy;
    }

    @Override
    public String toString() {
        // A password of "abc" prints as password='****' and a null one as password='null'. Only
        // the fields from id to moradaCampo1 are printed; cidadaoPortugues, anonymous,
        // privacyPolicy, readPrivacyPolicy, myData and datePrivacyPolicy are left out, so logs
        // from this method do not show changes to them. Arrays.toString writes out every byte of
        // foto.
        return "UpdateUserIn{" +
                "id='" + id + '\'' +
                ", username='" + username + '\'' +
                ", nacionalidade='" + nacionalidade + '\'' +
                ", email='" + email + '\'' +
                ", telefone='" + telefone + '\'' +
                ", numeroDocumento='" + numeroDocumento + '\'' +
                ", name='" + name + '\'' +
                ", tipoDocumento='" + tipoDocumento + '\'' +
                ", foto=" + Arrays.toString(foto) +
                ", moradaCampo2='" + moradaCampo2 + '\'' +
                ", password='" + (password != null ? "****" : null) + '\'' +
                ", moradaCampo1='" + moradaCampo1 + '\'' +
                '}';
    }
}
