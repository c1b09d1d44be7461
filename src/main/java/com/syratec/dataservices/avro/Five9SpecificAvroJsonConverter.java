package com.syratec.dataservices.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.io.Five9JsonEncoder;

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
public class Five9SpecificAvroJsonConverter<T> extends SpecificAvroJsonConverter<T> {
    /**
     * Set only in the constructors. A null value is not rejected here; it fails later, in
     * buildEncoder.
     */
    private AvroJsonConverter.NamespaceInclusion namespaceInclusion;

    /**
     * Creates a new converter.
     *
     * @param schema Schema for type <T>
     * @param pretty true if the output should be nicely formatted.
     * @param namespace namespace format to use
     */
    public Five9SpecificAvroJsonConverter(Schema schema, boolean pretty, NamespaceInclusion namespace) {
        super(schema, pretty);
        namespaceInclusion = namespace;
    }

    /**
     * Creates a new converter that is not pretty.
     *
     * @param schema Schema for type <T>
     * @param namespace namespace format to use
     */
    public Five9SpecificAvroJsonConverter(Schema schema, NamespaceInclusion namespace) {
        // The parent leaves pretty at false.
        super(schema);
        namespaceInclusion = namespace;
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
        // Overrides the parent so the encoder comes from buildEncoder and carries the namespace
        // setting. The writer, schema and pretty flag are the parent's.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            Five9JsonEncoder jsonEncoder = buildEncoder(baos);
            getDatumWriter().write(avroRecord, jsonEncoder);
            // Flushing the encoder pushes any buffered JSON into baos before the bytes are taken,
            // so the string is not cut short.
            jsonEncoder.flush();
            baos.flush();
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    Five9JsonEncoder buildEncoder(OutputStream baos) throws IOException {
        // isPretty() is read at call time, so a later pretty(...) call on the parent affects the
        // next conversion.
        Five9JsonEncoder jsonEncoder = new Five9JsonEncoder(getSchema(), baos, isPretty());

        // NONE and SHORT map to their own setters. FULL and any other value end in the default
        // branch.
        switch (namespaceInclusion) {
            case NONE:
                jsonEncoder.setNoNamespace();
                break;

            case SHORT:
                jsonEncoder.setShortNamespace();
                break;

            default:
                jsonEncoder.setFullNamespace();
                break;
        }
        return jsonEncoder;
    }
}
