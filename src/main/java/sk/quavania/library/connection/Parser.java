/*
 * Converts JSON text to objects and back through one lazily created, shared Jackson ObjectMapper
 * and JsonFactory. Each entry point that needs them calls initialize first, which builds both only
 * on the first call. The parse and writeJson methods report failures by printing the stack trace
 * and returning null, while parseResponseObject lets exceptions reach the caller.
 */
package sk.quavania.library.connection;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class Parser {
    private Parser() {
    }

    private static ObjectMapper objectMapper = null;
    private static JsonFactory jsonFactory = null;

    private static void initialize() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
            // Enum values in the JSON that the enum does not know fall back to the enum's declared
            // default constant instead of failing.
            objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
            jsonFactory = new JsonFactory();
        }
    }

    public static ResponseObject parse(String jsonString) {
        Parser.initialize();
        JsonParser parser = null;
        try {
            parser = jsonFactory.createParser(jsonString);
            // Parses into the raw ResponseObject, so ReturnedObject is left in Jackson's generic
            // form, such as a map or list.
            return objectMapper.readValue(parser, ResponseObject.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T parse(String jsonString, Class<T> clazz) {
        Parser.initialize();
        T object = null;

        JsonParser parser;
        try {
            parser = jsonFactory.createParser(jsonString);
            object = objectMapper.readValue(parser, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On failure object is still null, and casting null succeeds, so the caller gets null.
        return clazz.cast(object);
    }

    public static <T> ResponseObject<T> parseResponseObject(String jsonString, Class<T> clazz) throws JsonParseException, IOException {
        Parser.initialize();
        jsonFactory.createParser(jsonString);
        // Building ResponseObject<clazz> as the target type makes ReturnedObject deserialize into
        // clazz.
        JavaType jt = objectMapper.getTypeFactory().constructParametricType(ResponseObject.class, clazz);
        @SuppressWarnings("unchecked")
        ResponseObject<T> result = objectMapper.readValue(jsonString, jt);
        return result;
    }

    public static String writeJson(JsonSource source) {
        return source.toJson();
    }

    /**
     * Returns null if Jackson cannot serialize the object.
     */
    public static String writeJson(Object object){
        Parser.initialize();
        String retVal = null;
        try {
            retVal = objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public interface JsonSource {
        String toJson();
    }
}
