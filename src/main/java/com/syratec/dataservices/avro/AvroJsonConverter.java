package com.syratec.dataservices.avro;

import java.io.IOException;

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
 *
 * @param <T> AVRO type
 */
public interface AvroJsonConverter<T> { // NOSONAR javadoc
    /**
     * Returns the complete JSON text for one record. The converters in this package encode into
     * memory and decode the bytes as UTF-8.
     */
    public String convert(T avroRecord)
            throws IOException;

    /**
     * Selects how record type names are written. The converters in this package treat FULL, and
     * anything other than NONE or SHORT, as full names.
     */
    enum NamespaceInclusion {
        FULL,
        SHORT,
        NONE
    }
}
