package com.syratec.dataservices.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;

/**
 * Translation support for AVRO data - schemaless format.
 */
public class GenericAvroSupport {

    /**
     * Reader and writer share this one schema. No schema travels inside the bytes, so data is read
     * back with the schema it was written with.
     */
    private Schema schema;
    private GenericDatumReader<GenericRecord> datumReader;
    private GenericDatumWriter<GenericRecord> datumWriter;

    /**
     * Constructor for generic records.
     *
     * @param schema Schema
     */
    public GenericAvroSupport(Schema schema) {

        this.schema     = schema;
        datumReader = new GenericDatumReader<>(schema);
        datumWriter = new GenericDatumWriter<>(schema);
    }

    /**
     * Serializes a generic record.
     * @param datum the generic record to serialize
     * @return byte[] of the serialized record
     * @throws IOException if there is an I/O error
     */
    public byte[] serialize(GenericRecord datum) throws IOException {

        //Serialize the record
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Passing null creates a new buffered encoder on each call rather than reusing one.
            BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(baos, null); // NOSONAR can't reuse encoder.
            datumWriter.write(datum, encoder);
            encoder.flush(); //Important to do or there may bytes left in the buffer that are not written!
            // The result holds only the encoded datum, with no header or schema. Reading it back
            // needs this same schema.
            return baos.toByteArray();
        }
    }

    /**
     * Decodes a byte array to a generic record.
     * @param bytes byte array to decode
     * @return generic record
     * @throws IOException if there is an I/O error
     */
    public GenericRecord deserialize(byte[] bytes) throws IOException {

        // The decoder reads straight from the array. An empty or truncated array fails with an
        // IOException when a field cannot be read.
        BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(bytes, null); // NOSONAR can't reuse

        // A null reuse argument makes the reader allocate a new record rather than fill an
        // existing one.
        return datumReader.read(null, decoder);
    }

    /**
     * Gets the schema.
     * @return the schema
     */
    public Schema getSchema() {
        return schema;
    }
}
