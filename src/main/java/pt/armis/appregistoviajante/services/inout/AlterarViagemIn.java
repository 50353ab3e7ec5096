/*
 * Carries a full trip record sent as a change request: traveller name, document, phones and email,
 * trip type, group size, departure and return dates, origin and destination countries by id,
 * confirmation and cancellation flags with their dates, extra notes, a photo and a consent flag.
 * Callers fill it through the setters and pass it on as a GenericIn. Getters hand back the stored
 * references, so mutable Date and byte array values are shared with the caller rather than copied.
 * toString lists every field for logging.
 */
package pt.armis.appregistoviajante.services.inout;

import java.util.Arrays;
import java.util.Date;

import pt.armis.appregistoviajante.services.rest.GenericIn;

public class AlterarViagemIn implements GenericIn {

    /**
     * Every field uses a wrapper type and starts null, so an unset value stays distinguishable
     * from false or zero; unboxing an unset one into a primitive throws NullPointerException.
     */
    protected Boolean cancelada;
    protected Boolean confirmada;
    protected Date dataCancelamento;
    protected Date dataConfirmacao;
    protected Date dataPartida;
    protected Date dataRegresso;
    protected String email;
    /**
     * Photo bytes are held by reference, and no size limit is applied here.
     */
    protected byte[] foto;
    protected Boolean grupo;
    protected Long id;
    protected Long idPaisDestino;
    protected Long idPaisOrigem;
    protected String infoAdicional;
    protected String nome;
    protected String numeroDocumento;
    /**
     * Group size as an Integer; nothing here ties it to grupo being true.
     */
    protected Integer tamanhoGrupo;
    protected String telefone;
    protected String telefoneEmergencia;
    protected String tipoDocumento;
    protected Long tipoViagem;
    /**
     * This consent flag is present in this request but not in the cancel or confirm requests.
     */
    protected Boolean validacaoRgpd;

    public Boolean getValidacaoRgpd() {
        return validacaoRgpd;
    }

    public void setValidacaoRgpd(Boolean validacaoRgpd) {
        this.validacaoRgpd = validacaoRgpd;
    }

    public Boolean getCancelada() {
        return cancelada;
    }

    public void setCancelada(Boolean cancelada) {
        this.cancelada = cancelada;
    }

    public Boolean getConfirmada() {
        return confirmada;
    }

    public void setConfirmada(Boolean confirmada) {
        this.confirmada = confirmada;
    }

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

    /**
     * Returns the stored Date object itself; since Date is mutable, calling setTime on the result
     * changes this request's departure date.
     */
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

    /**
     * Returns the held array, not a copy, so writes into it alter the photo sent.
     */
    public byte[] getFoto() {
        return foto;
    }

    /**
     * Stores the caller's array as is, so later changes by the caller show up here too.
     */
    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    public Long getTipoViagem() {
        return tipoViagem;
    }

    public void setTipoViagem(Long tipoViagem) {
        this.tipoViagem = tipoViagem;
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
        // Field order here differs from declaration order, starting with id. Null Strings print
        // inside quotes, e.g. nome='null', and the photo is printed byte by byte through
        // Arrays.toString, so a three-byte photo {1, 2, 3} shows foto=[1, 2, 3] and a missing one
        // foto=null; large photos make long log lines.
        return "AlterarViagemIn{" +
                "id=" + id +
                ", nome='" + nome + '\'' +
                ", tipoDocumento='" + tipoDocumento + '\'' +
                ", numeroDocumento='" + numeroDocumento + '\'' +
                ", telefone='" + telefone + '\'' +
                ", telefoneEmergencia='" + telefoneEmergencia + '\'' +
                ", email='" + email + '\'' +
                ", tipoViagem=" + tipoViagem +
                ", grupo=" + grupo +
                ", tamanhoGrupo=" + tamanhoGrupo +
                ", dataPartida=" + dataPartida +
                ", dataRegresso=" + dataRegresso +
                ", idPaisOrigem=" + idPaisOrigem +
                ", idPaisDestino=" + idPaisDestino +
                ", dataCancelamento=" + dataCancelamento +
                ", dataConfirmacao=" + dataConfirmacao +
                ", confirmada=" + confirmada +
                ", cancelada=" + cancelada +
                ", infoAdicional='" + infoAdicional + '\'' +
                ", foto=" + Arrays.toString(foto) +
                '}';
    }
}
