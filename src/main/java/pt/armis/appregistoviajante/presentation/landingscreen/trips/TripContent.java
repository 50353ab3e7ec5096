/*
 * Holds the summary of a trip shown in the trip list. TripItem is a serializable set of public
 * fields with getters and setters, built empty, from a full argument list, or from a service
 * Viagem through fromViagem. fromViagem turns dates into display strings with DataUtils, and two
 * checks parse those strings back with DataUtils. One check tells whether the return day has
 * passed; the other tells whether a trip still awaits confirmation after its departure. The trip
 * list reads those checks and hands an item to the new-trip screen as a Serializable extra.
 */
package pt.armis.appregistoviajante.presentation.landingscreen.trips;

import java.io.Serializable;
import java.util.Calendar;

import pt.armis.appregistoviajante.services.DataUtils;
import pt.armis.appregistoviajante.services.inout.Viagem;

/**
 * Conteúdo apresentado na lista de viagens.
 */
public class TripContent {

    private static final String TAG = "pt.armis.appregistoviajante.presentation.landingscreen.trips.TripContent";


    /**
     * Resumo de uma viagem apresentado na lista.
     */
    public static class TripItem implements Serializable {
        /**
         * Server id of the trip. Both constructors start it at -1, which marks an item with no id,
         * until a caller or fromViagem overwrites it.
         */
        public Long id;
        public String nome;
        public String tipoDocumento;
        public String numDocumento;
        /**
         * Ids of the trip type and of the destination and origin countries, all -1 until set. The
         * trip list looks countries up by these ids to fill the text names.
         */
        public Long tipoViagem;
        public Long paisDestino;
        public Long paisOrigem;
        /**
         * Dates are kept as display strings. fromViagem fills them with
         * DataUtils.getDateAsFriendlyString, and the two date checks below parse them back with
         * DataUtils.getDateAsFriendly, so both sides rely on the same format.
         */
        public String dataPartida;
        public String dataRegresso;
        public String dataCancelamento;
        public String dataConfirmacao;
        /**
         * The stay addresses get no value from the full constructor's arguments or from
         * fromViagem; only their setters change them from empty.
         */
        public String enderecoEstadia1;
        public String enderecoEstadia2;
        public String telefoneEstadia;
        public String telefoneEmergencia;
        /**
         * False from both constructors and from fromViagem; only setDestinoFinal changes it.
         */
        public boolean destinoFinal;
        /**
         * Raw photo bytes, null by default; fromViagem stores whatever array Viagem.getFoto
         * returns.
         */
        public byte[] fotografia;
        public String fotografiaNome;
        /**
         * Group size taken from Viagem.getTamanhoGrupo in fromViagem, 0 by default.
         */
        public int numeroViajante;
        public boolean viagemConfirmada;
        public boolean viagemCancelada;
        public boolean readPrivacyCheck;
        public String email;
        public String infoAdicional;
        /**
         * photoURL, photoName and fotografiaNome are set only through the full constructor or
         * their setters; fromViagem leaves them empty.
         */
        public String photoURL;
        public String photoName;
        /**
         * Country display names, the only fields the no-argument constructor leaves null. The trip
         * list fills each one from its country list only while it is still null, so a name set
         * here is never replaced there.
         */
        protected String paisOrigemTxt;
        protected String paisDestinoTxt;

        /**
         * Defaults are -1 for the Long ids, empty strings for text, a null photo, false flags and
         * 0 travellers.
         */
        public TripItem() {
            this.id = Long.valueOf("-1");
            this.nome = "";
            this.tipoDocumento = "";
            this.numDocumento = "";
            this.tipoViagem = Long.valueOf("-1");
            this.paisDestino = Long.valueOf("-1");
            this.paisOrigem = Long.valueOf("-1");
            this.dataPartida = "";
            this.dataRegresso = "";
            this.dataCancelamento = "";
            this.dataConfirmacao = "";
            this.enderecoEstadia1 = "";
            this.enderecoEstadia2 = "";
            this.telefoneEstadia = "";
            this.telefoneEmergencia = "";
            this.destinoFinal = false;
            this.fotografia = null;
            this.fotografiaNome = "";
            this.numeroViajante = 0;
            this.viagemConfirmada = false;
            this.viagemCancelada = false;
            this.readPrivacyCheck = false;
            this.email = "";
            this.infoAdicional = "";
            this.photoURL = "";
            this.photoName = "";
        }

        /**
         * Resets every field to the same defaults as the no-argument constructor, then copies the
         * arguments. The two stay addresses and destinoFinal have no parameter and keep their
         * defaults.
         */
        public TripItem(String dataCancelamento, String dataConfirmacao, String dataPartida, String dataRegresso, String email, byte[] fotografia, String fotografiaNome, Long id, String infoAdicional, String nome, String numDocumento, int numeroViajante, Long paisDestino, Long paisOrigem, String photoName, String photoURL, String telefoneEmergencia, String telefoneEstadia, String tipoDocumento, boolean viagemCancelada, boolean viagemConfirmada, Long tipoViagem, String paisOrigemTxt, String paisDestinoTxt, Boolean readPrivacyCheck) {
            this.id = Long.valueOf("-1");
            this.nome = "";
            this.tipoDocumento = "";
            this.numDocumento = "";
            this.tipoViagem = Long.valueOf("-1");
            this.paisDestino = Long.valueOf("-1");
            this.paisOrigem = Long.valueOf("-1");
            this.dataPartida = "";
            this.dataRegresso = "";
            this.dataCancelamento = "";
            this.dataConfirmacao = "";
            this.enderecoEstadia1 = "";
            this.enderecoEstadia2 = "";
            this.telefoneEstadia = "";
            this.telefoneEmergencia = "";
            this.destinoFinal = false;
            this.fotografia = null;
            this.fotografiaNome = "";
            this.numeroViajante = 0;
            this.viagemConfirmada = false;
            this.viagemCancelada = false;
            this.readPrivacyCheck = false;
            this.email = "";
            this.infoAdicional = "";
            this.photoURL = "";
            this.photoName = "";
            this.dataCancelamento = dataCancelamento;
            this.dataConfirmacao = dataConfirmacao;
            this.dataPartida = dataPartida;
            this.dataRegresso = dataRegresso;
            this.destinoFinal = false;
            this.email = email;
            this.enderecoEstadia1 = "";
            this.enderecoEstadia2 = "";
            this.fotografia = fotografia;
            this.fotografiaNome = fotografiaNome;
            this.id = id;
            this.infoAdicional = infoAdicional;
            this.nome = nome;
            this.numDocumento = numDocumento;
            this.numeroViajante = numeroViajante;
            this.paisDestino = paisDestino;
            this.paisOrigem = paisOrigem;
            this.photoName = photoName;
            this.photoURL = photoURL;
            this.telefoneEmergencia = telefoneEmergencia;
            this.telefoneEstadia = telefoneEstadia;
            this.tipoDocumento = tipoDocumento;
            this.tipoViagem = tipoViagem;
            this.viagemCancelada = viagemCancelada;
            this.viagemConfirmada = viagemConfirmada;
            this.paisOrigemTxt = paisOrigemTxt;
            this.paisDestinoTxt = paisDestinoTxt;
            // readPrivacyCheck is a Boolean unboxed into a primitive field, so passing null throws
            // NullPointerException here.
            this.readPrivacyCheck = readPrivacyCheck;
        }

        /**
         * Ignores the receiver and returns a fresh item, so any instance can be used, as in new
         * TripItem().fromViagem(v). Fields with no source in Viagem keep their defaults: the photo
         * names and URL, the stay addresses, destinoFinal and readPrivacyCheck.
         */
        public TripItem fromViagem(Viagem viagem) {
            TripItem ti = new TripItem();
            ti.setId(viagem.getId());
            ti.setNome(viagem.getNome());
            ti.setTipoDocumento(viagem.getTipoDocumento());
            ti.setNumDocumento(viagem.getNumeroDocumento());
            // The stay phone comes from the Viagem's general phone, and the traveller count comes
            // from its group size.
            ti.setTelefoneEstadia(viagem.getTelefone());
            ti.setTelefoneEmergencia(viagem.getTelefoneEmergencia());
            ti.setEmail(viagem.getEmail());
            ti.setTipoViagem(viagem.getTipoViagem());
            ti.setNumeroViajante(viagem.getTamanhoGrupo());
            // Each date goes through DataUtils.getDateAsFriendlyString, giving the string form
            // that isViagemDataRegressoUltrapassada and isViagemPorConfirmar later parse.
            ti.setDataPartida(DataUtils.getDateAsFriendlyString(viagem.getDataPartida()));
            ti.setDataRegresso(DataUtils.getDateAsFriendlyString(viagem.getDataRegresso()));
            ti.setDataCancelamento(DataUtils.getDateAsFriendlyString(viagem.getDataCancelamento()));
            ti.setDataConfirmacao(DataUtils.getDateAsFriendlyString(viagem.getDataConfirmacao()));
            ti.setViagemConfirmada(viagem.getConfirmada());
            ti.setViagemCancelada(viagem.getCancelada());
            ti.setInfoAdicional(viagem.getInfoAdicional());
            ti.setFotografia(viagem.getFoto());
            ti.setPaisDestino(viagem.getIdPaisDestino());
            ti.setPaisOrigem(viagem.getIdPaisOrigem());
            ti.setPaisOrigemTxt(viagem.getPaisOrigemTxt());
            ti.setPaisDestinoTxt(viagem.getPaisDestinoTxt());
            return ti;
        }

        public String getDataCancelamento() {
            return dataCancelamento;
        }

        public void setDataCancelamento(String dataCancelamento) {
            this.dataCancelamento = dataCancelamento;
        }

        public String getDataConfirmacao() {
            return dataConfirmacao;
        }

        public void setDataConfirmacao(String dataConfirmacao) {
            this.dataConfirmacao = dataConfirmacao;
        }

        public String getDataPartida() {
            return dataPartida;
        }

        public void setDataPartida(String dataPartida) {
            this.dataPartida = dataPartida;
        }

        public String getDataRegresso() {
            return dataRegresso;
        }

        public void setDataRegresso(String dataRegresso) {
            this.dataRegresso = dataRegresso;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * Boxes the primitive field. The setter below unboxes its argument, so
         * setReadPrivacyCheck(null) throws NullPointerException.
         */
        public Boolean getReadPrivacyCheck() {
            return readPrivacyCheck;
        }

        public void setReadPrivacyCheck(Boolean readPrivacyCheck) {
            this.readPrivacyCheck = readPrivacyCheck;
        }

        public String getEnderecoEstadia1() {
            return enderecoEstadia1;
        }

        public void setEnderecoEstadia1(String enderecoEstadia1) {
            this.enderecoEstadia1 = enderecoEstadia1;
        }

        public String getEnderecoEstadia2() {
            return enderecoEstadia2;
        }

        public void setEnderecoEstadia2(String enderecoEstadia2) {
            this.enderecoEstadia2 = enderecoEstadia2;
        }

        public byte[] getFotografia() {
            return fotografia;
        }

        public void setFotografia(byte[] fotografia) {
            this.fotografia = fotografia;
        }

        public String getFotografiaNome() {
            return fotografiaNome;
        }

        public void setFotografiaNome(String fotografiaNome) {
            this.fotografiaNome = fotografiaNome;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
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

        public String getNumDocumento() {
            return numDocumento;
        }

        public void setNumDocumento(String numDocumento) {
            this.numDocumento = numDocumento;
        }

        public Long getTipoViagem() {
            return tipoViagem;
        }

        public void setTipoViagem(Long tipoViagem) {
            this.tipoViagem = tipoViagem;
        }

        public int getNumeroViajante() {
            return numeroViajante;
        }

        public void setNumeroViajante(int numeroViajante) {
            this.numeroViajante = numeroViajante;
        }

        public Long getPaisDestino() {
            return paisDestino;
        }

        public void setPaisDestino(Long paisDestino) {
            this.paisDestino = paisDestino;
        }

        public Long getPaisOrigem() {
            return paisOrigem;
        }

        public void setPaisOrigem(Long paisOrigem) {
            this.paisOrigem = paisOrigem;
        }

        public String getPhotoName() {
            return photoName;
        }

        public void setPhotoName(String photoName) {
            this.photoName = photoName;
        }

        public String getPhotoURL() {
            return photoURL;
        }

        public void setPhotoURL(String photoURL) {
            this.photoURL = photoURL;
        }

        public String getTelefoneEmergencia() {
            return telefoneEmergencia;
        }

        public void setTelefoneEmergencia(String telefoneEmergencia) {
            this.telefoneEmergencia = telefoneEmergencia;
        }

        public String getTelefoneEstadia() {
            return telefoneEstadia;
        }

        public void setTelefoneEstadia(String telefoneEstadia) {
            this.telefoneEstadia = telefoneEstadia;
        }

        public String getTipoDocumento() {
            return tipoDocumento;
        }

        public void setTipoDocumento(String tipoDocumento) {
            this.tipoDocumento = tipoDocumento;
        }

        public boolean isDestinoFinal() {
            return destinoFinal;
        }

        public void setDestinoFinal(boolean destinoFinal) {
            this.destinoFinal = destinoFinal;
        }

        public boolean isViagemCancelada() {
            return viagemCancelada;
        }

        public void setViagemCancelada(boolean viagemCancelada) {
            this.viagemCancelada = viagemCancelada;
        }

        public boolean isViagemConfirmada() {
            return viagemConfirmada;
        }

        public void setViagemConfirmada(boolean viagemConfirmada) {
            this.viagemConfirmada = viagemConfirmada;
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

        /**
         * Returns true when the return day is over. A null return date counts as past; otherwise
         * the parsed date is moved to 23:59 of that day and compared with the current time.
         */
        public boolean isViagemDataRegressoUltrapassada() {
            if (getDataRegresso() != null) {
                final Calendar now = Calendar.getInstance();
                final Calendar dataRegresso = Calendar.getInstance();
                dataRegresso.setTime(DataUtils.getDateAsFriendly(getDataRegresso()));
                // Only hour and minute are set, so seconds and milliseconds keep whatever the
                // parse gave. For a return date of the 10th, at 15:00 on the 10th the moment 23:59
                // is still ahead and the result is false. At 00:00 on the 11th it is behind, and
                // the result is true.
                dataRegresso.set(Calendar.HOUR_OF_DAY, 23);
                dataRegresso.set(Calendar.MINUTE, 59);
                if (dataRegresso.before(now)) {
                    return true;
                }
            } else {
                return true;
            }
            return false;
        }

        /**
         * Returns true for an unconfirmed trip whose departure moment is already behind the
         * current time. A confirmed trip is never pending, cancellation is not consulted, and a
         * null or empty departure date gives false. The trip list counts these items to raise its
         * reminder dialog.
         */
        public boolean isViagemPorConfirmar() {

            if (isViagemConfirmada()) {
                return false;
            }

            if (getDataPartida() != null && !getDataPartida().isEmpty()) {
                final Calendar now = Calendar.getInstance();
                final Calendar dataPartida = Calendar.getInstance();
                dataPartida.setTime(DataUtils.getDateAsFriendly(getDataPartida()));
                final Calendar dataRegresso = Calendar.getInstance();
                dataRegresso.setTime(DataUtils.getDateAsFriendly(getDataRegresso()));
                dataRegresso.set(Calendar.HOUR_OF_DAY, 23);
                dataRegresso.set(Calendar.MINUTE, 59);
                // The departure is compared as parsed, with no end-of-day shift, unlike the return
                // date in isViagemDataRegressoUltrapassada.
                if (dataPartida.before(now)) {
                    return true;
                }
            }
            return false;
        }
    }
}
