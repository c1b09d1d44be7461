package com.syratec.dataservices.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.Five9JsonEncoder;

/**
 * Converts an AVRO record to an equivalent Avro-compatible JSON message. 
 *
 * <p>At the present time, only a single 'Defined Union' JSON structure is generated.
 * Polymorphic JSON structures can be produced by implementing and using custom JSON encoders.
 *
 * <p>E.g.
 * <li> {
 *         "topThing": "Some interior thing",
 *         "nested": {
 *             "nestedThing": "Some interior thing"
 *         }
 *      }
 * <li> {
 *         "topThing": "Some interior thing",
 *         "nested": {
 *             "com.syratec.dataservices.avro.Foo": {
 *                 "nestedThing": "Some interior thing"
 *             },
 *             "com.syratec.dataservices.avro.Foo2": {
 *                 "nestedThing": "Some interior thing"
 *             }
 *         }
 *      }
 *
 * <p>Consult the IDL Compiler documentation for a complete list of JSON types mappings.
 */
public class Five9GenericAvroJsonConverter extends GenericAvroJsonConverter {
    /**
     * Fixed at construction and read again on every convert call, when the encoder is built.
     */
    private final NamespaceInclusion namespaceInclusion;

    public Five9GenericAvroJsonConverter(Schema schema, boolean pretty, NamespaceInclusion namespaceInclusion) {
        super(schema, pretty);
        this.namespaceInclusion = namespaceInclusion;
    }

    /**
     * Converts an AVRO GenericRecord to an equivalent Avro-compatible JSON message. 
     * @param genericRecord the actual message to convert. 
     * @return UTF-8 encoded string containing the message JSON
     * @throws IOException
     */
    @Override
    public String convert(GenericRecord genericRecord)
            throws IOException {
        // Unlike the parent, this goes through buildEncoder so the namespace setting reaches the
        // Five9JsonEncoder. The datum writer, schema and pretty flag still come from the parent.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            Five9JsonEncoder jsonEncoder = buildEncoder(baos);
            getDatumWriter().write(genericRecord,jsonEncoder);
            // The encoder may hold buffered output. Without this flush the byte array can miss the
            // tail of the JSON.
            jsonEncoder.flush();
            baos.flush();
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    Five9JsonEncoder buildEncoder(OutputStream baos) throws IOException {
        Five9JsonEncoder jsonEncoder = new Five9JsonEncoder(getSchema(), baos, isPretty());

        // A null namespaceInclusion throws NullPointerException here, as switching on a null enum
        // always does.
        switch (namespaceInclusion) {
            case NONE:
                jsonEncoder.setNoNamespace();
                break;

            case SHORT:
                jsonEncoder.setShortNamespace();
                break;

            // FULL ends up here.
            default:
                jsonEncoder.setFullNamespace();
                break;
        }
        return jsonEncoder;
    }
}
