package com.syratec.dataservices.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.io.JsonEncoder;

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
 */
public class GenericAvroJsonConverter implements AvroJsonConverter<GenericRecord> {
    /**
     * Built once from the schema and reused for every conversion. Only the encoder is created per
     * call.
     */
    private final GenericDatumWriter<GenericRecord> datumWriter;
    private final Schema schema;

    /**
     * Changed by pretty(boolean) and read when each encoder is built, so a change takes effect on
     * the next convert call.
     */
    private boolean pretty = false;

    /**
     * Constructor for generic records.
     *
     * @param schema Schema
     * @param pretty true if the output should be formatted nicely
     */
    public GenericAvroJsonConverter(Schema schema, boolean pretty) {
        datumWriter = new GenericDatumWriter<>(schema);
        this.schema = schema;
        this.pretty = pretty;
    }

    /**
     * Constructor for generic records. The pretty flag defaults to false.
     *
     * @param schema Schema
     */
    public GenericAvroJsonConverter(Schema schema) {
        // pretty keeps its field default of false.
        datumWriter = new GenericDatumWriter<>(schema);
        this.schema = schema;
    }

    /**
     * Converts an AVRO GenericRecord to an equivalent Avro-compatible JSON message.
     *
     * @param genericRecord to be converted JSON format
     *
     * @return UTF-8 encoded string containing the message JSON
     *
     * @throws IOException if there is an input/output error
     */
    @Override
    public String convert(GenericRecord genericRecord)
            throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // A JSON encoder is bound to one output stream, so each call builds one for its own
            // buffer. The pretty flag is taken at this moment.
            JsonEncoder jsonEncoder = EncoderFactory.get().jsonEncoder(schema, baos, pretty); // NOSONAR can't avoid creating an encoder for every write.
            datumWriter.write(genericRecord,jsonEncoder);
            // Without this flush, buffered JSON may not reach baos and the returned string may be
            // cut short.
            jsonEncoder.flush();
            baos.flush();
            // The bytes are decoded as UTF-8 to match the encoder's byte output.
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Package-private accessors let the subclasses build their own encoder while sharing this
     * writer and schema.
     */
    GenericDatumWriter<GenericRecord> getDatumWriter() {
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
