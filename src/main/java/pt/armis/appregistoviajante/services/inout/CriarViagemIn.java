/*
 * Carries the data for creating a trip record: traveller identity and contacts, trip type, group
 * flag and size, departure and return dates, origin and destination country ids, confirmation and
 * cancellation state, a consent flag, free text and a photo. The fields are protected, so
 * subclasses and classes in the same package can read and write them directly as well as through
 * the accessors. The accessors store and return values unchanged and check nothing, including how
 * related fields fit together. toString lists nearly every field for logging.
 */
package pt.armis.appregistoviajante.services.inout;

import java.util.Arrays;
import java.util.Date;

import pt.armis.appregistoviajante.services.rest.GenericIn;

public class CriarViagemIn implements GenericIn {
    /**
     * Boxed Long that stays null until set, so "no id yet" can be told apart from any number.
     */
    protected Long id;
    protected String nome;
    protected String tipoDocumento;
    protected String numeroDocumento;
    protected String telefone;
    protected String telefoneEmergencia;
    protected String email;
    protected Long tipoViagem;
    /**
     * grupo and tamanhoGrupo are set independently; nothing here requires a size when grupo is
     * true or clears it when grupo is false.
     */
    protected Boolean grupo;
    protected Integer tamanhoGrupo;
    /**
     * The java.util.Date fields are mutable objects kept by reference: setDataPartida keeps the
     * caller's instance and getDataPartida returns that same instance, so changing it elsewhere
     * changes this request too. The same holds for every Date field here. Nothing orders
     * dataPartida before dataRegresso.
     */
    protected Date dataPartida;
    protected Date dataRegresso;
    /**
     * Countries are held as numeric ids; this class allows origin and destination to be equal or
     * null.
     */
    protected Long idPaisOrigem;
    protected Long idPaisDestino;
    protected Date dataCancelamento;
    protected Date dataConfirmacao;
    /**
     * confirmada with dataConfirmacao, and cancelada with dataCancelamento, are separate fields:
     * setting a flag does not stamp its date, and both flags may be true at once.
     */
    protected Boolean confirmada;
    protected Boolean cancelada;
    protected Boolean validacaoRgpd;
    protected String infoAdicional;
    /**
     * Stored and returned by reference without copying, like the dates.
     */
    protected byte[] foto;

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

    public Boolean getValidacaoRgpd() {
        return validacaoRgpd;
    }

    public void setValidacaoRgpd(Boolean validacaoRgpd) {
        this.validacaoRgpd = validacaoRgpd;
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
        // Dates print through Date.toString, in the JVM's default time zone. validacaoRgpd is the
        // one field not printed. Arrays.toString writes each byte of foto and prints null for a
        // missing photo.
        return "CriarViagemIn{" +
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
