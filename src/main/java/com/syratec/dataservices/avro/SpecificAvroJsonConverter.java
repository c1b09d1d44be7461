package com.syratec.dataservices.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.io.JsonEncoder;
import org.apache.avro.specific.SpecificDatumWriter;

/**
 * Converts an AVRO record to an equivalent Avro-compatible JSON message.
 *
 * <p>At the present time, only a single 'Defined Union' JSON structure is generated. Polymorphic JSON structures can be
 * produced by implementing and using custom JSON encoders.
 *
 * <p>E.g.
 * <li> {
 * "topThing": "Some interior thing",
 * "nested": {
 * "nestedThing": "Some interior thing"
 * }
 * }
 * <li> {
 * "topThing": "Some interior thing",
 * "nested": {
 * "com.syratec.dataservices.avro.Foo": {
 * "nestedThing": "Some interior thing"
 * },
 * "com.syratec.dataservices.avro.Foo2": {
 * "nestedThing": "Some interior thing"
 * }
 * }
 * }
 *
 * <p>Consult the IDL Compiler documentation for a complete list of JSON types
 * mappings.
 *
 * @param <T> AVRO type
 */
public class SpecificAvroJsonConverter<T> implements AvroJsonConverter<T> {
    /**
     * Created once per converter and shared by every convert call. Only the encoder is new each
     * time.
     */
    private final SpecificDatumWriter<T> datumWriter;
    private final Schema schema;

    /**
     * Read each time an encoder is built, so a pretty(...) call changes only later conversions.
     */
    private boolean pretty = false;

    /**
     * Creates a new converter.
     *
     * @param schema Schema for type <T>
     * @param pretty true if the output should be nicely formatted.
     */
    public SpecificAvroJsonConverter(Schema schema, boolean pretty) {
        this.schema = schema;
        datumWriter = new SpecificDatumWriter<>(schema);
        this.pretty = pretty;
    }

    /**
     * Creates a new converter that is not pretty.
     *
     * @param schema Schema for type <T>
     */
    public SpecificAvroJsonConverter(Schema schema) {
        // pretty stays at its field default of false.
        this.schema = schema;
        datumWriter = new SpecificDatumWriter<>(schema);
    }

    /**
     * Converts an AVRO record to an equivalent Avro-compatible JSON message.
     *
     * @param avroRecord the actual message to convert.
     *
     * @return UTF-8 encoded string containing the message JSON
     *
     * @throws IOException if there is an input/output error
     */
    @Override
    public String convert(T avroRecord) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // A JSON encoder is tied to one output stream, so each call builds one for its own
            // buffer. It takes the schema and the current pretty flag.
            JsonEncoder jsonEncoder = EncoderFactory.get().jsonEncoder(schema, baos, pretty); //NOSONAR a new encoder is created for every write.
            datumWriter.write(avroRecord, jsonEncoder);
            // Flushing moves any JSON still buffered in the encoder into baos. Skipping it can
            // return truncated text.
            jsonEncoder.flush();
            baos.flush();
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Package-private accessors let Five9SpecificAvroJsonConverter build its own encoder while
     * reusing this writer, schema and flag.
     */
    SpecificDatumWriter<T> getDatumWriter() {
        return datumWriter;
    }

    Schema getSchema() {
        return schema;
    }

    boolean isPretty() {
        return pretty;
    }

    /**
     * Sets whether the output is generated "nicely-formatted", i.e. with indents.
     * @param pretty true-nicely-formated. This value affects on next message conversion.
     */
    public void pretty(boolean pretty) {
        this.pretty = pretty;
    }
}
