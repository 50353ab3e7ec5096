/*
 * Answer to the consular representation query: a status flag, a message, and two hyperlink strings
 * used when the country has no representation, all with plain accessors.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericOut;

/**
 * Whether the country has a consular representation, with the message to show when it has none.
 */
public class RepresentacaoConsuladoOut implements GenericOut {

    /**
     * Primitive boolean, so it reads false until set; an answer that never sets it looks the same
     * as a country without representation.
     */
    private boolean status;
    private String mensagem;
    /**
     * Kept as two separate strings, not a list; either may be null.
     */
    private String consoladoSemRepresentacaoHyperlink1;
    private String consoladoSemRepresentacaoHyperlink2;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getConsoladoSemRepresentacaoHyperlink1() {
        return consoladoSemRepresentacaoHyperlink1;
    }

    public void setConsoladoSemRepresentacaoHyperlink1(String consoladoSemRepresentacaoHyperlink1) {
        this.consoladoSemRepresentacaoHyperlink1 = consoladoSemRepresentacaoHyperlink1;
    }

    public String getConsoladoSemRepresentacaoHyperlink2() {
        return consoladoSemRepresentacaoHyperlink2;
    }

    public void setConsoladoSemRepresentacaoHyperlink2(String consoladoSemRepresentacaoHyperlink2) {
        this.consoladoSemRepresentacaoHyperlink2 = consoladoSemRepresentacaoHyperlink2;
    }
}
