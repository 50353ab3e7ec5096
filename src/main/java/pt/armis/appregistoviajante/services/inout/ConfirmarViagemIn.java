/*
 * Carries a full trip record for a confirmation request, with the same traveller, trip, country,
 * group, status and photo fields as the cancel request. Unlike those, the trip type is kept in a
 * primitive long, so it defaults to 0 and is boxed and unboxed at the accessors. It is filled
 * through setters and passed on as a GenericIn; getters return stored references, so Dates and the
 * photo array are shared with callers. toString lists every field for logging.
 */
package pt.armis.appregistoviajante.services.inout;

import java.util.Arrays;
import java.util.Date;

import pt.armis.appregistoviajante.services.rest.GenericIn;

public class ConfirmarViagemIn implements GenericIn {

    /**
     * All fields except tipoViagemID are wrapper types that start null when unset.
     */
    protected Boolean cancelada;
    protected Boolean confirmada;
    protected Date dataCancelamento;
    protected Date dataConfirmacao;
    /**
     * The departure date is stored as a mutable Date shared with whoever set it.
     */
    protected Date dataPartida;
    protected Date dataRegresso;
    protected String email;
    /**
     * Photo bytes are held by reference, with no size or format check.
     */
    protected byte[] foto;
    protected Boolean grupo;
    protected Long id;
    protected Long idPaisDestino;
    protected Long idPaisOrigem;
    protected String infoAdicional;
    protected String nome;
    protected String numeroDocumento;
    protected Integer tamanhoGrupo;
    protected String telefone;
    protected String telefoneEmergencia;
    protected String tipoDocumento;
    /**
     * This primitive long starts at 0 and is never null, so an unset trip type reads as 0.
     */
    protected long tipoViagemID;

    public Boolean getCancelada() {
        return cancelada;
    }

    public void setCancelada(Boolean cancelada) {
        this.cancelada = cancelada;
    }

    public Boolean getConfirmada() {
        return confirmada;
    }

    /**
     * Like the other setters, this one stores the boxed value, null included.
     */
    public void setConfirmada(Boolean confirmada) { this.confirmada = confirmada; }

    public Date getDataCancelamento() {
        return dataCancelamento;
    }

    public void setDataCancelamento(Date dataCancelamento) {
        this.dataCancelamento = dataCancelamento;
    }

    public Date getDataConfirmacao() {
        return dataConfirmacao;
    }

    public void setDataConfirmacao(Date dataConfirmacao) {
        this.dataConfirmacao = dataConfirmacao;
    }

    public Date getDataPartida() {
        return dataPartida;
    }

    public void setDataPartida(Date dataPartida) {
        this.dataPartida = dataPartida;
    }

    public Date getDataRegresso() {
        return dataRegresso;
    }

    public void setDataRegresso(Date dataRegresso) {
        this.dataRegresso = dataRegresso;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public byte[] getFoto() {
        return foto;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    /**
     * Boxes the primitive, so this returns 0 rather than null when no type was set; for example, a
     * fresh object gives 0L.
     */
    public Long getTipoViagem() {
        return tipoViagemID;
    }

    /**
     * The Long is unboxed into the primitive field, so passing null throws NullPointerException;
     * callers must give a value.
     */
    public void setTipoViagem(Long tipoViagem) {
        this.tipoViagemID = tipoViagem;
    }

    public Boolean getGrupo() {
        return grupo;
    }

    public void setGrupo(Boolean grupo) {
        this.grupo = grupo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdPaisDestino() {
        return idPaisDestino;
    }

    public void setIdPaisDestino(Long idPaisDestino) {
        this.idPaisDestino = idPaisDestino;
    }

    public Long getIdPaisOrigem() {
        return idPaisOrigem;
    }

    public void setIdPaisOrigem(Long idPaisOrigem) {
        this.idPaisOrigem = idPaisOrigem;
    }

    public String getInfoAdicional() {
        return infoAdicional;
    }

    public void setInfoAdicional(String infoAdicional) {
        this.infoAdicional = infoAdicional;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public void setNumeroDocumento(String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public Integer getTamanhoGrupo() {
        return tamanhoGrupo;
    }

    public void setTamanhoGrupo(Integer tamanhoGrupo) {
        this.tamanhoGrupo = tamanhoGrupo;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTelefoneEmergencia() {
        return telefoneEmergencia;
    }

    public void setTelefoneEmergencia(String telefoneEmergencia) {
        this.telefoneEmergencia = telefoneEmergencia;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    @Override
    public String toString() {
        // The trip type prints from the primitive field, so an unset one shows tipoViagem=0, not
        // null. Other null fields print as null, with Strings quoted as 'null', and the photo
        // prints byte by byte through Arrays.toString; for example, {5, 6} gives foto=[5, 6].
        return "ConfirmarViagemIn{" +
                "cancelada=" + cancelada +
                ", id=" + id +
                ", nome='" + nome + '\'' +
                ", tipoDocumento='" + tipoDocumento + '\'' +
                ", numeroDocumento='" + numeroDocumento + '\'' +
                ", telefone='" + telefone + '\'' +
                ", telefoneEmergencia='" + telefoneEmergencia + '\'' +
                ", email='" + email + '\'' +
                ", tipoViagem=" + tipoViagemID +
                ", grupo=" + grupo +
                ", tamanhoGrupo=" + tamanhoGrupo +
                ", dataPartida=" + dataPartida +
                ", dataRegresso=" + dataRegresso +
                ", idPaisOrigem=" + idPaisOrigem +
                ", idPaisDestino=" + idPaisDestino +
                ", dataCancelamento=" + dataCancelamento +
                ", dataConfirmacao=" + dataConfirmacao +
                ", confirmada=" + confirmada +
                ", infoAdicional='" + infoAdicional + '\'' +
                ", foto=" + Arrays.toString(foto) +
                '}';
    }
}
