/*
 * Converts between objects and JSON text with the Jackson 1.x ObjectMapper, reading and writing
 * dates with the pattern yyyy-MM-dd HH:mm:ss. serialize lets exceptions reach the caller, while
 * deserialize and deserializeArray log any failure under the PARSING tag and return null. Each
 * call builds its own mapper and SimpleDateFormat, so no formatter is shared between calls or
 * threads.
 */
package pt.armis.appregistoviajante.services.rest;

import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

import pt.armis.appregistoviajante.services.inout.Conteudo;
import pt.armis.appregistoviajante.services.inout.Pais;
import pt.armis.appregistoviajante.services.inout.TipoViagem;
import pt.armis.appregistoviajante.services.inout.Viagem;

public class JsonSerializer {

	private static final String NEW_LINE = "\n";
	
	/**
	 * serialize an object to json
	 */
	public static String serialize(Object obj) throws JsonGenerationException, JsonMappingException, IOException {
		StringWriter sw = new StringWriter();
		ObjectMapper mapper = new ObjectMapper();
		// Without this, a bean with no serializable properties would make writeValue throw; here
		// it is written as an empty object.
		mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // SimpleDateFormat uses the JVM default time zone, so written dates follow the device
        // zone.
        mapper.getSerializationConfig().setDateFormat(df);
		JsonGenerator jgen = new MappingJsonFactory().createJsonGenerator(sw);
		mapper.writeValue(jgen, obj);
		sw.close();
		return sw.toString();
	}
	
	/**
	 * deserializes a json String to an object that should have a default constructor
	 */
	public static Object deserialize(String json, Class<?> type){	
		// A null type returns null before any parsing, and so does any parse failure, so callers
		// cannot tell a failure from JSON null by the result alone.
		if(type==null) return null;
		try {
			ObjectMapper mapper= new ObjectMapper();
			// Properties the target class lacks are skipped instead of failing the whole parse, so
			// extra fields sent by the server do not stop reading.
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mapper.getDeserializationConfig().setDateFormat(df);
			return mapper.readValue(json, type);
        } catch (Exception e) {
        	Log.e("PARSING", e.getMessage(), e);
            return null;
        }
	}

	/**
	 * deserializes an array
	 */
	public static List<? extends GenericOut> deserializeArray(String json, Class<?> type) {
		if(type==null) return null;
		try {
			// if the answer ends with a newline, remove it
			if(json!=null && json.endsWith(NEW_LINE)) json = json.substring(0, json.length()-NEW_LINE.length());
			ObjectMapper mapper= new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mapper.getDeserializationConfig().setDateFormat(df);
			// Only Pais, Viagem, Conteudo and TipoViagem are handled; any other type falls through
			// to the final return null without parsing. Each branch reads a typed array so Jackson
			// knows which class to build for each element.
			if(type.equals(Pais.class)) {
				Pais[] a = mapper.readValue(json, Pais[].class);
				// Arrays.asList gives a fixed-size list backed by the array, so add or remove on
				// the result throws UnsupportedOperationException.
				List<Pais> list = Arrays.asList(a);
				return list;
			} else if(type.equals(Viagem.class)) {
				Viagem[] a = mapper.readValue(json, Viagem[].class);
				List<Viagem> list = Arrays.asList(a);
				return list;
			} else if(type.equals(Conteudo.class)) {
                Conteudo[] a = mapper.readValue(json, Conteudo[].class);
                List<Conteudo> list = Arrays.asList(a);
                return list;
			} else if(type.equals(TipoViagem.class)) {
                TipoViagem[] a = mapper.readValue(json, TipoViagem[].class);
                List<TipoViagem> list = Arrays.asList(a);
                return list;
			}
        } catch (Exception e) {
        	Log.e("PARSING", e.getMessage(), e);
            return null;
        }
		return null;
	}
}
