package com.syratec.dataservices.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecordBase;

/**
 * AVRO support classes.
 *
 * @param <T> the specific type to be encoded
 */
public class SpecificAvroSupport<T extends SpecificRecordBase> {

    /**
     * One schema feeds the specific writer and reader and the generic helper, so bytes written by
     * either side can be read by the other.
     */
    private final Schema classSchema;
    private final SpecificDatumWriter<T> datumWriter;
    private final SpecificDatumReader<T> datumReader;

    private final GenericAvroSupport genericAvroSupport;

    /**
     * Constructor.
     *
     * @param schema schema for the class
     */
    public SpecificAvroSupport(Schema schema) {
        classSchema = schema;
        datumWriter = new SpecificDatumWriter<>(schema);
        datumReader = new SpecificDatumReader<>(schema);
        // The generic helper lets toGenericRecord and fromGenericRecord convert through the binary
        // form.
        genericAvroSupport = new GenericAvroSupport(schema);
    }

    /**
     * Serializes the class into a byte array.
     *
     * @param datum the instance to be serializes
     * @return a byte array
     * @throws IOException thrown if unable to write below
     */
    public byte[] serialize(T datum) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Passing null gives a new buffered encoder on each call.
            BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(baos, null); // NOSONAR can't reuse
            datumWriter.write(datum, encoder);
            encoder.flush(); //Important to do or there may bytes left in the buffer that are not written!
            // The output is the bare binary datum with no schema. It can be read only with this
            // same schema.
            return baos.toByteArray();
        }
    }

    /**
     * Deserializes a byte array into an instance of the class.
     *
     * @param bytes a byte array
     * @return a class instance
     * @throws IOException thrown if unable to read bytes
     */
    public T deserialize(byte[] bytes) throws IOException {
        // The decoder reads from the array directly. An empty or short array fails with an
        // IOException.
        BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(bytes, null); // NOSONAR can't reuse
        // A null reuse argument makes the reader allocate a new instance each time.
        return datumReader.read(null, decoder);
    }

    /**
     * Serializes the class into a byte array and then deserializes it back to a GenericRecord.
     *
     * @param datum a class instance
     * @return a GenericRecord version of the class instance
     * @throws IOException thrown if an IO operation to deserialize the datum to bytes or the genericRecord to deserialize from bytes fails
     */
    public GenericRecord toGenericRecord(T datum) throws IOException {
        // This is a round trip through bytes. A value the schema cannot write fails here, before
        // any generic record is built.
        byte[] bytes = serialize(datum);
        return genericAvroSupport.deserialize(bytes);
    }

    /**
     * Deserializes a generic record to a class instance.
     *
     * @param genericRecord the generic record to be deserialized
     * @return class instance
     * @throws IOException thrown if an IO operation to deserialize the genericRecord to bytes or the output bytes to deserialize from bytes fails
     */
    public T fromGenericRecord(GenericRecord genericRecord) throws IOException {
        // This is the reverse trip. The generic record must match the schema to be written, and
        // the bytes are then read back as T.
        byte[] bytes = genericAvroSupport.serialize(genericRecord);
        return deserialize(bytes);
    }

    /**
     * Gets the class schema.
     *
     * @return the schema
     */
    public Schema getSchema() {
        return classSchema;
    }
}
