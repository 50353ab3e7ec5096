package pt.armis.appregistoviajante.services.rest;

import org.json.JSONObject;

/**
 * Error body sent by the service: its message and its type. Missing keys read as "".
 */
public class ExceptionResponseBody {

	private String mensagem = "";
	private String tipo = "";

	public ExceptionResponseBody() {
	}

	public ExceptionResponseBody(JSONObject json) {
		this.mensagem = JsonUtils.parseJsonString(json, "mensagem");
		this.tipo = JsonUtils.parseJsonString(json, "tipo");
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getTipo() {
		return tipo;
	}
}
