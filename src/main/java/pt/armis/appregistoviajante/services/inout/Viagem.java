/*
 * Holds one trip record as exchanged with the REST services and turns it into the item the trips
 * screen displays. Jackson fills and writes the fields through the getter and setter pairs,
 * because the class is a GenericOut that JsonSerializer can read singly or as a Viagem array.
 * getTripItem then copies the fields into a new TripContent.TripItem, turning the four dates into
 * display text through DataUtils. Every field is a wrapper or reference type, so null stands for a
 * value the JSON did not carry.
 */
package pt.armis.appregistoviajante.services.inout;

import java.util.Arrays;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

import pt.armis.appregistoviajante.presentation.landingscreen.trips.TripContent;
import pt.armis.appregistoviajante.services.DataUtils;
import pt.armis.appregistoviajante.services.rest.GenericOut;

public class Viagem implements GenericOut {

    /**
     * Wrapper Booleans rather than primitives, so a flag missing from the JSON stays null and
     * getTripItem can tell it apart from false.
     */
    protected Boolean cancelada;
	protected Boolean confirmada;
	protected Date dataCancelamento;
	protected Date dataConfirmacao;
	protected Date dataPartida;
	protected Date dataRegresso;
	protected String email;
    /**
     * Photo bytes; Jackson writes and reads a byte array as base64 text in the JSON.
     */
    protected byte[] foto;
	/**
	 * Read and written through JSON but not copied by getTripItem, which takes the traveller count
	 * from tamanhoGrupo alone.
	 */
	protected Boolean grupo;
	protected Long id;
    /**
     * The country ids are kept next to the paisDestinoTxt and paisOrigemTxt names, and getTripItem
     * passes both forms on.
     */
    protected Long idPaisDestino;
    protected Long idPaisOrigem;
	protected String infoAdicional;
	protected String nome;
	protected String numeroDocumento;
    protected String paisDestinoTxt;
    protected String paisOrigemTxt;
	protected Integer tamanhoGrupo;
	protected String telefone;
	protected String telefoneEmergencia;
	protected String tipoDocumento;
	/**
	 * Held as a Long id and copied unchanged into the TripItem.
	 */
	protected Long tipoViagem;
    protected Boolean validacaoRgpd;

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

    public String getPaisOrigemTxt() {
        return paisOrigemTxt;
    }

    public void setPaisOrigemTxt(String paisOrigemTxt) {
        this.paisOrigemTxt = paisOrigemTxt;
    }

    public String getPaisDestinoTxt() {
        return paisDestinoTxt;
    }

    public void setPaisDestinoTxt(String paisDestinoTxt) {
        this.paisDestinoTxt = paisDestinoTxt;
    }

    public Boolean getValidacaoRgpd() {
        return validacaoRgpd;
    }

    public void setValidacaoRgpd(Boolean validacaoRgpd) {
        this.validacaoRgpd = validacaoRgpd;
    }

    @JsonIgnore
    public TripContent.TripItem getTripItem() {
        TripContent.TripItem ti = new TripContent.TripItem();
        ti.setId(this.getId());
        ti.setNome(this.getNome());
        ti.setTipoDocumento(this.getTipoDocumento());
        ti.setNumDocumento(this.getNumeroDocumento());
        ti.setTelefoneEstadia(this.getTelefone());
        ti.setTelefoneEmergencia(this.getTelefoneEmergencia());
        ti.setEmail(this.getEmail());
        ti.setTipoViagem(this.getTipoViagem());

        // The three wrapper values checked here and below are passed on only when non-null; a null
        // leaves whatever value the new TripItem starts with, so a flag absent from the JSON never
        // overwrites it.
        if(this.getTamanhoGrupo() != null){
            ti.setNumeroViajante(this.getTamanhoGrupo());
        }

        // Each date becomes display text through DataUtils, so the TripItem holds strings rather
        // than Date objects.
        ti.setDataPartida(DataUtils.getDateAsFriendlyString(this.getDataPartida()));

        ti.setDataRegresso(DataUtils.getDateAsFriendlyString(this.getDataRegresso()));

        ti.setDataCancelamento(DataUtils.getDateAsFriendlyString(this.getDataCancelamento()));

        ti.setDataConfirmacao(DataUtils.getDateAsFriendlyString(this.getDataConfirmacao()));

        if (this.getConfirmada() != null) {
            ti.setViagemConfirmada(this.getConfirmada());
        }

        if (this.getCancelada() != null) {
            ti.setViagemCancelada(this.getCancelada());
        }

        if(this.getValidacaoRgpd() != null){
            ti.setReadPrivacyCheck(this.getValidacaoRgpd());
        }

        // The remaining values are passed as they are, nulls included, with no check.
        ti.setInfoAdicional(this.getInfoAdicional());
        ti.setFotografia(this.getFoto());
        // paisDestino and paisOrigem receive the numeric ids, while the two Txt setters receive
        // the country names.
        ti.setPaisDestino(this.getIdPaisDestino());
        ti.setPaisOrigem(this.getIdPaisOrigem());
        ti.setPaisOrigemTxt(this.getPaisOrigemTxt());
        ti.setPaisDestinoTxt(this.getPaisDestinoTxt());
        return ti;
    }

    @Override
    public String toString() {
        // The photo is printed byte by byte through Arrays.toString, so a large photo yields a
        // very long string; paisOrigemTxt, paisDestinoTxt and validacaoRgpd do not appear in the
        // output.
        return "Viagem{" +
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
